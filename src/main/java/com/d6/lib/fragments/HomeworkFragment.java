/*
 * Shows homework as expandable categories, keeps the list in step with the shared data cache, and
 * can place an advert banner above it. onCreateView builds the adapter and a child-click handler
 * that opens a detail screen. It also sets up a broadcast receiver whose content-loaded callback
 * reloads the list after one second, and, when ads are enabled, inserts a banner view at index 0
 * of the root layout. onStart reloads the list and registers the receiver for "DATA_INTENT" local
 * broadcasts, and onStop unregisters it, so updates arrive only while the fragment is started.
 * search narrows the list by title, and banner taps go through onBannerClicked, which opens a
 * click-log URL.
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

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.HomeworkResourceCategoriesAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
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

/**
 * Implements Searchable so the host can pass filter text to search, which replaces the adapter
 * contents.
 */
public class HomeworkFragment extends Fragment implements Searchable
{
    private final int MAX_LOAD_AMOUNT = 50;

    /**
     * Stays null unless ads are enabled, since it is inflated only inside that branch.
     */
    private View customAdView;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private ExpandableListView liveFeedList;
    /**
     * Shared by the child-click handler, retrieveHomework and search, which all read or replace
     * its homework list.
     */
    private HomeworkResourceCategoriesAdapter homeworkResourceCategoriesAdapter;
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        EmTracker tracker = EmTracker.getInstance(getContext(),"com.d6","school-communicator","HomeworkFragment","YOUR_TRACKER_APP_ID",false);
        tracker.getTracker();
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resource_homework, container, false);

        liveFeedList = (ExpandableListView) view.findViewById(R.id.list_feeds);


        // Casts the host to MainActivity for its pager adapter, so attaching this fragment to any
        // other activity throws ClassCastException here.
        homeworkResourceCategoriesAdapter = new HomeworkResourceCategoriesAdapter((D6CommunicatorApplication) getActivity().getApplication(), FeedItem.FEED_TYPE_HOMEWORK, ((MainActivity) getActivity()).getMainPagerAdapter());
        liveFeedList.setAdapter(homeworkResourceCategoriesAdapter);

        liveFeedList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id)
            {
                Intent i = new Intent(getActivity(), HomeworkActivity.class);
                // The child is cast to Homework because the adapter's data comes only from
                // setHomeworks calls with Homework lists.
                Homework homeworkFeedItem  = (Homework) homeworkResourceCategoriesAdapter.getChild(groupPosition, childPosition);
                // Putting the object in the intent requires Homework to be Serializable or
                // Parcelable, and the receiving activity reads it back under the "FEED_ITEM" key.
                i.putExtra("FEED_ITEM", homeworkFeedItem);
                startActivity(i);
                return false;
            }
        });


        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener()
        {
            @Override
            public void onContentLoaded()
            {
                // The reload runs 1000 ms later on the thread whose looper created this Handler;
                // by then the fragment may be detached, so the checks inside guard
                // retrieveHomework, which dereferences getActivity().
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //retrieve all the homework from the document cache
                        if (getActivity() != null && getActivity().getApplication() != null)
                        {
                            retrieveHomework();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onContentLoadFailed()
            {
                // Not required
            }
        });

        // load the custom ad into the ad unit if we are configured to show ads
        if (((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled())
        {
            // get the current screen width (used to size ads correctly)
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // Width in physical pixels; it is the basis for scaling whichever banner type is
            // shown.
            int screenWidth = metrics.widthPixels;

            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            final NetworkImageView img = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            final SimpleDraweeView gifImg = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);
            // A null banner leaves both images unconfigured, but the ad layout is still added to
            // the top of the view.
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();

            // check if it is a GIF.  If not, use the NetworkImageView
            if(banner != null)
            {
                // scale the banner to 90% of the screen width
                Double widthRatio = (double) screenWidth / (double) banner.getWidth();
                // Example: on a 1080-pixel screen a 600-wide banner gives 1080 / 600 = 1.8, times
                // 0.90 = 1.62, so a 600x100 banner is shown at 972x162 and keeps its aspect ratio.
                widthRatio = widthRatio * 0.90;
                String fileName = banner.getFileName();

                // The choice rests only on a case-sensitive suffix check, so a name ending in
                // ".GIF" takes the static-image path.
                if (fileName.endsWith(".gif"))
                {
                    img.setVisibility(View.GONE);

                    Uri uri = Uri.parse(banner.getAdUrl());
                    // Auto-play is enabled so an animated GIF starts as soon as it loads, without
                    // a separate start call.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    gifImg.setController(controller);

                    // The int cast truncates, so sizes round down to whole pixels.
                    gifImg.getLayoutParams().width = (int) (banner.getWidth() * widthRatio);
                    gifImg.getLayoutParams().height = (int) (banner.getHeight() * widthRatio);
                    // One impression is logged each time the view is created, using the same "m"
                    // value that the click URL sends as pf.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // The banner travels as the view's tag, so the listener reads it from the
                    // clicked view instead of capturing the local variable.
                    gifImg.setTag(banner);

                    // we need an onClick method to open the web page
                    gifImg.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(banner);

                        }
                    });
                    gifImg.setVisibility(View.VISIBLE);
                }
                else
                {
                    gifImg.setVisibility(View.GONE);
                    ImageLoader imageLoader = ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader();
                    img.setImageUrl(banner.getAdUrl(), imageLoader);
                    img.getLayoutParams().width = (int) (banner.getWidth() * widthRatio);
                    img.getLayoutParams().height = (int) (banner.getHeight() * widthRatio);
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // Here the tag and listener sit on the whole ad layout rather than on the
                    // image, so a tap anywhere in the row counts as a click.
                    customAdView.setTag(banner);
                    img.setVisibility(View.VISIBLE);

                    // we need an onClick method to open the web page
                    customAdView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(banner);

                        }
                    });
                }
            }

            // place the ad view at the top of the layout
            if (customAdView != null && customAdView.getParent() != null)
            {
                ((LinearLayout) view).removeViewAt(0);
            }
            ((LinearLayout) view).addView(customAdView, 0);

        }

        return view;
    }

    // hyperlink to the advert url
    private void onBannerClicked(AdConfigCache.Banner banner)
    {
        // A banner that is not clickable ignores taps entirely, and no URL is built.
        if (banner.getClickable())
        {
            String pf = "m";

            // build the click-log url
            String url = new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").append("&r=%d").toString();
            // The template placeholders are filled in order: client id, the user id stored for
            // that client, banner id, banner client id, pf, and a random int as r, which makes
            // each click URL differ. Locale.US keeps the digits in ASCII whatever the device
            // locale is.
            String messageUrl = String.format(Locale.US, url, banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), banner.getBannerId(), banner.getBannerClientId(), pf, (new Random()).nextInt());

            //finally launch the app via the intent and send them off to the browser
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(messageUrl));
            // Hands the URL to whichever app handles ACTION_VIEW for it, normally a browser.
            startActivity(intent);

        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads on every start, so returning from the detail screen shows the cache's current
        // contents even if no broadcast arrived while stopped.
        retrieveHomework();


        // Paired with the unregister call in onStop; registering again without it would leave
        // duplicate registrations delivering the same broadcast.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));

    }


    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataServiceBroadcastReceiver);
    }


    public void retrieveHomework()
    {
        D6CommunicatorApplication app = (D6CommunicatorApplication) getActivity().getApplication();
        // Replaces the adapter's whole list with the cache's full homework list, which discards
        // any search filter in effect.
        homeworkResourceCategoriesAdapter.setHomeworks(DataCache.getInstance(app).getHomeworkFeedItems());
    }

    @Override
    public void search(String filter)
    {
        if (filter != null && !filter.isEmpty())
        {
            // Both sides are upper-cased in the default locale for a case-insensitive match, so
            // "math" becomes "MATH" and matches the title "Maths Test" upper-cased to "MATHS
            // TEST".
            filter = filter.toUpperCase();
            final ArrayList<Homework> allHomework = DataCache.getInstance(((D6CommunicatorApplication) getActivity().getApplication())).getHomeworkFeedItems();
            final ArrayList<Homework> retrievedHomeworks = new ArrayList<>();

            //add those that match the filter entry
            for (Homework homework : allHomework)
            {
                // The language choice selects which title version is compared; it is read from
                // preferences on every iteration.
                int languageChoice = SharedPreferencesManager.getInstance(getActivity()).getLanguageChoice();
                String defaultTitle = homework.getDefaultTitle(languageChoice);
                defaultTitle = defaultTitle.toUpperCase();
                if (defaultTitle.contains(filter))
                {
                    retrievedHomeworks.add(homework);
                }

            }

            // An empty result still replaces the list, so a search with no match shows no
            // homework.
            homeworkResourceCategoriesAdapter.setHomeworks(retrievedHomeworks);

            // Shown on every non-empty search, even when nothing matched.
            Toast.makeText(getActivity(), "Please expand the categories to find results! ", Toast.LENGTH_LONG).show();
        } else
        {
            // A null or empty filter restores the full list from the cache.
            retrieveHomework();
        }
    }

}
