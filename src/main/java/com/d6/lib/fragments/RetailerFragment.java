/*
 * Lists coupon retailers fetched from a remote API, with an optional banner ad at the top built
 * the same way as in the resource screen. Each onStart sends a new asynchronous Retrofit request,
 * and its result comes back to this fragment, which is the Callback. A success replaces the list
 * adapter, and onStop cancels the pending call. Tapping a retailer opens CouponListActivity with
 * that retailer's id.
 */
package com.d6.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.CouponListActivity;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.coupons.model.Retailers;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetailerFragment extends Fragment implements Callback<Retailers> {
    private DaoSession daoSession;

    private RetailerCouponAdapter adapter;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private View customAdView;
    private ListView liveFeedList;
    private Call<Retailers> retailersCall;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtains this screen's tracker without keeping the returned object.
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "RetailerFragment", "YOUR_TRACKER_APP_ID",false).getTracker();
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        View v = inflater.inflate(R.layout.fragment_retailer_list, container, false);
        liveFeedList = (ListView) v.findViewById(R.id.listView);

        // Until a first successful response sets the adapter, the list has no rows, so this
        // listener cannot fire while the adapter is null.
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent i = new Intent(getActivity(), CouponListActivity.class);

                Retailer retailer = (Retailer) adapter.getItem(position);

                // Only the retailer's id is passed, under the Retailer.RETAILER_ID key.
                i.putExtra(Retailer.RETAILER_ID, retailer.getId());
                startActivity(i);
            }
        });


        // Ads are built only when the application settings enable them.
        if (((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;

            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            NetworkImageView networkImageView = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView gifView = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);
            // A null banner still leaves the empty ad layout inserted at the top of the screen.
            final AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();

            if (banner != null) {
                // The banner is scaled to 90% of the screen width with its aspect ratio kept: on a
                // 720 px screen a 320 × 50 banner gives factor 720 / 320 × 0.9 = 2.025, so 648 ×
                // 101 px after the int casts truncate.
                double factor = ((double) deviceWidth / (double) banner.getWidth()) * 0.9d;
                // GIF files load through Fresco with animation autoplay and only the GIF view is
                // clickable; other files load through Volley, and the whole ad view is clickable.
                if (banner.getFileName().endsWith(".gif")) {
                    networkImageView.setVisibility(View.GONE);
                    Uri gifUri = Uri.parse(banner.getAdUrl());

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(gifUri)
                            .setAutoPlayAnimations(true)
                            .build();
                    gifView.setController(controller);

                    gifView.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    gifView.getLayoutParams().height = (int) (banner.getHeight() * factor);

                    // Logs one impression per view creation with a banner, with the tag "m" also
                    // sent as pf when clicked.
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

                    networkImageView.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                    networkImageView.getLayoutParams().width = (int) (banner.getWidth() * factor);
                    networkImageView.getLayoutParams().height = (int) (banner.getHeight() * factor);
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
            // Removing index 0 and adding again keeps one ad view at the top whether or not it was
            // attached above.
            if (customAdView != null && customAdView.getParent() != null) {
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
            // The logging URL carries the banner's ids, the user id for its client, type c,
            // platform m and a random r, formatted in Locale.US so numbers use ASCII digits;
            // non-clickable banners are ignored.
            String clickUrl = String.format(Locale.US, new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").append("&r=%d").toString(), banner.getClientId(), AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())), banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
            Intent adIntent = new Intent();
            adIntent.setAction(Intent.ACTION_VIEW);
            adIntent.setData(Uri.parse(clickUrl));
            // If no activity handles ACTION_VIEW for this URL, startActivity throws
            // ActivityNotFoundException.
            startActivity(adIntent);
        }
    }

    /**
     * Retailers are requested again every time the fragment starts, and nothing is kept between
     * starts. A request still running when the fragment stops is cancelled.
     */
    public void onStart() {
        super.onStart();
        loadRetailers();
    }

    public void onStop() {
        super.onStop();
        // onStart always runs loadRetailers first, so retailersCall is non-null when this runs.
        retailersCall.cancel();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Create the Retrofit call for getting the Retailers.
     */
    public void loadRetailers() {

        // The request is asynchronous. Its result arrives in onResponse or onFailure on this
        // fragment; a cancelled one arrives as a failure.
        retailersCall = ApiClientGenerator.createService(WiGroupClient.class, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", null)
                .getAllRetailers();
        // Each start replaces the field with a new call, so onStop cancels only the latest one.
        retailersCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<Retailers> call, Response<Retailers> response) {

        // A body whose response code is the string "-1" counts as success; any other code, or a
        // response with no body, falls to the else branch.
        if (response.body() != null && response.body().getResponseCode().equals("-1")) {

            List<Retailer> retailers = response.body().getRetailers();
            // A new adapter is built and set for every successful response, replacing the previous
            // one; getActivity() must still be non-null when the callback arrives.
            adapter = new RetailerCouponAdapter((D6CommunicatorApplication) getActivity().getApplication(), RetailerCouponAdapter.TYPE_RETALER);
            adapter.setRetailerDisplayList(retailers);
            liveFeedList.setAdapter(adapter);
        } else {
            // An error body is logged under the "COUPONS" tag, and an IOException while reading it
            // is only printed. A non-"-1" code with no error body is ignored, and the list keeps
            // its old adapter.
            if (response.errorBody() != null) {
                try {
                    Log.e("COUPONS", response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(Call<Retailers> call, Throwable t) {
        // Network or parsing failures show the exception message briefly, and the list stays as it
        // was. A request cancelled when the fragment stopped shows nothing.
        if (!call.isCanceled()) {
            Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
