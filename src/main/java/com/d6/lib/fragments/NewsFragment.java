/*
 * Shows the news feed, with ad banners among the rows, and logs banner impressions and clicks.
 * onCreateView builds the adapter, the click and scroll handlers and the broadcast receiver.
 * onStart clears the banner counts, fills the list through retrieveAllFUserFeedItems and then
 * listens for content broadcasts, and each broadcast triggers a reload one second later. While the
 * list scrolls, each banner position on screen has an impression logged the first time it is seen
 * after a start, and a running count in bannerViewsMap after that. Tapping a news row opens
 * NewsActivity, tapping a clickable banner opens its click-log URL, and search filters news by
 * title.
 */
package com.d6.lib.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.NewsActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.BannerClickEvent;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The fragment is also its own list scroll listener, set in onCreateView, and those callbacks
 * drive the banner impression counting.
 */
public class NewsFragment extends Fragment implements Searchable, AbsListView.OnScrollListener {

    private ListView liveFeedList;
    private LiveFeedAdapter liveFeedAdapter;
    private DaoSession daoSession;
    private DataCache dataCache;

    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private MainActivity mainActivity;
    private SharedPreferencesManager sharedPreferencesManager;
    private final int MAX_LOAD_AMOUNT = 100;
    /**
     * Maps a list position, written as a decimal string, to how many scroll callbacks have seen a
     * banner at that position; the first sighting logs an impression. The map is cleared in
     * onCreateView and in every onStart, so each start logs impressions afresh.
     */
    private Map<String, Integer> bannerViewsMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "NewsFragment", "TRACKER_APP_ID", false).getTracker();

        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        mainActivity = (MainActivity) getActivity();

        View filterView = inflater.inflate(R.layout.fragment_news_feed, container, false);
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        liveFeedList = (ListView) filterView.findViewById(R.id.list_feeds);
        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), true);
        liveFeedList.setAdapter(liveFeedAdapter);

        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // News rows open NewsActivity, advert rows read their Banner from the row view's
                // tag as the scroll handler does, and rows of other types ignore the tap.
                int nRetType = liveFeedAdapter.getItemViewType(position);

                switch (nRetType) {
                    // news item
                    case FeedItem.FEED_TYPE_NEWS:
                        FeedItem feedItem5 = (FeedItem) liveFeedAdapter.getItem(position);
                        onNewsItemClick(feedItem5);
                        break;
                    // ad banner
                    case FeedItem.FEED_TYPE_ADVERT:
                        // send user to the specified url

                        AdConfigCache.Banner thisBanner = (AdConfigCache.Banner)view.getTag();
                        // A row without a Banner tag, or a banner that isn't clickable, ignores
                        // the tap.
                        if (thisBanner != null) {
                            // only clickable banners open a link
                            if (thisBanner.getClickable()) {
                                adBannerClicked(new BannerClickEvent(thisBanner));
                            }
                        }
                        break;
                }
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {

            @Override
            public void onContentLoaded() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No attachment check is needed here because retrieveAllFUserFeedItems
                        // checks getActivity itself.
                        retrieveAllFUserFeedItems();
                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });


        dataCache = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication());

        liveFeedList.setOnScrollListener(this);

        bannerViewsMap.clear();

        return filterView;
    }

    /**
     * Both null checks make this a no-op when the fragment is detached or before onCreateView has
     * built the adapter, which matters for the delayed reload and for bus events. The application
     * settings go to the adapter before the news items from DataCache replace its list.
     */
    public void retrieveAllFUserFeedItems() {
        if (getActivity() != null) {
            if (liveFeedAdapter != null) {
                liveFeedAdapter.setSettings(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings());
                ArrayList<FeedItem> feedItems = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getNewsFeedItems();
                liveFeedAdapter.setFeedItemList(feedItems);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // reset the count for the bannerViews
        bannerViewsMap.clear();

        retrieveAllFUserFeedItems();
        // News is loaded before listening for "DATA_INTENT". The receiver is unregistered in
        // onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void search(String query) {

        if (query == null || query.isEmpty()) {
            retrieveAllFUserFeedItems();
        } else {
            // Both sides are upper-cased so the match ignores case; for example, the query exam
            // becomes EXAM and matches a news title Exam timetable.
            query = query.toUpperCase();

            final ArrayList<FeedItem> feedItems = dataCache.getNewsFeedItems();
            final ArrayList<FeedItem> filteredModelList = new ArrayList<>();

            for (FeedItem feedItem : feedItems) {
                // Each news item is looked up by its identifier, and its title is taken in the
                // stored language choice.
                String title = dataCache.getNews(feedItem.getIdentifier()).getDefaultTitle(sharedPreferencesManager.getLanguageChoice());
                title = title.toUpperCase();
                if (title.contains(query)) {
                    filteredModelList.add(feedItem);
                }
            }
            // The filtered list replaces the adapter's content, and an empty query restores the
            // full list through retrieveAllFUserFeedItems.
            liveFeedAdapter.setFeedItemList(filteredModelList);
        }
    }


    /**
     * Marks the item as read before opening NewsActivity with it under the FEED_ITEM extra, which
     * needs FeedItem to be Serializable or Parcelable.
     */
    private void onNewsItemClick(FeedItem feedItem) {
        feedItem.setRead(true);

        Intent intent = new Intent(getActivity().getApplicationContext(), NewsActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }

    /**
     * Builds the click-log URL by appending query parameters to the banner's log URL and hands it
     * to whatever app handles ACTION_VIEW. With client 3, user 8, banner 5 and banner client 2,
     * the URL ends ?clientId=3&userId=8&bannerId=5&bannerClientId=2&type=c&pf=m&r= followed by a
     * random int that is new for each click. The user id comes from AdConfigCache for the banner's
     * client, and Locale.US keeps the %d digits ASCII.
     */
    public void adBannerClicked(BannerClickEvent event) {

        AdConfigCache.Banner banner = event.getBanner();

        // Construct the ad log URL from the banner properties
        String url = String.format(Locale.US, new StringBuilder(banner.getAdLogUrl())
                        .append("?clientId=%d")
                        .append("&userId=%d")
                        .append("&bannerId=%d")
                        .append("&bannerClientId=%d")
                        .append("&type=c")
                        .append("&pf=%s")
                        .append("&r=%d").toString()
                , banner.getClientId()
                , AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId()))
                , banner.getBannerId()
                , banner.getBannerClientId()
                , "m"
                , (new Random()).nextInt()
        );

        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));
        startActivity(viewIntent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.d("LFF", "ScrollState=" + scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // don't count at the bottom, just within view
        int startSlot = firstVisibleItem;
        // The visible range runs from firstVisibleItem up to, but not including, firstVisibleItem
        // + visibleItemCount; for example, 4 and 3 give slots 4, 5 and 6.
        int endSlot = visibleItemCount + firstVisibleItem;
        for (int viewSlot = startSlot; viewSlot < endSlot; viewSlot++) {
            int nViewType = liveFeedAdapter.getItemViewType(viewSlot);
            // view type 7 holds an ad banner
            if (nViewType == FeedItem.FEED_TYPE_ADVERT) {
                // This counts all banners within the view
                View view2 = liveFeedList.getAdapter().getView(viewSlot, null, liveFeedList);
                if (view2 != null) {
                    AdConfigCache.Banner banner = (AdConfigCache.Banner)view2.getTag();
                    if (banner != null) {
                        // Positions are the keys, not banner ids. So the same banner in two rows
                        // is counted twice, and a different banner later shown at an already
                        // counted position logs no new impression.
                        String itemPos = (new Integer(viewSlot)).toString();
                        if (!bannerViewsMap.containsKey(itemPos)) {
                            BannerImpression impression = new BannerImpression(banner, "m");

                            // The impression carries the same m platform marker that the click URL
                            // sends as pf.
                            AdImpressionLogger.getInstance(null).logImpression(impression);
                            // add item pos and count to map

                            bannerViewsMap.put(itemPos, new Integer(1));

                        }
                        else {
                            // count another view of this banner
                            incrementBannerViewCount(viewSlot);
                        }
                    }
                }
            }
        }
    }
    /**
     * This is called only after containsKey has found the position, so the get below never returns
     * null. Each onScroll callback with the banner on screen adds one, so a banner seen in 3
     * callbacks has count 3: 1 from the first sighting plus 2.
     */
    private void incrementBannerViewCount(int viewSlot) {
        // increase the stored view count for this position
        String itemPos = (new Integer(viewSlot)).toString();
        int bannerCount = bannerViewsMap.get(itemPos).intValue();
        bannerViewsMap.put(itemPos, new Integer(bannerCount + 1));

    }

    /**
     * Otto calls this when a FeedSettingsLoadedEvent is posted on a bus the fragment is registered
     * with, and the list is reloaded so the adapter receives the new settings.
     */
    @Subscribe
    public void feedSettingLoaded(FeedSettingsLoadedEvent feedSettingsLoadedEvent) {
        retrieveAllFUserFeedItems();
    }

}
