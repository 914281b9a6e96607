/*
 * Shows a list of contact feed items with an optional ad banner above it, and implements
 * Searchable to filter that list. onCreateView wires the adapter, a click handler that opens
 * ContactActivity for contact rows, a broadcast receiver whose content callback reloads the list
 * from DataCache one second later, and, when ads are enabled, a banner scaled to the screen whose
 * impression is logged on creation and whose clicks open a logging URL. onStart loads the list and
 * registers the receiver for "DATA_INTENT" broadcasts and onStop unregisters it, so broadcasts
 * arrive only between the two. search queries contacts through the DAO session and swaps the
 * adapter's list for the matching feed items, or restores the full list when the query is null or
 * empty.
 */
package com.d6.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.adapters.LiveFeedAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.dao.query.Query;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ContactFragment extends Fragment implements Searchable {

    /**
     * Row cap for a search, written into the SQL as its LIMIT.
     */
    private final int MAX_LOAD_AMOUNT = 50;
    private LiveFeedAdapter liveFeedAdapter;
    private DaoSession daoSession;
    private ListView liveFeedList;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * Stays null when ads are disabled.
     */
    private View customAdView;
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "ContactFragment", "00000000-0000-0000-0000-000000000000", false).getTracker();
        // The application's DAO session, used by search to query contacts and feed items.
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        View contactsView = inflater.inflate(R.layout.fragment_contacts, container, false);
        liveFeedList = (ListView) contactsView.findViewById(R.id.list_feeds);
        liveFeedAdapter = new LiveFeedAdapter(getActivity().getApplication(), false);
        liveFeedList.setAdapter(liveFeedAdapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only contact rows open the contact screen
                if (liveFeedAdapter.getItemViewType(position) == FeedItem.FEED_TYPE_CONTACT) {
                    // The cast relies on the adapter returning a FeedItem for rows of the contact
                    // view type.
                    FeedItem contact = (FeedItem) liveFeedAdapter.getItem(position);
                    onContactClick(contact);
                }
            }
        });

        // Only created and given its listener here; registration is done in onStart.
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                // LocalBroadcastManager delivers on the main thread, so this Handler and the
                // delayed reload run on the main thread, 1000 ms after the broadcast. The fragment
                // may have lost its activity by then, and the reload needs it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            retrieveAllFUserFeedItems();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed() {

            }
        });


        // The whole ad block runs only when the application settings enable ads; otherwise the
        // layout gets no ad view.
        if (((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled()) {

            // get width of device screen
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Screen width in pixels, used below to scale the banner.
            int screenWidth = dm.widthPixels;

            // Inflated without attaching; it is inserted at index 0 further down even when no
            // banner is returned, in which case no image is set on it.
            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);

            NetworkImageView imgAd = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView imgAdGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // get one random banner to show
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();

            if (banner != null) {

                double shrink = 0.9d;
                // Scales the banner to 90% of the screen width while keeping its aspect ratio,
                // e.g. a 1080 px screen and a 600 x 100 banner give factor 1.62 and a 972 x 162
                // view.
                double factor = ((double) screenWidth / (double) banner.getWidth()) * shrink;

                // GIFs go to the Fresco view with auto-playing animation, other files to the
                // Volley NetworkImageView; exactly one of the two ends up visible.
                if (banner.getFileName().endsWith(".gif")) { // show GIFs

                    imgAd.setVisibility(View.GONE);       // hide NetworkImageView
                    Uri uri = Uri.parse(banner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * factor);

                    // The impression is logged when the view is built; the same "m" code is sent
                    // as pf in the click URL.
                    BannerImpression impression = new BannerImpression(banner, "m"); // log banner impression
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // The banner rides on the view's tag and is read back in onClick, so the
                    // handler always uses the banner bound to that view; for GIFs only the GIF
                    // view is clickable.
                    imgAdGif.setTag(banner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });

                    imgAdGif.setVisibility(View.VISIBLE); // show GIF


                } else {  // show all other pictures except GIFs

                    imgAdGif.setVisibility(View.GONE);    // hide GIF view
                    imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                    // set the correct width / height according to the original size ratio
                    imgAd.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    imgAd.getLayoutParams().height = (int) (banner.getHeight() * factor);

                    BannerImpression impression = new BannerImpression(banner, "m"); // log banner impression
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // For non-GIF banners the tag and click handler sit on the whole ad view
                    // rather than on the image.
                    customAdView.setTag(banner);
                    imgAd.setVisibility(View.VISIBLE); // show imgAd
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });


                }
            }

            // put the ad view at the top of the layout
            if (customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) contactsView).removeViewAt(0);
            }
            ((LinearLayout) contactsView).addView(customAdView, 0);
        }

        return contactsView;
    }

    private void onBannerClicked(AdConfigCache.Banner banner) {

        // Clicks on banners that are not clickable are ignored completely.
        if (banner.getClickable()) { // log detail click
            String logUrl = banner.getAdLogUrl();
            // Every %d needs an integral argument or String.format throws; the result looks like
            // logUrl?clientId=3&userId=...&type=c&pf=m&r=..., with r a random int.
            String fullLogUrl = new StringBuilder(logUrl)
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")    // for click events
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();

            // Locale.US keeps the formatted numbers in ASCII digits whatever the device locale.
            String url = String.format(Locale.US, fullLogUrl,
                    banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());


            Intent openURL = new Intent();

            openURL.setAction(Intent.ACTION_VIEW);

            openURL.setData(Uri.parse(url));

            // Opens the URL in whichever app handles ACTION_VIEW for it; startActivity throws if
            // none can.
            startActivity(openURL);
        }

    }

    public void retrieveAllFUserFeedItems() {
        // Needs an attached activity; onContentLoaded checks for one, while onStart and search run
        // while attached.
        DataCache dataCache = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication());
        ArrayList<FeedItem> contactItems = dataCache.getContactFeedItems();
        // Replaces whatever the adapter shows, including search results, so a content broadcast
        // during a search resets the list.
        liveFeedAdapter.setFeedItemList(contactItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is filled before the receiver is registered, and each later content broadcast
        // reloads it.
        retrieveAllFUserFeedItems();
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; a reload already posted may still run
        // afterwards, which is why it checks for the activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    @Override
    public void search(String query) {
        if (query != null && !query.isEmpty()) {
            // find matching contacts and load their feed items
            ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
            ArrayList<Long> contactIdList = new ArrayList<>();
            // Doubling single quotes keeps the text inside the SQL literal, e.g. O'Neil becomes
            // '%O''Neil%'; % and _ typed by the user still act as LIKE wildcards.
            String subQuery = "'%" + query.replace("'", "''") + "%'";

            Query<Contact> contactQuery;
            // When getSelectedFeedId returns -1 the first %s is empty and all contacts are
            // searched; otherwise e.g. feed 12 yields "WHERE FEED_ITEM.USER_FEED_ID = 12 AND
            // (TITLE LIKE ...".
            if (sharedPreferencesManager.getSelectedFeedId() == -1) {
                String rawQuery = String.format(Locale.US, "LEFT OUTER JOIN FEED_ITEM ON FEED_ITEM.IDENTIFIER = T.IDENTIFIER WHERE %s (TITLE LIKE %s OR DETAILS LIKE %s OR PHONE LIKE %s OR EMAIL LIKE %s ) ORDER BY FEED_ITEM.DATE DESC LIMIT %d", "", subQuery, subQuery, subQuery, subQuery, MAX_LOAD_AMOUNT);
                // queryRawCreate appends this text to the Contact DAO's own select, whose table
                // alias is T; feed items are joined by the same IDENTIFIER, newest first, at most
                // 50 rows.
                contactQuery = daoSession.getContactDao().queryRawCreate(rawQuery);
            } else {
                String rawQuery = String.format(Locale.US, "LEFT OUTER JOIN FEED_ITEM ON FEED_ITEM.IDENTIFIER = T.IDENTIFIER WHERE %s (TITLE LIKE %s OR DETAILS LIKE %s OR PHONE LIKE %s OR EMAIL LIKE %s ) ORDER BY FEED_ITEM.DATE DESC LIMIT %d", "FEED_ITEM.USER_FEED_ID = " + sharedPreferencesManager.getSelectedFeedId() + " AND ", subQuery, subQuery, subQuery, subQuery, MAX_LOAD_AMOUNT);
                contactQuery = daoSession.getContactDao().queryRawCreate(rawQuery);
            }
            // Each matching contact's identifier is used to load the feed item with that same
            // identifier; contacts without one are dropped and the query's order is kept.
            for (Contact contact : new ArrayList<Contact>(contactQuery.list())) {
                contactIdList.add(contact.getIdentifier());
            }
            for (Long identifier : contactIdList) {
                FeedItem feedItem = daoSession.getFeedItemDao().load(identifier);
                if (feedItem != null) {
                    feedItems.add(feedItem);
                }
            }
            liveFeedAdapter.setFeedItemList(feedItems);
        } else {
            // A null or empty query restores the full contact list from DataCache.
            retrieveAllFUserFeedItems();
        }
    }

    private void onContactClick(FeedItem feedItem) {
        // The item is flagged read before being put in the intent, so ContactActivity receives it
        // already marked read.
        feedItem.setRead(true);
        Intent intent = new Intent(getActivity().getApplicationContext(), ContactActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);
        startActivity(intent);
    }
}
