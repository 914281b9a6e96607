/*
 * Parses calendar JSON into two kinds of rows, chosen by the "seriesEvent" string: "true" makes a
 * CalendarRE recurring event, while a missing value or "false" makes a plain Calendar. Recurring
 * events and their CalendarLocale rows are written one at a time inside the loop. Plain calendars
 * and their locales are collected and written in two batches after the loop. So a JSONException or
 * ParseException midway leaves earlier recurring events stored but drops every plain calendar in
 * the batch. executeDelete handles only recurring events, removing their locales before the events
 * themselves. Both callbacks broadcast "DATA_INTENT" tagged with DataService.REQUEST_CALENDAR.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor class responsible for Pulling Calendar data from Json
 */

public class CalendarProcessor extends Processor {


    public static final String TAG = "CALENDARPROCESSOR";
    Context context;

    /**
     * Default constructor
     *
     * @param context The application context
     */
    public CalendarProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> data) {

        ArrayList<Calendar> calendarArrayList = new ArrayList<>();
        ArrayList<CalendarLocale> calendarLocaleArrayList = new ArrayList<>();

        ArrayList<CalendarRE> calendarREArrayList = new ArrayList<>();
        ArrayList<CalendarLocale> calendarRELocaleArrayList = new ArrayList<>();


        try {
            while (!data.isEmpty()) {
                JSONObject obj = data.remove();

                String seriesEventString = containsString(obj, "seriesEvent");
                // Three cases: null or "false" go to the plain Calendar branch below and "true"
                // goes to the recurring branch. Any other string matches neither, so that item is
                // removed from the queue and nothing is stored for it.
                if (seriesEventString != null && !seriesEventString.equals("false")) {
                    if (seriesEventString.equals("true")) {
                        //Set CalendarRecurringEvent
                        long identifier = obj.getLong("identifier");
                        CalendarRE calendarRE = new CalendarRE(identifier);

                        String startTime = containsString(obj, "startTime");
                        calendarRE.setStartTime(startTime);
                        String startDate = containsString(obj, "startDate");

                        // A new SimpleDateFormat per item uses the default locale and time zone;
                        // startDate and startTime are joined with a space to fit this pattern.
                        SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The default is applied after setStartTime, so the stored startTime stays
                        // null while startDate is parsed at midnight, the parsed text being the
                        // date followed by " 00:00:00". A missing startDate yields the text "null
                        // 00:00:00", which fails to parse and aborts the batch.
                        if (startTime == null) {
                            startTime = "00:00:00";
                        }
                        calendarRE.setStartDate(dateTime.parse(startDate + " " + startTime));

                        String relIdString = containsString(obj, "relId");
                        if (relIdString != null) {
                            // Integer.decode also accepts hex and octal forms: "12" gives 12,
                            // "0x10" gives 16 and "010" gives 8.
                            calendarRE.setRelId(Integer.decode(relIdString));
                        }

                        String endDate = containsString(obj, "endDate");

                        // Unlike the start, the end date goes through dateConverter alone, and
                        // endTime is stored as the raw string.
                        calendarRE.setEndDate(dateConverter(endDate));
                        calendarRE.setEndTime(containsString(obj, "endTime"));

                        calendarREArrayList.add(calendarRE);
                        // Stored at once rather than in the final batch, then refreshed so the
                        // entity reflects the stored row before its id is read for the locales
                        // below.
                        daoSession.getCalendarREDao().insertOrReplace(calendarRE);
                        daoSession.getCalendarREDao().refresh(calendarRE);

                        //Set CalendarLocale
                        if (obj.has("lang")) {
                            Iterator<String> keys = obj.getJSONObject("lang").keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                int lang = Lang.decodeLang(key);

                                //Build new CalendarLocale
                                CalendarLocale calendarLocale = new CalendarLocale();

                                // A missing "title" throws JSONException; details, location and
                                // url are optional and stay unset when absent.
                                String calendarLang = obj.getJSONObject("lang").getJSONObject(key).getString("title");

                                if (obj.getJSONObject("lang").getJSONObject(key).has("details")) {
                                    String calendarDetails = obj.getJSONObject("lang").getJSONObject(key).getString("details");
                                    calendarLocale.setDetails(calendarDetails);
                                }
                                if (obj.getJSONObject("lang").getJSONObject(key).has("location")) {
                                    String calendarLocate = obj.getJSONObject("lang").getJSONObject(key).getString("location");
                                    calendarLocale.setLocation(calendarLocate);
                                }
                                if (obj.getJSONObject("lang").getJSONObject(key).has("url")) {
                                    String calendarUrl = obj.getJSONObject("lang").getJSONObject(key).getString("url");
                                    calendarLocale.setUrl(calendarUrl);
                                }
                                calendarLocale.setLang(lang);
                                calendarLocale.setTitle(calendarLang);
                                // Recurring-event locales are linked by calendarRE.getId(), read
                                // after the refresh, while plain-calendar locales below use the
                                // JSON identifier directly.
                                calendarLocale.setCalendarId(calendarRE.getId());

                                calendarRELocaleArrayList.add(calendarLocale);
                                // Each locale is written and refreshed at once, so earlier ones
                                // stay stored even if a later item in the same batch fails.
                                daoSession.getCalendarLocaleDao().insertOrReplace(calendarLocale);
                                daoSession.getCalendarLocaleDao().refresh(calendarLocale);
                            }
                        }
                    }
                } else {
                    //Set Calendar
                    long identifier = obj.getLong("identifier");
                    Calendar calendar = new Calendar(identifier);

                    //Default the start time if it is missing
                    String startTime = containsString(obj, "startTime");
                    calendar.setStartTime(startTime);
                    String startDate = containsString(obj, "startDate");

                    SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (startTime == null) {
                        startTime = "00:00:00";
                    }
                    // Same start handling as the recurring branch: startTime is stored as given,
                    // and the midnight default only affects the parsed startDate.
                    calendar.setStartDate(dateTime.parse(startDate + " " + startTime));

                    String relIdString = containsString(obj, "relId");
                    if (relIdString != null) {
                        calendar.setRelId(Integer.decode(relIdString));
                    }

                    String endDate = containsString(obj, "endDate");

                    calendar.setEndDate(dateConverter(endDate));
                    calendar.setEndTime(containsString(obj, "endTime"));

                    calendarArrayList.add(calendar);

                    //Set CalendarLocale
                    if (obj.has("lang")) {
                        Iterator<String> keys = obj.getJSONObject("lang").keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            int lang = Lang.decodeLang(key);

                            //Build new CalendarLocale
                            CalendarLocale calendarLocale = new CalendarLocale();

                            String calendarLang = obj.getJSONObject("lang").getJSONObject(key).getString("title");

                            if (obj.getJSONObject("lang").getJSONObject(key).has("details")) {
                                String calendarDetails = obj.getJSONObject("lang").getJSONObject(key).getString("details");
                                calendarLocale.setDetails(calendarDetails);
                            }
                            if (obj.getJSONObject("lang").getJSONObject(key).has("location")) {
                                String calendarLocate = obj.getJSONObject("lang").getJSONObject(key).getString("location");
                                calendarLocale.setLocation(calendarLocate);
                            }
                            if (obj.getJSONObject("lang").getJSONObject(key).has("url")) {
                                String calendarUrl = obj.getJSONObject("lang").getJSONObject(key).getString("url");
                                calendarLocale.setUrl(calendarUrl);
                            }
                            calendarLocale.setLang(lang);
                            calendarLocale.setTitle(calendarLang);
                            // Linked by the JSON identifier, which is also the value passed to the
                            // Calendar constructor.
                            calendarLocale.setCalendarId(identifier);

                            calendarLocaleArrayList.add(calendarLocale);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        // Only plain calendars and their locales are written here, each list in its own
        // transaction; recurring rows were already stored inside the loop.
        daoSession.getCalendarDao().insertOrReplaceInTx(calendarArrayList);
        daoSession.getCalendarLocaleDao().insertOrReplaceInTx(calendarLocaleArrayList);

        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> data) {
        try {

            List<CalendarLocale> calendarLocaleList;

            while (!data.isEmpty()) {
                JSONObject obj = data.remove();

                // Only items whose seriesEvent is exactly "true" are deleted; all others are
                // removed from the queue and ignored. Calling equals on the literal also copes
                // with a null value.
                String seriesEvent = containsString(obj, "seriesEvent");
                if ("true".equals(seriesEvent)) {
                    long identifier = obj.getLong("identifier");
                    try {
                        // Matches on the Identifier property, so every CalendarRE row with that
                        // value is returned, whether none, one or several.
                        List<CalendarRE> calendarREList = daoSession
                                .getCalendarREDao()
                                .queryBuilder()
                                .where(CalendarREDao.Properties.Identifier.eq(identifier))
                                .list();


                        for (CalendarRE calendarRE : calendarREList) {
                            // Each matched event's locales are deleted, one transaction per event,
                            // before the events themselves are removed in a single deleteInTx.
                            calendarLocaleList = calendarRE.getCalendarLocaleList();
                            daoSession.getCalendarLocaleDao().deleteInTx(calendarLocaleList);
                        }

                        daoSession.getCalendarREDao().deleteInTx(calendarREList);

                    } catch (SQLiteException e) {
                        Log.e(TAG, "Error: " + e.getLocalizedMessage());
                        D6CommunicatorApplication.logExceptionToCrashlytics(e);
                    }
                }

            }
        } catch (JSONException e) {
            // A missing or non-numeric identifier stops the loop and returns false, but deletions
            // already made for earlier items stay in place.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onCompleted() {

        // PROCESSOR_STATUS is true here and false in onError; DATA_REQUEST tells receivers the
        // calendar processor sent it.
        Intent returnIntent = new Intent("DATA_INTENT");
            returnIntent.putExtra("PROCESSOR_STATUS", true);
            returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CALENDAR);
        localBroadcastManager.sendBroadcast(returnIntent);
    }

    @Override
    protected void onError() {

        Intent returnIntent = new Intent("DATA_INTENT");
        returnIntent.putExtra("PROCESSOR_STATUS", false);
        returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CALENDAR);
        localBroadcastManager.sendBroadcast(returnIntent);
    }
}
