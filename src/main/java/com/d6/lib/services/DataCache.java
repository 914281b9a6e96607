/*
 * Caches feed items and the model objects they point to in memory for the feed screens.
 * loadFilteredItem cancels any running LoadInMemoryTask, gives it fresh swap lists and starts it.
 * On a worker thread the task reads FEED_ITEM rows and drops items whose grades or channels are
 * not subscribed. It then calls addItemToMemory, which sorts each kept item into a per-type swap
 * list and fills the per-ID maps through the get methods. When the task completes, onPostExecute
 * points the live lists at the swap lists, empties the per-ID maps and calls the listener, while
 * readers use the getters and the get methods, which fall back to the DAO session on a map miss.
 */
package com.d6.lib.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.comparators.ContactComparator;
import com.d6.lib.comparators.GalleryCategoryComparator;
import com.d6.lib.comparators.HomeworkItemComparator;
import com.d6.lib.comparators.ResourceItemComparator;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.models.Alert;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
import com.d6.lib.models.Resource;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the feed items and the objects they refer to in memory, so the feed can be shown without
 * cursors or database calls on the UI thread. Items are loaded by a background task into swap lists,
 * which replace the live lists once loading has finished.
 * <p/>
 * This class follows the Singleton pattern.
 */
public class DataCache {

    /**
     * The single shared cache, created on the first getInstance call.
     */
    private static DataCache instance;

    private DaoSession daoSession;

    /**
     * Live list of every kept feed item in query order; it is null until the first load publishes,
     * which getAllFeedItems covers.
     */
    private ArrayList<FeedItem> feedItemHashMap;

    private ArrayList<FeedItem> feedItemAlertHashMap;

    private ArrayList<FeedItem> feedItemContactHashMap;

    private ArrayList<FeedItem> feedItemNewsHashMap;

    /**
     * Twelve lists indexed by java.util.Calendar.MONTH, so January is index 0 and December 11,
     * holding calendar items by the month their event starts.
     */
    private ArrayList<FeedItem>[] feedItemCalendarHashMap;

    private ArrayList<FeedItem> feedItemGalleryHashMap;

    private ArrayList<FeedItem> feedItemHashMapSwap;

    /**
     * Per-type swap lists: loadFilteredItem recreates them before each load, the task fills them,
     * and onPostExecute makes them the live lists.
     */
    private ArrayList<FeedItem> feedItemAlertHashMapSwap;

    private ArrayList<FeedItem> feedItemContactHashMapSwap;

    private ArrayList<FeedItem> feedItemNewsHashMapSwap;

    private ArrayList<FeedItem>[] feedItemCalendarHashMapSwap;

    private ArrayList<FeedItem> feedItemGalleryHashMapSwap;

    /**
     * Per-ID caches filled by the get methods; a failed DAO lookup stores nothing, so a missing ID
     * is queried again on every call.
     */
    private HashMap<Long, Alert> alertHashMap;

    private HashMap<Long, Contact> contactHashMap;

    private HashMap<Long, News> newsHashMap;

    private HashMap<Long, Resource> resourceHashMap;

    private HashMap<Long, Homework> homeworkHashMap;

    private HashMap<Long, Calendar> calendarHashMap;

    private HashMap<Long, GalleryCategory> galleryCategoryHashMap;

    /**
     * The task currently loading, or null once one has published; loadFilteredItem cancels it
     * before starting another.
     */
    private LoadInMemoryTask task;

    /**
     * Lazy singleton: the application passed on the first call supplies the DAO session and
     * settings, and arguments on later calls are ignored.
     */
    public static DataCache getInstance(D6CommunicatorApplication application) {
        if (instance == null) {
            instance = new DataCache(application);
        }
        return instance;
    }

    /**
     * The live per-type lists and the twelve month lists start empty, so the getters return empty
     * lists before any load, while the full list stays null.
     */
    private DataCache(D6CommunicatorApplication application) {
        this.daoSession = application.getDaoSession();
        this.alertHashMap = new HashMap<>();
        this.contactHashMap = new HashMap<>();
        this.newsHashMap = new HashMap<>();
        this.resourceHashMap = new HashMap<>();
        this.calendarHashMap = new HashMap<>();
        this.galleryCategoryHashMap = new HashMap<>();
        this.homeworkHashMap = new HashMap<>();
        this.feedItemAlertHashMap = new ArrayList<>();
        this.feedItemContactHashMap = new ArrayList<>();
        this.feedItemNewsHashMap = new ArrayList<>();
        this.feedItemResourceHashMap = new ArrayList<>();
        this.feedItemCalendarHashMap = new ArrayList[12];
        for (int currentMonth = 0; currentMonth < 12; currentMonth++) {
            this.feedItemCalendarHashMap[currentMonth] = new ArrayList<>();
        }
        this.feedItemGalleryHashMap = new ArrayList<>();
        this.feedItemHomeworkHashMap = new ArrayList<>();
        this.repeatedEvents = new HashMap<>();
        this.reCalendarItems = new HashMap<>();
        this.application = application;
    }

    /**
     * A map hit returns the cached Alert; on a miss it loads by ID and touches the locale list so
     * that list is fetched now, under the lock, and kept with the object. An unknown ID gives
     * null.
     */
    public synchronized Alert getAlert(long alertID) {
        if (alertHashMap.containsKey(alertID)) {
            return alertHashMap.get(alertID);
        } else {
            Alert alert = daoSession.getAlertDao().load(alertID);
            if (alert != null) {
                alert.getAlertLocaleList();
                alertHashMap.put(alertID, alert);
            }
            return alert;
        }
    }

    /**
     * Same pattern as getAlert, with no related list to pull in.
     */
    public synchronized Contact getContact(long contactID) {
        if (contactHashMap.containsKey(contactID)) {
            return contactHashMap.get(contactID);
        } else {
            Contact contact = daoSession.getContactDao().load(contactID);
            if (contact != null) {
                contactHashMap.put(contactID, contact);
            }
            return contact;
        }
    }

    public synchronized News getNews(long newsID) {
        if (newsHashMap.containsKey(newsID)) {
            return newsHashMap.get(newsID);
        } else {
            News news = daoSession.getNewsDao().load(newsID);
            if (news != null) {
                news.getNewsLocaleList();
                newsHashMap.put(newsID, news);
            }
            return news;
        }
    }

    public synchronized Resource getResource(long resourceID) {
        if (resourceHashMap.containsKey(resourceID)) {
            return resourceHashMap.get(resourceID);
        } else {
            Resource resource = daoSession.getResourceDao().load(resourceID);
            if (resource != null) {
                resource.getResourceLocaleList();
                resourceHashMap.put(resourceID, resource);
            }
            return resource;
        }
    }

    public synchronized Calendar getCalendar(long calendarID) {
        if (calendarHashMap.containsKey(calendarID)) {
            return calendarHashMap.get(calendarID);
        } else {
            Calendar calendar = daoSession.getCalendarDao().load(calendarID);
            if (calendar != null) {
                calendar.getCalendarLocaleList();
                calendarHashMap.put(calendarID, calendar);
            }
            return calendar;
        }
    }

    /**
     * Pulls in both the gallery list and the locale list before caching, so both are already
     * loaded when read later.
     */
    public synchronized GalleryCategory getGalleryCategory(long galleryCategoryID) {
        if (galleryCategoryHashMap.containsKey(galleryCategoryID)) {
            return galleryCategoryHashMap.get(galleryCategoryID);
        } else {
            GalleryCategory galleryCategory = daoSession.getGalleryCategoryDao().load(galleryCategoryID);
            if (galleryCategory != null) {
                galleryCategory.getGalleryList();
                galleryCategory.getGalleryCategoryLocaleList();
                galleryCategoryHashMap.put(galleryCategoryID, galleryCategory);
            }
            return galleryCategory;
        }
    }

    public synchronized Homework getHomework(long homeworkID) {
        if (homeworkHashMap.containsKey(homeworkID)) {
            return homeworkHashMap.get(homeworkID);
        } else {
            Homework homework = daoSession.getHomeworkDao().load(homeworkID);
            if (homework != null) {
                homework.getHomeworkLocaleList();
                homeworkHashMap.put(homeworkID, homework);
            }
            return homework;
        }
    }

    /**
     * A new AsyncTask is created for each load because one instance can run only once; execute
     * must be called on the main thread, so loadFilteredItem must be as well.
     */
    private void preload(List<FeedItem> rawFeedItemList, OnDataCacheReadyListener onDataCacheReadyListener) {
        task = new LoadInMemoryTask();
        task.execute(rawFeedItemList, onDataCacheReadyListener);
    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, so an interrupted load never publishes its
     * lists. The swap lists are reset so the new load starts empty, and the live lists stay
     * visible until it finishes. The lock keeps a cancelled task from writing into the new swap
     * lists.
     */
    public synchronized void loadFilteredItem(OnDataCacheReadyListener onDataCacheReadyListener) {
        if (task != null) {
            task.cancel(true);
        }
        feedItemAlertHashMapSwap = new ArrayList<>();
        feedItemContactHashMapSwap = new ArrayList<>();
        feedItemNewsHashMapSwap = new ArrayList<>();
        feedItemResourceHashMapSwap = new ArrayList<>();
        feedItemCalendarHashMapSwap = new ArrayList[12];
        for (int currentMonth = 0; currentMonth < 12; currentMonth++) {
            this.feedItemCalendarHashMapSwap[currentMonth] = new ArrayList<>();
        }
        feedItemGalleryHashMapSwap = new ArrayList<>();
        feedItemHomeworkHashMapSwap = new ArrayList<>();
        preload(feedItemHashMapSwap, onDataCacheReadyListener);
    }

    /**
     * Does the query, the filtering and the sorting off the main thread, then publishes the
     * results on the main thread in onPostExecute.
     */
    private class LoadInMemoryTask extends AsyncTask<Object, Void, List<FeedItem>> {
        private OnDataCacheReadyListener onDataCacheReadyListener;

        @Override
        protected List<FeedItem> doInBackground(Object... params) {
            Log.i("DATA CACHE", "Starting caching process");
            ArrayList<FeedItem> rawFeedItemList = new ArrayList<>();
            // Clears the session's cached entities so the loads below see rows written since the
            // previous run.
            daoSession.clear();
            String sql = "SELECT T.IDENTIFIER, T.USER_FEED_ID, T.ITEM_TYPE, T.DATE, T.SERIAL, T.READ, T.HAS_GRADES, T.HAS_CHANNELS FROM FEED_ITEM T ";

            // With identifier 0 no filter is added and every row is read; any other value, e.g. 7,
            // appends WHERE T.USER_FEED_ID = 7, and Locale.US keeps the number in ASCII digits.
            if (application.getApplicationSettings().getIdentifier() != 0){
                sql += String.format(Locale.US," WHERE T.USER_FEED_ID = %d ",application.getApplicationSettings().getIdentifier());
            }

            // Highest serial comes first; the full list keeps this order, and so do the per-type
            // lists that are not sorted below.
            sql += " ORDER BY SERIAL DESC";
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            // An empty result skips both the loop and the sorting, and the load publishes an empty
            // full list.
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the SELECT order; the three flags are stored as
                    // integers, and only 1 counts as true.
                    FeedItem feedItem = new FeedItem(cursor.getLong(0), cursor.getLong(1),
                            cursor.getInt(2), cursor.getLong(3),
                            cursor.getLong(4), cursor.getInt(5) == 1, cursor.getInt(6) == 1, cursor.getInt(7) == 1);
                    feedItem.__setDaoSession(daoSession);
                    if (feedItem.getItemType() == FeedItem.FEED_TYPE_CALENDAR) {
                        java.util.Calendar calendarItem = java.util.Calendar.getInstance();
                        Calendar calendar = daoSession.getCalendarDao().load(feedItem.getIdentifier());
                        if (calendar != null) {
                            calendarItem.setTime(calendar.getStartDate());
                        }
                    } else if (feedItem.getItemType() == FeedItem.FEED_TYPE_HOMEWORK) {
                        // A homework item flagged with grades is kept only if at least one linked
                        // grade exists and is subscribed, so one with the flag but no FeedGrades
                        // rows is dropped; continue jumps to the loop condition, so the cursor
                        // still advances.
                        if (feedItem.getHasGrades()) {
                            boolean isSubscribed = false;
                            for (FeedGrades feedGrades : daoSession.getFeedGradesDao().queryBuilder()
                                    .where(FeedGradesDao.Properties.FeedItemId.eq(feedItem.getIdentifier())).list()) {
                                Grade grade = daoSession.getGradeDao().load(feedGrades.getGradeId());
                                if (grade != null)
                                    if (grade.getSubscribed())
                                        isSubscribed = true;
                            }
                            if (!isSubscribed) {
                                continue;
                            }
                        }
                    }

                    // Same rule for channels: the item is kept only if some linked channel exists
                    // and is subscribed, and a homework item must pass both filters.
                    if (feedItem.getHasChannels()) {
                        boolean isSubscribed = false;
                        for (FeedChannel feedChannel : feedItem.getFeedChannelList()) {
                            if (feedChannel.getChannel() != null) {
                                if (feedChannel.getChannel().getSubscribed())
                                    isSubscribed = true;
                            }
                        }

                        if (!isSubscribed)
                            continue;


                    }

                    // Only items that pass both filters reach the full list and the per-type
                    // lists.
                    // A task cancelled by a newer load stops here, before the swap lists that
                    // now belong to that load.
                    synchronized (DataCache.this) {
                        if (isCancelled()) {
                            break;
                        }
                        rawFeedItemList.add(feedItem);
                        addItemToMemory(feedItem);
                    }
                } while (cursor.moveToNext());

                // Sorting uses the language choice read at this point, so a later language change
                // only shows up after the next load.
                Collections.sort(feedItemGalleryHashMapSwap, new GalleryCategoryComparator(
                        SharedPreferencesManager.getInstance(application.getApplicationContext()).getLanguageChoice(), daoSession
                ));

                for (int currentMonth = 0; currentMonth < 12; currentMonth++) {
                    Collections.sort(feedItemContactHashMapSwap, new ContactComparator(instance, daoSession));
                }

                Collections.sort(feedItemHomeworkHashMapSwap, new HomeworkItemComparator(
                        SharedPreferencesManager.getInstance(application.getApplicationContext()).getLanguageChoice(),
                        application.getDaoSession()
                ));

                Collections.sort(feedItemResourceHashMapSwap, new ResourceItemComparator(
                        SharedPreferencesManager.getInstance(application.getApplicationContext()).getLanguageChoice(),
                        application.getDaoSession()
                ));
            }
            cursor.close();
            // The listener is the second execute argument; it is stored here for onPostExecute.
            onDataCacheReadyListener = (OnDataCacheReadyListener) params[1];
            return rawFeedItemList;
        }

        @Override
        protected void onPostExecute(List<FeedItem> rawFeedItemList) {
            Log.i("DATA CACHE", "Caching process finished");
            // Cleared so the next loadFilteredItem does not cancel a task that has already
            // finished.
            task = null;
            // A copy, so the list the listener receives and the cached full list are different
            // objects.
            feedItemHashMap = new ArrayList<>(rawFeedItemList);
            feedItemAlertHashMap = feedItemAlertHashMapSwap;
            feedItemContactHashMap = feedItemContactHashMapSwap;
            feedItemNewsHashMap = feedItemNewsHashMapSwap;
            feedItemResourceHashMap = feedItemResourceHashMapSwap;
            feedItemCalendarHashMap = feedItemCalendarHashMapSwap;
            feedItemGalleryHashMap = feedItemGalleryHashMapSwap;
            feedItemHomeworkHashMap = feedItemHomeworkHashMapSwap;

            // The per-ID maps are emptied after the swap, so the next get call for any ID reloads
            // it through the DAO session.
            homeworkHashMap.clear();
            resourceHashMap.clear();
            newsHashMap.clear();
            alertHashMap.clear();
            calendarHashMap.clear();
            contactHashMap.clear();
            galleryCategoryHashMap.clear();

            onDataCacheReadyListener.onDataCacheReady(rawFeedItemList);

        }
    }

    /**
     * Adds the feed item to the list for one recurrence's start month when that recurrence ends at
     * or after local midnight today. The contains check keeps an item from being added twice to a
     * month in which several recurrences start, though it may still appear in several months.
     * calendarItem and endDate are overwritten on each call.
     */
    private void addObjectToCalendarCache(FeedItem feedItem, CalendarRE calendarRE, java.util.Calendar calendarItem,
                                          java.util.Calendar endDate) {
        calendarItem.setTime(calendarRE.getStartDate());
        endDate.setTime(calendarRE.getEndDate());
        int currentMonth = calendarItem.get(java.util.Calendar.MONTH);
        java.util.Calendar todayDate = new GregorianCalendar();
        todayDate.set(java.util.Calendar.HOUR_OF_DAY, 0);
        todayDate.set(java.util.Calendar.MINUTE, 0);
        todayDate.set(java.util.Calendar.SECOND, 0);
        todayDate.set(java.util.Calendar.MILLISECOND, 0);
        if (endDate.getTimeInMillis() >= todayDate.getTimeInMillis()) {
            if (!feedItemCalendarHashMapSwap[currentMonth].contains(feedItem))
                feedItemCalendarHashMapSwap[currentMonth].add(feedItem);
        }
    }

    /**
     * Called under the object lock from the task, so the synchronized get calls re-enter it. The
     * alert, news, gallery and contact lists keep the FeedItem and only warm the per-ID map, while
     * the resource and homework lists hold the loaded model objects themselves.
     */
    private void addItemToMemory(FeedItem feedItem) {
        switch (feedItem.getItemType()) {
            case FeedItem.FEED_TYPE_ALERT:
                feedItemAlertHashMapSwap.add(feedItem);
                getAlert(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_NEWS:
                feedItemNewsHashMapSwap.add(feedItem);
                getNews(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_GALLERY:
                feedItemGalleryHashMapSwap.add(feedItem);
                getGalleryCategory(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_CONTACT:
                feedItemContactHashMapSwap.add(feedItem);
                getContact(feedItem.getIdentifier());
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                feedItemResourceHashMapSwap.add(getResource(feedItem.getIdentifier()));
                break;
            case FeedItem.FEED_TYPE_HOMEWORK:
                feedItemHomeworkHashMapSwap.add(getHomework(feedItem.getIdentifier()));
                break;
            case FeedItem.FEED_TYPE_CALENDAR:
                // A calendar row found by the item's ID gives one event; without one, the item's
                // recurrence rows are read instead.
                Calendar calendar = getCalendar(feedItem.getIdentifier());
                java.util.Calendar calendarItem = java.util.Calendar.getInstance();
                java.util.Calendar endDate = java.util.Calendar.getInstance();

                if (calendar != null) {
                    calendarItem.setTime(calendar.getStartDate());
                    endDate.setTime(calendar.getEndDate());
                    // Worked case: an event starting 15 March goes to index 2, and if it ended at
                    // 09:00 today it is still kept because the cut-off is today's midnight, while
                    // one that ended yesterday is dropped.
                    int currentMonth = calendarItem.get(java.util.Calendar.MONTH);
                    java.util.Calendar todayCal = new GregorianCalendar();
                    todayCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    todayCal.set(java.util.Calendar.MINUTE, 0);
                    todayCal.set(java.util.Calendar.SECOND, 0);
                    todayCal.set(java.util.Calendar.MILLISECOND, 0);
                    if (endDate.getTimeInMillis() >= todayCal.getTimeInMillis()) {
                        feedItemCalendarHashMapSwap[currentMonth].add(feedItem);
                    }
                } else {
                    List<CalendarRE> calendarREList = daoSession.getCalendarREDao().queryBuilder()
                            .where(CalendarREDao.Properties.Identifier.eq(feedItem.getIdentifier())).list();
                    for (CalendarRE calendarRE : calendarREList) {
                        addObjectToCalendarCache(feedItem, calendarRE, calendarItem, endDate);
                    }
                }
                break;
        }
    }

    /**
     * Returns the live list itself, not a copy, or a fresh empty list before the first load.
     */
    public ArrayList<FeedItem> getAllFeedItems() {
        if (feedItemHashMap != null) {
            return feedItemHashMap;
        }
        return new ArrayList<>();
    }

    public ArrayList<FeedItem> getNewsFeedItems() {
        if (feedItemNewsHashMap != null) {
            return feedItemNewsHashMap;
        }
        return new ArrayList<>();
    }

    public ArrayList<FeedItem> getContactFeedItems() {
        if (feedItemContactHashMap != null) {
            return feedItemContactHashMap;
        }
        return new ArrayList<>();
    }

    public ArrayList<FeedItem> getGalleryFeedItems() {
        if (feedItemGalleryHashMap != null) {
            return feedItemGalleryHashMap;
        }
        return new ArrayList<>();
    }

    /**
     * monthNumber runs from 0 to 11 as in java.util.Calendar.MONTH; a value outside that range
     * throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<FeedItem> getCalendarFeedItems(int monthNumber) {
        if (feedItemCalendarHashMap != null) {
            return feedItemCalendarHashMap[monthNumber];
        }
        return new ArrayList<>();
    }

    /**
     * The constructor and every publish assign a list here, so this never returns null.
     */
    public ArrayList<Resource> getResourceFeedItems() {

        return feedItemResourceHashMap;
    }


    public ArrayList<Homework> getHomeworkFeedItems() {
        return feedItemHomeworkHashMap;
    }

    private ArrayList<Resource> feedItemResourceHashMapSwap;

    private ArrayList<Resource> feedItemResourceHashMap;

    private ArrayList<Homework> feedItemHomeworkHashMap;

    private ArrayList<Homework> feedItemHomeworkHashMapSwap;

    private Map<Long, List<Integer>> repeatedEvents;
    private Map<Long, List<CalendarRE>> reCalendarItems;

    /**
     * Supplies the settings, the context and the DAO session the task uses.
     */
    private D6CommunicatorApplication application;
}
