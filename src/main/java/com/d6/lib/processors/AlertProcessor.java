/*
 * Turns each queued alert JSON object into an Alert row plus one AlertLocale row per key under
 * "lang", holding both in lists and writing them only after the whole queue has been parsed. A
 * JSONException or ParseException on any item returns false before any write, and items already
 * removed from the queue are not put back. onCompleted and onError both broadcast a "DATA_INTENT"
 * tagged with DataService.REQUEST_ALERT, differing only in the PROCESSOR_STATUS flag.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Alert;
import com.d6.lib.models.AlertLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor class responsible for Pulling Alert data from Json
 */

public class AlertProcessor extends Processor {

    private static final String TAG = "AlertProcessor";
    Context context;

    /**
     * Default constructor
     *
     * @param context The application context
     */
    public AlertProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> data) {

        ArrayList<Alert> alertArrayList = new ArrayList<>();
        ArrayList<AlertLocale> alertLocaleArrayList = new ArrayList<>();

        try {
            while (!data.isEmpty()) {
                // remove() drains the queue, so on success the caller is left with an empty queue.
                JSONObject obj = data.remove();
                Alert alert = new Alert();

                //Set Alert
                long identifier = obj.getLong("identifier");
                alert.setIdentifier(identifier);

                String date = containsString(obj, "date");

                alert.setDate(dateConverter(date));
                alertArrayList.add(alert);

                //Set AlertLocale
                if (obj.has("lang")) {
                    Iterator<String> keys = obj.getJSONObject("lang").keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        int lang = Lang.decodeLang(key);

                        //Build new AlertLocale
                        AlertLocale alertLocale = new AlertLocale();

                        // getString throws JSONException when a language entry has no "title",
                        // which fails the whole batch rather than skipping that one locale.
                        String alertLang = obj.getJSONObject("lang").getJSONObject(key).getString("title");
                        alertLocale.setLang(lang);
                        alertLocale.setTitle(alertLang);
                        // Locales are linked by the JSON identifier, the same value set on the
                        // Alert above.
                        alertLocale.setAlertId(identifier);

                        alertLocaleArrayList.add(alertLocale);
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

        // Each call runs in its own transaction, alerts first; a row whose key already exists is
        // replaced by the new one.
        daoSession.getAlertDao().insertOrReplaceInTx(alertArrayList);
        daoSession.getAlertLocaleDao().insertOrReplaceInTx(alertLocaleArrayList);

        return true;
    }

    @Override
    protected void onCompleted() {

        // Receivers tell processors apart by DATA_REQUEST; PROCESSOR_STATUS is true here for
        // success and false in onError.
        Intent returnIntent = new Intent("DATA_INTENT");
            returnIntent.putExtra("PROCESSOR_STATUS", true);
            returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_ALERT);
        localBroadcastManager.sendBroadcast(returnIntent);
    }

    @Override
    protected void onError() {

        Intent returnIntent = new Intent("DATA_INTENT");
        returnIntent.putExtra("PROCESSOR_STATUS", false);
        returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_ALERT);
        localBroadcastManager.sendBroadcast(returnIntent);
    }

    /**
     * Executes deletions for the Alert class
     *
     * @param data The list of items to be deleted
     * @return True if the execution completed successfully
     */
    @Override
    protected boolean executeDelete(Queue<JSONObject> data) {
        return false;
    }

}
