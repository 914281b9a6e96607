/*
 * Shows the app's combined feed as a pull-to-refresh list, filtered by the per-type feed switches
 * in the application settings, and opens a detail screen or a banner link when a row is tapped.
 * Items come from the shared data cache. The list is rebuilt in onStart, after a local
 * "DATA_INTENT" broadcast reports new content, and when the event bus delivers ads-loaded or
 * feed-settings-loaded events. search narrows the same cached items by an upper-cased title match.
 * While the list scrolls, visible advert rows are tracked by list position, so each logs one
 * impression and after that only raises a view count.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.activities.EventActivity;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.BannerClickEvent;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Takes refresh and search calls from the host activity through the two interfaces, and listens to
 * its own list's scrolling to count ad impressions.
 */
public class LiveFeedFragment extends Fragment
        implements PullToRefreshFragment, Searchable, AbsListView.OnScrollListener {

    private final int MAX_LOAD_AMOUNT = 100;
    private int loadAmount = MAX_LOAD_AMOUNT;
    private DaoSession daoSession;
    private MainActivity mainActivity;
    private LiveFeedAdapter liveFeedAdapter;
    private Settings settings;
    private ListView liveFeedList;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DataCache  dataCache;
    private SharedPreferencesManager sharedPreferencesManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean ebBusRegistered = false;
    /**
     * Maps a list position, written as a decimal string, to the number of onScroll calls that saw
     * a tagged banner there; for example, position 3 seen on two scrolls gives {"3": 2}. It is
     * cleared in onCreateView and onStart, so impressions are logged again each time the fragment
     * starts.
     */
    private Map<String, Integer> bannerViewsMap = new HashMap<>();

    public LiveFeedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Gets the analytics tracker for this screen each time the view is created; the returned
        // tracker is not kept.
        EmTracker.getInstance(getContext(),
                "com.d6", "school-communicator",
                "LiveFeedFragment",
                "YOUR_TRACKER_APP_ID", false).getTracker();

        // The DAO session, cache and settings are application-wide; the settings object read here
        // is the one later used to filter the feed.
        this.daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        this.mainActivity = (MainActivity) getActivity();
        this.dataCache = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication());

        settings = ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();

        View rootView = inflater.inflate(R.layout.fragment_live_feed, container, false);

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_live_feeds_refresh);

        liveFeedList = (ListView) rootView.findViewById(R.id.list_feeds);

        // The fragment instance can outlive its view, so onCreateView may run again; the flag
        // keeps the bus registration to one per instance, and onDestroy ends it.
        if (!ebBusRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            ebBusRegistered = true;
        }

        // A new adapter is made on each view creation, so the list starts empty until
        // retrieveAllFUserFeedItems fills it.
        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), true);

        liveFeedList.setAdapter(liveFeedAdapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the adapter's row view type using the FeedItem type constants; a
                // type with no case here does nothing on tap.
                int itemViewType = liveFeedAdapter.getItemViewType(position);
                switch (itemViewType) {
                    case FeedItem.FEED_TYPE_CALENDAR:
                        onCalendarItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_CONTACT:
                        onContactItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_GALLERY:
                        onGalleryItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_HOMEWORK:
                        onHomeworkItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_NEWS:
                        onNewsItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_RESOURCE:
                        onResourceHomeworkItemClick((FeedItem) liveFeedAdapter.getItem(position));
                        break;
                    case FeedItem.FEED_TYPE_ADVERT:
                        // The banner comes from the tapped row's view tag, not from the adapter
                        // item, and only a banner marked clickable opens its link.
                        AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                        if (banner != null && banner.getClickable()) {
                            adBannerClicked(new BannerClickEvent(banner));
                        }
                        break;
                }
            }
        });

        liveFeedList.setOnScrollListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_live_feeds_refresh);
        // Color.parseColor throws IllegalArgumentException if the settings color is not a
        // parseable color string.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(settings.getColor()));
        // The pull gesture is handled by the activity's listener rather than by this fragment.
        swipeRefreshLayout.setOnRefreshListener(mainActivity.getRefreshListener());

        // The receiver is created here but is only registered in onStart and unregistered in
        // onStop.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // Waits 100 ms before reloading, then reloads only while the fragment is still
                // attached; the spinner is stopped either way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity().getApplication() != null && dataCache != null)
                            retrieveAllFUserFeedItems();
                        stopRefreshing();
                    }
                }, 100);
            }

            @Override
            public void onContentLoadFailed() {
                // On failure the current list is kept and only the spinner stops.
                stopRefreshing();
            }
        });

        // Reflects a download already in progress; startRefreshing also calls the activity's
        // refresh listener, so a refresh is requested as well.
        if (DataService.isDownloadingContent)
            startRefreshing();
        else
            stopRefreshing();
        bannerViewsMap.clear();
        return rootView;
    }

    /**
     * Rebuilds the adapter's list from every cached feed item, keeping only the types whose feed
     * switch is on.
     */
    public void retrieveAllFUserFeedItems() {

        // Measures the rebuild time in nanoseconds for the log line at the end.
        Long startTime = System.nanoTime();
        if (getActivity() == null)
            return;

        ArrayList<FeedItem> feedList = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getAllFeedItems();
        ArrayList<FeedItem> filteredFeedList = new ArrayList<>();

        for (FeedItem feedItem : feedList) {
            // Alerts are always kept, with no settings switch; item types with no case are left
            // out of the list.
            switch (feedItem.getItemType()) {
                case FeedItem.FEED_TYPE_ALERT:
                    filteredFeedList.add(feedItem);
                    break;
                case FeedItem.FEED_TYPE_CALENDAR:
                    if (settings.getCalendarFeed())
                        filteredFeedList.add(feedItem);
                    break;

                case FeedItem.FEED_TYPE_CONTACT:
                    if (settings.getContactFeed())
                        filteredFeedList.add(feedItem);
                    break;

                case FeedItem.FEED_TYPE_GALLERY:
                    if (settings.getGalleryFeed())
                        filteredFeedList.add(feedItem);
                    break;

                case FeedItem.FEED_TYPE_HOMEWORK:
                    if (settings.getHomeworkFeed())
                        filteredFeedList.add(feedItem);
                    break;

                case FeedItem.FEED_TYPE_NEWS:
                    if (settings.getNewsFeed())
                        filteredFeedList.add(feedItem);
                    break;

                case FeedItem.FEED_TYPE_RESOURCE:
                    if (settings.getResourceFeed())
                        filteredFeedList.add(feedItem);
                    break;
            }
        }

        // The adapter gets the application's current settings, while the filter above uses the
        // settings field read in onCreateView.
        liveFeedAdapter.setSettings(((D6CommunicatorApplication)getActivity().getApplication()).getApplicationSettings());
        liveFeedAdapter.setFeedItemList(filteredFeedList);

        Log.i("LiveFeedFragment", "(retrieveAllFUserFeedItems)=" + Long.toString(System.nanoTime() - startTime));

    }


    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void startRefreshing() {
        // View.post defers the change to the view's message queue, so the spinner is set and the
        // refresh requested on the UI thread after pending layout work.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                mainActivity.getRefreshListener().onRefresh();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts are only handled while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onCreateView, so a later instance can register
        // without a duplicate.
        if (ebBusRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            ebBusRegistered = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: the impression map is cleared, a refresh is requested, the list is filled
        // at once from the cache, and only then does the receiver start listening for new content.
        bannerViewsMap.clear();
        startRefreshing();
        retrieveAllFUserFeedItems();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void search(String searchString) {

        // A null or empty query restores the full filtered feed rather than showing an empty list.
        if (searchString == null || searchString.isEmpty()) {
            this.retrieveAllFUserFeedItems();
            return;
        }

        // Both query and titles are upper-cased, so matching ignores case; for example "math"
        // becomes "MATH" and matches "Math homework".
        searchString = searchString.toUpperCase();

        ArrayList<FeedItem> feedList = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getAllFeedItems();
        ArrayList<FeedItem> filteredFeedList = new ArrayList<>();

        for (FeedItem feedItem : feedList) {
            switch (feedItem.getItemType()) {

                case FeedItem.FEED_TYPE_ALERT:
                    // Alerts are searched whatever the settings say, as in the unfiltered list.
                    if (dataCache.getAlert(feedItem.getIdentifier()).
                            getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).
                            toUpperCase().contains(searchString)) {
                        filteredFeedList.add(feedItem);
                    }
                    break;
                case FeedItem.FEED_TYPE_CALENDAR:
                    // A recurring event has no Calendar row and is not searched.
                    if (settings.getCalendarFeed())
                        if (dataCache.getCalendar(feedItem.getIdentifier()) != null && dataCache.getCalendar(feedItem.getIdentifier()).
                                getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).
                                toUpperCase().contains(searchString)) {
                            filteredFeedList.add(feedItem);
                        }
                    break;

                case FeedItem.FEED_TYPE_CONTACT:
                    if (settings.getContactFeed())
                        if (dataCache.getContact(feedItem.getIdentifier()).
                                getTitle().
                                toUpperCase().contains(searchString)) {
                            filteredFeedList.add(feedItem);
                        }
                    break;

                case FeedItem.FEED_TYPE_GALLERY:
                    if (settings.getGalleryFeed())
                        if (dataCache.getGalleryCategory(feedItem.getIdentifier()).
                                getDefaultName().
                                        toUpperCase().contains(searchString)) {
                            filteredFeedList.add(feedItem);
                        }
                    break;

                case FeedItem.FEED_TYPE_HOMEWORK:
                    if (settings.getHomeworkFeed())
                        if (dataCache.getHomework(feedItem.getIdentifier()).
                                getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).
                                        toUpperCase().contains(searchString)) {
                            filteredFeedList.add(feedItem);
                        }
                    break;

                case FeedItem.FEED_TYPE_NEWS:
                    if (settings.getNewsFeed())
                        if (dataCache.getNews(feedItem.getIdentifier()).
                                getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).
                                toUpperCase().contains(searchString)) {
                                filteredFeedList.add(feedItem);
                        }
                    break;

                case FeedItem.FEED_TYPE_RESOURCE:
                    if (settings.getResourceFeed())
                        if (dataCache.getResource(feedItem.getIdentifier()).
                                getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).
                                toUpperCase().contains(searchString))
                            filteredFeedList.add(feedItem);
                    break;
            }
        }

        // Unlike retrieveAllFUserFeedItems, this does not pass fresh settings to the adapter.
        liveFeedAdapter.setFeedItemList(filteredFeedList);
    }

    /**
     * Marks the in-memory item read, then hands the FeedItem itself to the detail screen under the
     * "FEED_ITEM" key.
     */
    private void onNewsItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), NewsActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    private void onCalendarItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), EventActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    private void onContactItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), ContactActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    private void onGalleryItemClick(FeedItem feedItem) {
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), GalleryActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    private void onResourceHomeworkItemClick(FeedItem feedItem) {
        // The type check repeats the click switch, so a FeedItem of any other type does nothing
        // here.
        if (feedItem.getItemType().intValue() == FeedItem.FEED_TYPE_RESOURCE) {
            feedItem.setRead(true);
            Intent intent = new Intent(getActivity(), ResourceActivity.class);
            // The extra under "FEED_ITEM" is the Resource entity loaded by identifier, not the
            // FeedItem passed to the other screens.
            intent.putExtra("FEED_ITEM", daoSession.getResourceDao().load(feedItem.getIdentifier()));
            startActivity(intent);
        }
    }

    private void onHomeworkItemClick(FeedItem feedItem) {
        if (feedItem.getItemType().intValue() == FeedItem.FEED_TYPE_HOMEWORK) {
            feedItem.setRead(true);
            Intent intent = new Intent(getActivity(), HomeworkActivity.class);
            // As with resources, the screen receives the loaded Homework entity under the same
            // key.
            intent.putExtra("FEED_ITEM", daoSession.getHomeworkDao().load(feedItem.getIdentifier()));
            startActivity(intent);
        }
    }

    /**
     * Ads arriving after the list was built trigger a full rebuild from the cache.
     */
    @Subscribe
    public void adsLoaded(AdsLoadedEvent adsLoadedEvent) {
        retrieveAllFUserFeedItems();
    }

    @Subscribe
    public void feedSettingLoaded(FeedSettingsLoadedEvent feedSettingsLoadedEvent) {
        // New feed settings trigger a rebuild; the filter still uses the settings field read in
        // onCreateView.
        retrieveAllFUserFeedItems();
    }

    public void adBannerClicked(BannerClickEvent bannerClickEvent) {
        AdConfigCache.Banner banner = bannerClickEvent.getBanner();

        // Builds the click-log URL: the banner's log endpoint plus client, user, banner and
        // banner-client ids, type "c" for a click, platform "m" and a random "r" value.
        String urlFormat = banner.getAdLogUrl() +
                "?clientId=%d" +
                "&userId=%d" +
                "&bannerId=%d" +
                "&bannerClientId=%d" +
                "&type=c" +
                "&pf=%s" +
                "&r=%d";

        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale is; the random
        // int may be negative.
        String url = String.format(Locale.US, urlFormat,
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(Long.valueOf(banner.getClientId())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                (new Random()).nextInt()
        );

        // ACTION_VIEW on an http(s) URL lets the system open it, usually in a browser.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Scroll state changes are only logged; impression tracking happens in onScroll.
        Log.d("LFF", "ScrollState=" + i);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleIndex, int visibleItemCount, int totalItemCount) {
        /* Check the visible items; for each ad banner not yet tracked, add it to the
         * tracking map and log an impression. If the banner is already tracked,
         * increment its view count.
         */
        for (int index = firstVisibleIndex; index < visibleItemCount + firstVisibleIndex; ++index) {

            // Walks the visible positions from firstVisibleIndex up to firstVisibleIndex +
            // visibleItemCount - 1; for example, first 4 and count 3 checks 4, 5 and 6.
            if (liveFeedAdapter.getItemViewType(index) == FeedItem.FEED_TYPE_ADVERT) {
                // Asks the adapter for a new row view with no recycled view, just to read the
                // banner tag, rather than using the on-screen child.
                View v = liveFeedList.getAdapter().getView(index, null, liveFeedList);
                if (v != null) {
                    AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();

                    if (banner != null) {
                        /* View item containing banner ad */
                        Integer viewItemIndex = new Integer(index);
                        // The key is the list position, so a different banner shown later at the
                        // same position counts as the same entry.
                        String key = viewItemIndex.toString();
                        /* Check if the list item present in trackingMap */
                        if (!bannerViewsMap.containsKey(key)) {
                            /* Not present in trackingMap, add it in trackingMap and post impression to log */
                            BannerImpression bannerImpression = new BannerImpression(banner, "m");
                            // The first sighting at a position logs one impression with platform
                            // "m" and starts the count at 1.
                            AdImpressionLogger.getInstance(null).logImpression(bannerImpression);
                            bannerViewsMap.put(key, new Integer(1));
                        } else {
                            /* Present in trackingMap, increment the view count */
                            incrementBannerViewCount(index);
                        }
                    }
                }
            }
        }
    }

    private void incrementBannerViewCount(int index) {
        Integer viewItemIndex = new Integer(index);
        String key = viewItemIndex.toString();
        // Only called when the key is known to be present, so unboxing the stored count cannot
        // meet null.
        int viewCount = bannerViewsMap.get(key);
        bannerViewsMap.put(key, new Integer(viewCount + 1));
    }
}
