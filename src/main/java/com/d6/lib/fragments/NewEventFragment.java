/*
 * Shows a month calendar above a list of calendar entries and keeps both in step with the cached
 * feed data. onCreateView wires the views and listeners and must run before onStart, which calls
 * retrieveEvents and then listens for content broadcasts. retrieveEvents asks DataCache for the
 * displayed month's feed items and resolves each one to a Calendar, kept when it starts in the
 * displayed year, or to the CalendarRE rows stored under its identifier, kept when they start in
 * the displayed month and year. It then puts one green marker per kept entry on the calendar and
 * shows the entries sorted in the list. Tapping a day narrows the list to that day's markers,
 * scrolling to another month rebuilds everything, and search filters the month's Calendar-backed
 * entries by title.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.CalendarFeedAdapter;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.SharedPreferencesManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements Searchable so that search(String) can replace the list with the displayed month's
 * entries whose title contains the query.
 */
public class NewEventFragment extends Fragment implements Searchable {

    private CompactCalendarView compactCalendarView;
    private ArrayList feedItemArrayList;
    private ListView liveFeedList;
    private CalendarFeedAdapter liveFeedAdapter;
    private DaoSession daoSession;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * Formats the month label as a short month name, a dash and a four-digit year in the device
     * locale; it is used for the current month at creation and for each month scrolled to.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    private TextView monthLabel;
    private Button moreButton;
    private TextView showHideBtn;

    private MainActivity mainActivity;
    private DataCache dataCache;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Chooses what the next tap on the show/hide button does. True means the next tap shows the
     * calendar and labels the button Hide, and false means it hides the calendar and labels it
     * Show; the flag starts true and flips after every tap.
     */
    private boolean shouldShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "EventFragment", "TRACKER_APP_ID", false).getTracker();

        // The session is kept for retrieveEvents, which queries the CalendarRE table through it.
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        mainActivity = (MainActivity) getActivity();

        View filterView = inflater.inflate(R.layout.fragment_new_calendar_feed, container, false);
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        swipeRefreshLayout = (SwipeRefreshLayout)filterView.findViewById(R.id.list_live_feeds_refresh);

        liveFeedList = (ListView)filterView.findViewById(R.id.list_feeds);
        liveFeedAdapter = new CalendarFeedAdapter(getActivity().getApplication(), false);

        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are dispatched by view type, and rows of any other type ignore the tap.
                int nRetType = liveFeedAdapter.getItemViewType(position);

                // view type 1 holds a calendar item
                if (nRetType == FeedItem.FEED_TYPE_CALENDAR) {
                    CalendarFeedItem calendarFeedItem = (CalendarFeedItem) liveFeedAdapter.getItem(position);
                    onCalendarItemClick(calendarFeedItem);
                }
            }
        });

        // This is set before any listener can fire, but the delayed reload below still checks it
        // before calling retrieveEvents.
        dataCache = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication());


        showHideBtn = (TextView) filterView.findViewById(R.id.hideBtn);

        showHideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shouldShow)
                {
                    compactCalendarView.showCalendarWithAnimation();
                    showHideBtn.setText("Hide");
                }
                else
                {
                    compactCalendarView.hideCalendarWithAnimation();
                    showHideBtn.setText("Show");
                }
                shouldShow = !shouldShow;
            }
        });


        monthLabel = (TextView) filterView.findViewById(R.id.monthLabel);
        // The label starts at the current month, and onMonthScroll overwrites it with each new
        // month.
        monthLabel.setText(dateFormatForMonth.format(new Date()));



        compactCalendarView = (CompactCalendarView) filterView.findViewById(R.id.compactcalendar_view);
        compactCalendarView.setUseThreeLetterAbbreviation(true);

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {

            @Override
            public void onDayClick(Date dateClicked) {

                Calendar c = Calendar.getInstance();
                c.setTime(dateClicked);

                c.get(Calendar.MONTH);

                // The events of the tapped day are the markers that retrieveEvents added, each
                // created with its CalendarFeedItem as data, which is why the cast below holds. A
                // day without markers yields an empty list and so empties the list view.
                List<Event> events = compactCalendarView.getEvents(dateClicked);

                    List<CalendarFeedItem> arrCalendar = new ArrayList<>();

                    for (Event event : events) {
                        CalendarFeedItem feeds = (CalendarFeedItem)event.getData();
                        arrCalendar.add(feeds);
                    }

                    // Uses CalendarFeedItem's natural ordering, the same sort as the full month
                    // list, so a day's entries keep their relative order from the month view.
                    Collections.sort(arrCalendar);
                    liveFeedAdapter.setFeedItemList(arrCalendar);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                monthLabel.setText(dateFormatForMonth.format(firstDayOfNewMonth));
                // By now getFirstDayOfCurrentMonth reports the new month, so retrieveEvents clears
                // the old markers and reloads for it; any day selection or search result is
                // replaced.
                retrieveEvents();
            }
        });




        liveFeedList.setAdapter(liveFeedAdapter);


        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {

            @Override
            public void onContentLoaded() {
                // The reload waits 1000 ms and runs on the looper of the thread that received the
                // broadcast. The fragment may be detached by then, so the Runnable checks the
                // activity and the cache before calling retrieveEvents.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity().getApplication() != null && dataCache != null) {
                            retrieveEvents();
                        }

                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });






        return filterView;
    }

    /**
     * Rebuilds both the calendar markers and the list for the month currently shown. It is called
     * from onStart, after a month scroll, after a content broadcast and from search with an empty
     * query. It dereferences compactCalendarView, daoSession and getActivity, so it needs
     * onCreateView to have run and the fragment to be attached.
     */
    public void retrieveEvents() {

        daoSession.getCalendarDao().loadAll();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(compactCalendarView.getFirstDayOfCurrentMonth());
        // Calendar.MONTH is zero-based, with January as 0 and December as 11; this index goes both
        // to DataCache and to the month comparison for related events.
        int nMonth = calendar.get(Calendar.MONTH);

        // Clearing every marker first keeps repeated reloads from stacking duplicate markers for
        // the same entry.
        compactCalendarView.removeAllEvents();


        if (nMonth < 0)
            nMonth = 11;



        // Only the month index is passed; the year is checked per entry below, against the year of
        // the displayed month.
        ArrayList<FeedItem> feedItems = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getCalendarFeedItems(nMonth);


        ArrayList<CalendarFeedItem> calendarRelatedFeedItems = new ArrayList<>();



        for (FeedItem feedItem : feedItems) {
            // iterate feedItems
            // if feedItem contains a calendar of the current year, add it to calendarRelatedFeedItems
            // otherwise add its related events that fall in the current month


            com.d6.lib.models.Calendar calendar2 = dataCache.getCalendar(feedItem.getIdentifier());

            // On this path one feed item can yield several list entries, one per matching related
            // event, each wrapping the same FeedItem.
            if (calendar2 == null) {

                // check CaledarRE
                List<CalendarRE> calendarRelatedEvents = daoSession.getCalendarREDao().queryBuilder().where(CalendarREDao.Properties.Identifier.eq(feedItem.getIdentifier())).list();

                Calendar cldr2 = Calendar.getInstance();
                for (CalendarRE calendarRE : calendarRelatedEvents) {
                    calendarRE.getCalendarLocaleList();

                    cldr2.setTime(calendarRE.getStartDate());

                    int nFeedItemMonth = cldr2.get(Calendar.MONTH);
                    int nFeedItemYear = cldr2.get(Calendar.YEAR);
                    // For example, with month index 4 of year Y displayed, a related event
                    // starting in month 4 of Y is kept, while one starting in month 4 of Y+1 or in
                    // month 5 of Y is dropped.
                    if (nFeedItemYear == calendar.get(Calendar.YEAR) && nFeedItemMonth == nMonth) {
                        CalendarFeedItem calendarFeedItem = new CalendarFeedItem(feedItem, calendarRE);
                        calendarRelatedFeedItems.add(calendarFeedItem);
                    }

                }

            } else {

                Calendar cldr2 = Calendar.getInstance();
                cldr2.setTime(calendar2.getStartDate());

                // Only the year is compared on this path, not the month; the Calendar's start date
                // is also where its marker is placed below.
                if (cldr2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)){
                    CalendarFeedItem calendarFeedItem = new CalendarFeedItem(feedItem, calendar2);
                    calendarRelatedFeedItems.add(calendarFeedItem);
                }
            }
        }

        // Each kept entry becomes one green marker at its start time, carrying the entry itself so
        // onDayClick can recover it.
        for (CalendarFeedItem calendarFeedItem: calendarRelatedFeedItems) {

            com.d6.lib.models.Calendar calendar3 = calendarFeedItem.getCalendar();

            // An entry without a Calendar is treated as one built from a CalendarRE, whose start
            // date places the marker.
            if (calendar3 != null) {
                Calendar cldr3 = Calendar.getInstance();
                cldr3.setTime(calendar3.getStartDate());

                Event ev1;
                ev1 = new Event(Color.GREEN, cldr3.getTimeInMillis(), calendarFeedItem);

                compactCalendarView.addEvent(ev1);

            } else {

                CalendarRE calendarRE = calendarFeedItem.getCalendarRE();

                Calendar cldr3 = Calendar.getInstance();
                cldr3.setTime(calendarRE.getStartDate());

                Event ev1;
                ev1 = new Event(Color.GREEN, cldr3.getTimeInMillis(), calendarFeedItem);

                compactCalendarView.addEvent(ev1);

            }
        }

        // The list is sorted only after the markers are added, and the markers don't depend on the
        // list order.
        Collections.sort(calendarRelatedFeedItems);
        liveFeedAdapter.setFeedItemList(calendarRelatedFeedItems);
    }


    private ArrayList<FeedItem> filter(ArrayList<FeedItem> models) {
        ArrayList<FeedItem> filteredModelList = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        for (FeedItem model : models) {

            com.d6.lib.models.Calendar calendar2 = dataCache.getCalendar(model.getIdentifier());
            Calendar cldr = Calendar.getInstance();

            calendar.setTime(calendar2.getStartDate());

            Date d = compactCalendarView.getFirstDayOfCurrentMonth();
            Calendar cDate = Calendar.getInstance();
            cDate.setTime(d);

            int month = cDate.get(Calendar.MONTH);
            int day = cDate.get(Calendar.DAY_OF_MONTH);



            if ((cldr.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH)) && (day == calendar.get(Calendar.DAY_OF_MONTH))) {

                filteredModelList.add(model);
            }
        }

        return filteredModelList;
    }

    /**
     * An empty or null query restores the full month through retrieveEvents. Otherwise the match
     * ignores case because both sides are upper-cased, so the query fair becomes FAIR and matches
     * a title School Fair. Only the list changes; the calendar keeps the markers of the whole
     * month.
     */
    @Override
    public void search(String query) {

        Date d = compactCalendarView.getFirstDayOfCurrentMonth();
        Calendar cDate = Calendar.getInstance();
        cDate.setTime(d);

        int nMonth = cDate.get(Calendar.MONTH);

        if (nMonth < 0)
            nMonth = 11;

       if (query == null || query.isEmpty()) {
           retrieveEvents();

        } else {
            query = query.toUpperCase();

            // The month comes from the calendar view, as in retrieveEvents, but no year is
            // compared here, so every Calendar that DataCache returns for this month index is
            // searched.
            final ArrayList<FeedItem> feedItems = dataCache.getCalendarFeedItems(nMonth);
            final ArrayList<CalendarFeedItem> filteredModelList = new ArrayList<>();

                    for (FeedItem feedItem : feedItems) {
                        com.d6.lib.models.Calendar calendar = dataCache.getCalendar(feedItem.getIdentifier());
                        // items backed only by related events have no calendar
                        if (calendar == null) {
                            continue;
                        }
                        // Titles are taken in the language choice stored in the shared
                        // preferences.
                        String title = calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice());
                        title = title.toUpperCase();

                        if (title.contains(query)) {
                            filteredModelList.add(new CalendarFeedItem(feedItem, calendar));
                        }
                    }

            Collections.sort(filteredModelList);
            liveFeedAdapter.setFeedItemList(filteredModelList);
         }
    }




    /**
     * Marks the wrapped FeedItem as read, then opens EventActivity with the entry under the
     * FEED_ITEM extra; that putExtra call needs CalendarFeedItem to be Serializable or Parcelable.
     */
    private void onCalendarItemClick(CalendarFeedItem calendarFeedItem) {
        calendarFeedItem.getFeedItem().setRead(true);

        Intent intent = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        intent.putExtra("FEED_ITEM", calendarFeedItem);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The month is loaded before listening for "DATA_INTENT". The receiver is unregistered in
        // onStop.
        retrieveEvents();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this no new reload is scheduled while the fragment is stopped; a reload already
        // posted by the Handler can still run, and the checks in its Runnable cover that case.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }
}
