/*
 * Shows one retailer's coupons in a list, with a basket summary bar and, when ads are enabled in
 * the application settings, a banner above the list. onCreate wires the views, fills the basket
 * labels from the shared CouponCache and starts the coupon request, whose onResponse hands the
 * campaigns to the adapter. Loading needs READ_PHONE_STATE because the device id is sent as the
 * user reference. Without that permission, the permission is requested instead, and once it is
 * granted the activity restarts itself to load again. Coupon clicks and add-to-basket clicks also
 * arrive as event bus events while the activity is registered, from onCreate or onResume until
 * onPause.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.Coupons;
import com.d6.lib.coupons.model.RedeemObject;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.coupons.model.TokenResult;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.coupons.model.api.wigroup.WiGroupClient;
import com.d6.lib.coupons.ui.RetailerCouponAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.CouponAddClickedEvent;
import com.d6.lib.event.CouponClickedEvent;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.utils.D6Util;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import em.app.tracker.EmTracker;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the Retrofit callback for the coupon list request, so onResponse and
 * onFailure below serve only loadCouponsForRetailer; the redeem call in redeemAll has its own
 * anonymous callback.
 */
public class CouponListActivity extends AppCompatActivity implements Callback<Coupons> {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the answer to this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    private TextView itemsValueLabel;
    private TextView basketSavingsValue;
    private Button showBasketBtn;
    private View customAdView;

    private ListView liveFeedList;

    private DaoSession daoSession;

    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    /**
     * Read once in onCreate; it stays -1 when the intent carries no retailer id, and is then sent
     * to the coupon request as "-1".
     */
    private int retailerId;

    private RetailerCouponAdapter adapter;

    /**
     * Tracks whether this activity is registered on the event bus, so each unregister in onPause
     * pairs with one register from onCreate or onResume.
     */
    private boolean busRegistered = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        D6Util.getInstance().getEventBus().register(this);
        busRegistered = true;

        setContentView(R.layout.activity_coupons_list);
        EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "RetailerFragment", "YOUR_EMTRACKER_APP_ID", false).getTracker();

        liveFeedList = (ListView) findViewById(R.id.listView);
        itemsValueLabel = (TextView) findViewById(R.id.itemsValueLabel);
        basketSavingsValue = (TextView) findViewById(R.id.savingsValueLabel);
        showBasketBtn = (Button) findViewById(R.id.showBasketBtn);
        showBasketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMyBasket();
            }
        });

        // Must run after the three basket views above are found, since it writes to them; the
        // counts come from the shared CouponCache, which may already hold coupons added earlier.
        updateBasket();

        retailerId = getIntent().getIntExtra(Retailer.RETAILER_ID, -1);

        // Getting the application settings
        Settings applicationSettings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // The adapter starts empty and is filled only when the coupon response arrives in
        // onResponse.
        adapter = new RetailerCouponAdapter((D6CommunicatorApplication) getApplication(), RetailerCouponAdapter.TYPE_COUPON);
        liveFeedList.setAdapter(adapter);

        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a row takes the same path as a CouponClickedEvent from the bus:
                // onCouponClicked opens the detail screen.
                onCouponClicked((CouponCampaign) adapter.getItem(position));
            }
        });

        // The banner is inflated against the list's parent without attaching, and is later
        // inserted at index 0 so it sits above the list; the parent is cast to LinearLayout, so
        // the layout must keep the list inside one.
        if (applicationSettings.getAdsEnabled()) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            ViewGroup parent = (ViewGroup) findViewById(R.id.listView).getParent();
            customAdView = getLayoutInflater().inflate(R.layout.list_item_ad, parent, false);

            NetworkImageView imgAd = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView imgAdGif = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);

            // When no banner is returned, no image is set up, but the inflated, empty ad view is
            // still inserted above the list below.
            AdConfigCache.Banner bannerToDisplay = AdConfigCache.getInstance().getRandomBanner();

            if (bannerToDisplay != null) {

                // Scales the banner to 90% of the screen width, keeping its proportions: a 1080 px
                // screen and a 600x100 banner give 1080/600 = 1.8, times 0.9 = 1.62, so the image
                // is sized 972x162 after the int casts.
                double aspectRatio = (double) width / bannerToDisplay.getWidth();
                aspectRatio *= 0.9;

                // Animated GIF banners are shown through a Fresco drawee that auto-plays; any
                // other file name goes to the Volley NetworkImageView using the application's
                // shared ImageLoader.
                if (bannerToDisplay.getFileName().endsWith(".gif")) {
                    // If GIF image

                    imgAd.setVisibility(View.GONE);

                    Uri uri = Uri.parse(bannerToDisplay.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (bannerToDisplay.getWidth() * aspectRatio);
                    imgAdGif.getLayoutParams().height = (int) (bannerToDisplay.getHeight() * aspectRatio);

                    // The impression is logged as soon as the banner is set up, before and
                    // regardless of any click; "m" is the same value sent as pf in the click URL.
                    BannerImpression bannerImpression = new BannerImpression(bannerToDisplay, "m");
                    AdImpressionLogger aLog = AdImpressionLogger.getInstance(null);
                    aLog.logImpression(bannerImpression);

                    // The banner is stored as the view's tag so the click handler can read it back
                    // from the clicked view.
                    imgAdGif.setTag(bannerToDisplay);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });

                    imgAdGif.setVisibility(View.VISIBLE);

                } else {
                    // if static image

                    imgAdGif.setVisibility(View.GONE);

                    imgAd.setImageUrl(bannerToDisplay.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (bannerToDisplay.getWidth() * aspectRatio);
                    imgAd.getLayoutParams().height = (int) (bannerToDisplay.getHeight() * aspectRatio);

                    ((LinearLayout) parent).addView(customAdView, 0);

                    BannerImpression bannerImpression = new BannerImpression(bannerToDisplay, "m");
                    AdImpressionLogger aLog = AdImpressionLogger.getInstance(null);
                    aLog.logImpression(bannerImpression);

                    customAdView.setTag(bannerToDisplay);

                    imgAd.setVisibility(View.VISIBLE);

                    // In this branch the whole ad view is clickable, while in the GIF branch only
                    // the animated image is.
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                }

            }

            // If the static branch already inserted the ad view, the view at index 0 is removed
            // before it is inserted again, so both branches end with exactly one ad view at the
            // top of the parent.
            if (customAdView != null) {
                if (customAdView.getParent() != null) {
                    ((LinearLayout) parent).removeViewAt(0);
                }
            }

            ((LinearLayout) parent).addView(customAdView, 0);

        }

        // load remote items
        loadCouponsForRetailer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_coupons, menu);
        // The redeem-all menu item sends every basket coupon for redemption at once through
        // redeemAll.
        menu.findItem(R.id.action_redeem_all).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.i("COUPON", "Redeem all");
                redeemAll();
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering only when registered keeps the register and unregister calls paired across
        // repeated pause and resume cycles.
        if (busRegistered) {
            D6Util.getInstance().getEventBus().unregister(this);
            busRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers after onPause; onCreate has already registered, so the first resume after
        // creation skips this.
        if (!busRegistered) {
            D6Util.getInstance().getEventBus().register(this);
            busRegistered = true;
        }
        // The basket may have changed on the basket screen.
        updateBasket();
    }

    /**
     * Packs the campaign fields the detail screen gets into one map under "couponDetail"; every
     * value must be serializable for the extra to survive the intent.
     */
    private void onCouponClicked(CouponCampaign couponCampaign) {
        Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
        Map<String, Object> couponDetail = new HashMap<String, Object>();
        couponDetail.put("id", couponCampaign.getId());
        couponDetail.put("tandc", couponCampaign.getTermsAndConditions());
        couponDetail.put("validity", couponCampaign.getIssueToDate());
        couponDetail.put("logo", couponCampaign.getImageUrl());
        couponDetail.put("value", couponCampaign.getMaxRedemptionRuleAmount());
        couponDetail.put("name", couponCampaign.getName());
        // The cast selects the Serializable overload of putExtra, since Map itself is not declared
        // Serializable.
        intent.putExtra("couponDetail", (Serializable) couponDetail);
        startActivity(intent);

    }

    private void onBannerClicked(AdConfigCache.Banner banner) {

        // A banner that is not clickable ignores the tap completely, so no click URL is opened.
        if (banner.getClickable()) {

            // Builds a format pattern on the banner's log URL: with clientId 5, userId 9, bannerId
            // 12 and bannerClientId 3 it formats to
            // "<logUrl>?clientId=5&userId=9&bannerId=12&bannerClientId=3&type=c&pf=m&r=<random
            // int>".
            String finalUrlPattern = (new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").append("&r=%d")).toString();
            // Locale.US keeps the digits ASCII whatever the device locale; r is a fresh random int
            // on each click, and it may be negative.
            String finalUrl = String.format(Locale.US, finalUrlPattern,
                    banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt());

            // The URL is handed to whatever app handles ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if no app can open it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(finalUrl));
            startActivity(intent);
        }

    }

    /**
     * Either starts the asynchronous coupon request or, without READ_PHONE_STATE, asks for the
     * permission and returns with the list left empty.
     */
    public void loadCouponsForRetailer() {

        // Request user's phone status in order to get DeviceId
        if (ActivityCompat.checkSelfPermission(CouponListActivity.this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Nothing is loaded on this path; loading happens only after the grant restarts the
            // activity in onRequestPermissionsResult.
            requestReadPhoneStatePermission();

        } else {

            // Make API call to fetch the retailer's coupons
            WiGroupClient client = ApiClientGenerator.createService(
                    WiGroupClient.class, "YOUR_WIGROUP_API_USERNAME",
                    "YOUR_WIGROUP_API_PASSWORD",
                    getUserRef());

            // The request runs asynchronously and reports back to this activity's onResponse or
            // onFailure.
            Call<Coupons> call = client.getCouponsForRetailer(Integer.toString(retailerId));
            call.enqueue(this);
        }
    }

    private void requestReadPhoneStatePermission() {

        // After an earlier denial, a non-cancelable dialog explains the reason first and only
        // requests the permission when its single button is pressed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(CouponListActivity.this,
                android.Manifest.permission.READ_PHONE_STATE)) {

            new AlertDialog.Builder(CouponListActivity.this)
                    .setTitle("Permission Request")
                    .setMessage(getString(R.string.permission_read_phone_state_rationale)).setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //re-request
                            ActivityCompat.requestPermissions(CouponListActivity.this,
                                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                        }
                    })
            .show();

        } else {

            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(CouponListActivity.this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Only a single granted result counts. On denial nothing happens and the list stays
            // empty. On a grant, finishing and starting the same intent runs onCreate again with
            // the retailer id intact, and this time the permission check passes.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResponse(Call<Coupons> call, Response<Coupons> response) {

        // Success needs both a body and a response code of "-1". A body with any other code is
        // ignored without logging, because only an error body is logged.
        if (response.body() != null && response.body().getResponseCode().equals("-1")) {

            final List<CouponCampaign> couponCampaignList = response.body().getCouponCampaigns();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread runs the update immediately when already on the UI thread and
                    // otherwise posts it there, because the adapter must be changed on the UI
                    // thread.
                    adapter.setCouponDisplayList(couponCampaignList);
                }
            });

        } else {
            if (response.errorBody() != null) {
                try {
                    // The error body stream is read here in full, once.
                    Log.e("COUPONS", response.errorBody().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void viewMyBasket() {
        Intent intent = new Intent(CouponListActivity.this, CouponBasketActivity.class);
        startActivity(intent);
    }

    @Override
    public void onFailure(Call<Coupons> call, Throwable t) {
        // Transport failures, such as no network, only show the exception's message as a toast;
        // the list keeps whatever it showed before.
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    /////// EVENTS
    @Subscribe
    public void onCouponClickedEvent(CouponClickedEvent event) {
        Log.i("COUPON", "Coupon clicked: " + event.toString());
        // The row's own listeners post this event, so a row tap opens the detail here.
        onCouponClicked(event.getCoupon());
    }

    @Subscribe
    public void onCouponAddClickedEvent(CouponAddClickedEvent event) {
        Log.i("COUPON", "Coupon Add link clicked: " + event.toString());
        // Adds the coupon to the shared basket, then refreshes the labels and button so the bar
        // shows the new count and value at once.
        CouponCache.getInstance().addCouponToBaket(event.getCoupon());

        updateBasket();
    }

    private void updateBasket() {

        // Shows the basket size and the basket value in its string form after "R"; both come from
        // the shared CouponCache.
        itemsValueLabel.setText(String.valueOf(CouponCache.getInstance().getCouponBasket().size()));
        basketSavingsValue.setText("R" + CouponCache.getInstance().getBasketValue());

        // The basket button is enabled only when the basket holds at least one coupon, so an empty
        // basket screen cannot be opened from here.
        if (CouponCache.getInstance().getCouponBasket().isEmpty()) {
            showBasketBtn.setEnabled(false);
        } else {
            showBasketBtn.setEnabled(true);
        }
    }

    /**
     * Sends a redeem request whose id list holds only "-1", typed "COUPON". The user reference
     * goes as a call parameter here rather than to createService, which gets null.
     */
    private void redeemAll() {

        List<String> couponIdsList = new ArrayList<>();
        couponIdsList.add("-1");

        RedeemObject redeemObject = new RedeemObject(couponIdsList, "COUPON");

        WiGroupClient client = ApiClientGenerator.createService(
                WiGroupClient.class, "YOUR_WIGROUP_API_USERNAME",
                "YOUR_WIGROUP_API_PASSWORD",
                null);

        final Call<TokenResult> call = client.redeemAll(getUserRef(), redeemObject);
        call.enqueue(new Callback<TokenResult>() {

            @Override
            public void onResponse(Call<TokenResult> call, Response<TokenResult> response) {

                // This runs for any HTTP response, including error statuses; the QR screen opens
                // only for a body whose response code is "-1", and otherwise nothing is shown to
                // the user.
                Log.i("COUPON", "Success");
                if (response.body() != null) {
                    if (response.body().getResponseCode().equals("-1")) {

                        // The token's code is handed to CouponQRCodeActivity under "WICODE", the
                        // key it reads in onCreate.
                        String wiCode = response.body().getToken().getWiCode();

                        Intent intent = new Intent(CouponListActivity.this.getApplicationContext(), CouponQRCodeActivity.class);
                        intent.putExtra("WICODE", wiCode);
                        startActivity(intent);
                    }
                }


            }

            @Override
            public void onFailure(Call<TokenResult> call, Throwable t) {
                Log.i("COUPON", "Error");
                Toast.makeText(CouponListActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * getDeviceId throws SecurityException without READ_PHONE_STATE; the device id is then
     * unavailable.
     */
    private String getUserRef() {

        // The device id is used as user reference, falling back to ANDROID_ID when it is unavailable.
        TelephonyManager telephonyManager = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
        String udid;
        try {
            udid = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            udid = null;
        }

        if (udid == null)
            udid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return udid;
    }
}
