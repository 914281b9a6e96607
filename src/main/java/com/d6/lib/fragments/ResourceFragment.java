/*
 * Shows the resource feed as an expandable list of categories, with an optional banner ad pinned
 * above it. onCreateView builds the adapter, the click handling and the ad view. onStart fills the
 * list from DataCache and registers a local receiver for "DATA_INTENT", which onStop unregisters,
 * so reload broadcasts are only received while the fragment is started. search filters the same
 * cached list by title, and retrieveResources restores the full list. The host must be a
 * MainActivity whose application is a D6CommunicatorApplication, since both are cast without
 * checks.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.adapters.HomeworkResourceCategoriesAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Resource;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ResourceFragment extends Fragment implements Searchable {
    private DaoSession daoSession;
    private HomeworkResourceCategoriesAdapter homeworkResourceCategoriesAdapter;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private View customAdView;
    private ExpandableListView liveFeedList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains the tracker for this screen; the returned object is not kept in a field.
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "ResourceFragment", "YOUR_TRACKER_APP_ID",false).getTracker();
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        View v = inflater.inflate(R.layout.fragment_resource_homework, container, false);
        liveFeedList = (ExpandableListView) v.findViewById(R.id.list_feeds);

        // The adapter is built once per view and shared by the click listener, retrieveResources
        // and search; the MainActivity cast means hosting this fragment in any other activity
        // throws ClassCastException.
        homeworkResourceCategoriesAdapter = new HomeworkResourceCategoriesAdapter((D6CommunicatorApplication) getActivity().getApplication(),
                FeedItem.FEED_TYPE_RESOURCE, ((MainActivity) getActivity()).getMainPagerAdapter());
        liveFeedList.setAdapter(homeworkResourceCategoriesAdapter);

        liveFeedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition,
                                        long id) {
                // Opens the tapped resource in ResourceActivity, passing the adapter's child
                // object under the "FEED_ITEM" key; returning false leaves the click unconsumed.
                Intent i = new Intent(getActivity(), ResourceActivity.class);
                i.putExtra("FEED_ITEM", (Resource) homeworkResourceCategoriesAdapter.getChild(groupPosition, childPosition));
                startActivity(i);
                return false;
            }
        });

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            public void onContentLoaded() {
                // LocalBroadcastManager delivers on the main thread, so this handler posts back to
                // it. The reload runs one second later, by which time the fragment may have been
                // detached, hence the activity check.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        if(getActivity()!=null&&getActivity().getApplication() !=null)
                        {
                            retrieveResources();
                        }

                    }
                }, 1000L);
            }

            public void onContentLoadFailed() {
            }
        });


        // The ad block runs only when the application settings enable ads; otherwise the layout
        // holds just the list.
        if (((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) (getActivity().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;

            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            NetworkImageView networkImageView = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView gifView = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);
            // A null banner skips all image setup, yet the inflated, empty ad layout is still
            // inserted at the top below.
            final AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();

            if (banner != null) {
                // Scales the banner so its width is 90% of the screen while keeping its aspect
                // ratio: for a 1000 px wide screen and a 500 × 100 banner, factor is 1000 / 500 ×
                // 0.9 = 1.8, giving 900 × 180 px.
                double factor = (((double) deviceWidth) / ((double) banner.getWidth())) * 0.9d;
                // The file name picks the loader: GIFs go through Fresco with autoplay, anything
                // else through Volley's NetworkImageView, and the unused view is hidden.
                if (banner.getFileName().endsWith(".gif")) {
                    networkImageView.setVisibility(View.GONE);
                    Uri gifUri = Uri.parse(banner.getAdUrl());

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(gifUri)
                            .setAutoPlayAnimations(true)
                            .build();
                    gifView.setController(controller);

                    gifView.getLayoutParams().width = (int) (((double) banner.getWidth()) * factor);
                    gifView.getLayoutParams().height = (int) (((double) banner.getHeight()) * factor);

                    // One impression is logged each time the view is created with a banner, tagged
                    // "m", the same value later sent as pf on a click.
                    BannerImpression bannerImpression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bannerImpression);
                    gifView.setTag(banner);
                    gifView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            AdConfigCache.Banner clickedBanner = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(clickedBanner);
                        }
                    });
                    gifView.setVisibility(View.VISIBLE);
                } else {
                    gifView.setVisibility(View.GONE);

                    // In this branch the whole ad view, not just the image, takes the click, and
                    // it is attached to the layout at index 0 before the check below.
                    networkImageView.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                    networkImageView.getLayoutParams().width = (int) (((double) banner.getWidth()) * factor);
                    networkImageView.getLayoutParams().height = (int) (((double) banner.getHeight()) * factor);
                    ((LinearLayout) v).addView(customAdView, 0);
                    BannerImpression bannerImpression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bannerImpression);

                    customAdView.setTag(banner);
                    networkImageView.setVisibility(View.VISIBLE);
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            AdConfigCache.Banner clickedBanner = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(clickedBanner);
                        }
                    });
                }
            }
            // If the ad view already has a parent it was inserted at index 0 above, so that child
            // is removed and added again; either way exactly one ad view ends up at the top.
            if (!(customAdView == null || customAdView.getParent() == null)) {
                ((LinearLayout) v).removeViewAt(0);
            }


            ((LinearLayout) v).addView(customAdView, 0);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onBannerClicked(AdConfigCache.Banner banner) {
        if (banner.getClickable()) {
            // Builds the click-logging URL from the banner's log URL with client, user, banner and
            // banner-client ids, type c, platform m and a random integer r. Locale.US keeps the
            // digits ASCII whatever the device language. Non-clickable banners do nothing.
            String clickUrl = String.format(Locale.US, new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").append("&r=%d").toString(), banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
            Intent adIntent = new Intent();
            adIntent.setAction(Intent.ACTION_VIEW);
            adIntent.setData(Uri.parse(clickUrl));
            startActivity(adIntent);
        }
    }

    public void onStart() {
        super.onStart();
        // The list is refreshed from the cache before the receiver is registered, so each start
        // shows the current cached data even if no broadcast follows.
        retrieveResources();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver,
                new IntentFilter("DATA_INTENT"));
    }

    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }

    public void retrieveResources() {
        // Replaces the adapter's whole list with the cached resource feed items; the fragment must
        // be attached, as getActivity() is dereferenced.
        homeworkResourceCategoriesAdapter.setResources(DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getResourceFeedItems());
    }

    @Override
    public void search(String query) {
        // A null or empty query restores the full list. Otherwise titles in the user's chosen
        // language are matched case-insensitively as substrings: "math" becomes "MATH" and matches
        // a title "Maths Worksheets".
        if (query == null || query.isEmpty()) {
            retrieveResources();
        } else {
            query = query.toUpperCase();
            ArrayList<Resource> allResources = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication()).getResourceFeedItems();
            ArrayList<Resource> resources = new ArrayList<Resource>();
            for (Resource resource : allResources) {
                if (resource.getDefaultTitle(SharedPreferencesManager.getInstance(getActivity()).getLanguageChoice()).toUpperCase().contains(query)) {
                    resources.add(resource);
                }
            }
            // Only the adapter's data changes; this method never modifies the cached list, so
            // retrieveResources can bring everything back.
            homeworkResourceCategoriesAdapter.setResources(resources);

            // Matches appear inside the category groups, so a long toast asks the user to expand
            // them; it shows on every non-empty search, even when nothing matched.
            Toast.makeText(getActivity(), "Please expand the categories to find results! ",
           Toast.LENGTH_LONG).show();

        }
    }
}
