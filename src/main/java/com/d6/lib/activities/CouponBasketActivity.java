/*
 * Shows the coupon basket held in CouponCache as a list, with an optional ad banner above it, and
 * lets the user remove coupons or redeem the whole basket. onCreate builds the list and the ad
 * row, then loadBasket fills the adapter from the cache. Removals arrive as bus events while the
 * activity is resumed, and redeeming starts from the options menu. A successful redeem empties the
 * basket and opens CouponQRCodeActivity with the returned code. The busRegistered flag keeps
 * register and unregister calls paired across create, pause and resume.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.TokenResult;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.event.CouponRemoveClickedEvent;
import com.d6.lib.utils.D6Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponBasketActivity extends AppCompatActivity {

    /**
     * Adapter in basket mode; loadBasket replaces its whole list rather than editing rows in
     * place.
     */
    private RetailerCouponAdapter adapter;

    /**
     * Inflated ad row; it exists only when ads are enabled and is inserted at index 0 of the
     * list's parent, so it sits above the list.
     */
    private View customAdView;

    private ListView liveFeedList;

    /**
     * Tracks whether this instance is on the event bus, so the first onResume after onCreate does
     * not register twice and onPause never unregisters when not registered.
     */
    private boolean busRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here as well as in onResume; the flag makes the first onResume skip its own
        // registration.
        D6Util.getInstance().getEventBus().register(this);
        busRegistered = true;

        setContentView(R.layout.activity_coupon_basket);

        EmTracker emTracker = EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "RetailerFragment", "YOUR_EMTRACKER_APP_ID", false);
        emTracker.getTracker();

        liveFeedList = (ListView) findViewById(R.id.listView);

        adapter = new RetailerCouponAdapter((D6CommunicatorApplication)getApplication(), RetailerCouponAdapter.TYPE_COUPON_BASKET);

        liveFeedList.setAdapter(adapter);

        if (((D6CommunicatorApplication) getApplication()).getApplicationSettings().getAdsEnabled()) {

            Double adScaleFactor = 0.9;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            int screenWidthPixels = displaymetrics.widthPixels;

            // The list's parent must be a LinearLayout, because it is cast to one below to insert
            // the ad row at index 0.
            ViewGroup parent = (ViewGroup)findViewById(R.id.listView).getParent();

            customAdView = getLayoutInflater().inflate(R.layout.list_item_ad, parent, false);
            NetworkImageView adImage = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView animateAdImage = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // A null banner leaves the inflated row empty, but the row is still added to the
            // layout at the end of this block.
            AdConfigCache.Banner bannerItem = AdConfigCache.getInstance().getRandomBanner();
            if (bannerItem != null) {
                // Scales the banner to 90% of the screen width and keeps its aspect ratio. For
                // example, a 1080 px screen and a 600x100 banner give 1080/600*0.9 = 1.62, so the
                // view becomes 972x162 px.
                double scaleFactor = ((double)screenWidthPixels/(double)bannerItem.getWidth()) * adScaleFactor;
                int width;
                int height;
                // The branch is chosen by file name alone and is case-sensitive: a name ending in
                // ".gif" goes to the animated Fresco view, and any other name goes to the Volley
                // image view.
                if(bannerItem.getFileName().endsWith(".gif"))
                {
                    adImage.setVisibility(View.GONE);

                    Uri uri = Uri.parse(bannerItem.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    animateAdImage.setController(controller);

                    // set width & height
                    width = (int) ((double)bannerItem.getWidth()* scaleFactor);
                    height = (int) ((double)bannerItem.getHeight()* scaleFactor);

                    animateAdImage.getLayoutParams().width = width;
                    animateAdImage.getLayoutParams().height = height;

                    // Log Impressions
                    BannerImpression impression = new BannerImpression(bannerItem, "m");
                    // One impression with platform "m" is logged per onCreate, whichever branch
                    // runs.
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    // The banner is stored as the view's tag so the click listener can read it
                    // back.
                    animateAdImage.setTag(bannerItem);

                    animateAdImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) view.getTag();

                            // Log click
                            onBannerClicked(banner);
                        }
                    });

                    animateAdImage.setVisibility(View.VISIBLE);

                }else{
                    animateAdImage.setVisibility(View.GONE);
                    adImage.setImageUrl(bannerItem.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

                    // set width & height
                    width = (int) ((double)bannerItem.getWidth()* scaleFactor);
                    height = (int) ((double)bannerItem.getHeight()* scaleFactor);

                    adImage.getLayoutParams().width = width;
                    adImage.getLayoutParams().height = height;

                    LinearLayout layout = (LinearLayout)parent;
                    // The row is added here, then removed and re-added at the end of the block,
                    // which leaves a single copy at index 0.
                    layout.addView(customAdView,0);

                    // Log Impressions
                    BannerImpression impression = new BannerImpression(bannerItem, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);

                    customAdView.setTag(bannerItem);

                    adImage.setVisibility(View.VISIBLE);

                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner)view.getTag();

                            // Log click
                            onBannerClicked(banner);
                        }
                    });
                }
            }

            // Removes the copy added in the non-animated branch, because addView throws on a view
            // that already has a parent; the row is at index 0 since it was inserted there.
            if(customAdView != null) {
                if (customAdView.getParent() != null) {
                    LinearLayout layout = (LinearLayout) parent;
                    layout.removeViewAt(0);
                }
            }
            LinearLayout layout = (LinearLayout)parent;
            layout.addView(customAdView,0);
        }

        loadBasket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_couponbasket, menu);

        MenuItem redeem = menu.findItem(R.id.action_redeem);
        redeem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Log.i("COUPON", "Redeem");
                redeemBasket();
                return true;
            }
        });

        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        //close bus
        if(busRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //open bus
        if(!busRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            busRegistered = true;
        }
    }

    /**
     * Does nothing for a non-clickable banner. Otherwise it fills the log URL's query with the
     * client, user, banner and banner-client ids, type c, platform m and a fresh random r, then
     * opens the URL with an ACTION_VIEW intent.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        if(banner.getClickable()) {
            String clickUrl = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();

            // Locale.US keeps the %d digits ASCII whatever the device locale. The user id is
            // looked up with the client id narrowed to int and then boxed as a Long.
            String clickLink = String.format(Locale.US, clickUrl, banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());

            Intent viewIntent =
                    new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(clickLink));
            startActivity(viewIntent);
        }
    }

    /**
     * Replaces the adapter's list with the cache's current basket; it runs after creation, after
     * each removal and after a successful redeem.
     */
    private void loadBasket() {
        adapter.setCouponDisplayList(CouponCache.getInstance().getCouponBasket());
    }

    @Subscribe
    public void onCouponRemoveClickedEvent(CouponRemoveClickedEvent event) {
        Log.i("COUPON", "Coupon Remove link clicked: " + event.toString());
        CouponCache.getInstance().removeCouponFromBasket(event.getCoupon());
        loadBasket();
    }

    /**
     * Sends the id of every basket coupon, as a string, in one redeem request; an empty basket
     * sends an empty list. The call runs asynchronously, and its callbacks act on this activity.
     */
    private void redeemBasket() {
        List<String> coupons = new ArrayList<String>();
        for (CouponCampaign camp: CouponCache.getInstance().getCouponBasket()) {
            coupons.add(camp.getId().toString());
        }
        RedeemObject redeem = new RedeemObject(coupons, "COUPON");

        WiGroupClient client = ApiClientGenerator.createService(WiGroupClient.class, "YOUR_WIGROUP_USERNAME", "YOUR_WIGROUP_PASSWORD", null);
        Call<TokenResult> call = client.redeemAll(getUserRef(), redeem);
        call.enqueue(new Callback<TokenResult>() {
            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {
                Log.i("COUPON", "Success");

                // Only a non-null body whose response code equals "-1" counts as redeemed; any
                // other response ends here with just the log line above.
                if (response.body() != null && response.body().getResponseCode().equals("-1")) {
                    // Calls clear() on the list getCouponBasket returns and reloads the adapter,
                    // then passes the body's code to CouponQRCodeActivity in the "WICODE" extra.
                    CouponCache.getInstance().getCouponBasket().clear();
                    loadBasket();
                    String wiCode = response.body().getToken().getWiCode();
                    Intent intent = new Intent(getApplicationContext(), com.d6.lib.activities.CouponQRCodeActivity.class);
                    intent.putExtra("WICODE", wiCode);
                    startActivity(intent);
                }


            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                Log.i("COUPON", "Error");
                // Network or conversion failures show the throwable's message in a short toast.
                Toast.makeText(CouponBasketActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prefers the telephony device id, which needs the READ_PHONE_STATE permission, and falls back
     * to ANDROID_ID when that id is null or not permitted.
     */
    private String getUserRef() {
        TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (imei == null) {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }
}
