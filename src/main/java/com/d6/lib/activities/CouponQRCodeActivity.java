/*
 * Shows the redemption code passed under "WICODE" both as spaced text and as a QR code, then
 * empties the shared coupon basket. When ads are enabled in the application settings, one random
 * banner is shown as an animated or static image, its impression is logged, and a click opens its
 * tracking link; otherwise both ad views are hidden. Pressing back goes to MainActivity instead of
 * the previous screen.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import em.app.tracker.EmTracker;

import java.util.Locale;
import java.util.Random;

public class CouponQRCodeActivity extends AppCompatActivity {

    private static final int ZOOM_BAR_DELAY = 3000;

    private ImageView qrCodeImage;
    private TextView textWiCode;
    private TextView textInstruction;
    private TextView textPlanB;
    private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;

    private View more;

    private ImageView buttonShare;
    private LinearLayout relatedItemLayout;

    private TextView relatedLabel;
    private String wiCode;
    private ScrollView layoutTouch;
    private LinearLayout zoomBarContainer;

    float x = 0;
    float y = 0;

    private int zoombarShow = 1;

    private Handler handler;
    private Runnable runnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponqrcode);
        EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "CouponQRCodeActivity", "YOUR_EMTRACKER_APP_ID", false).getTracker();

        // Set by CouponListActivity.redeemAll from the redeem response; formatWiCode and the QR
        // encoder both use this value.
        wiCode = getIntent().getStringExtra("WICODE");

        textInstruction = (TextView) findViewById(R.id.text_instruction_label);
        textPlanB = (TextView) findViewById(R.id.text_planB_label);
        textWiCode = (TextView) findViewById(R.id.wicode_label);

        // The label shows the code spaced for reading; the QR code below holds the code itself.
        textWiCode.setText(formatWiCode(wiCode));

        qrCodeImage = (ImageView) findViewById(R.id.imageQrCode);

        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);

        // preload shared preferences
        SharedPreferencesManager.getInstance(getApplicationContext());
        Settings applicationSettings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so
        // the settings color must be in a form it accepts, such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(applicationSettings.getColor())));
        getSupportActionBar().setTitle(R.string.coupon_activity_qr_title);

        try {
            // encodeAsBitmap returns null when the encoder rejects the input, and
            // setImageBitmap(null) then leaves the QR image empty; a WriterException is only
            // printed.
            Bitmap bitmap = encodeAsBitmap(wiCode);
            qrCodeImage.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Empty coupon cache
        CouponCache.getInstance().getCouponBasket().clear();

        if (applicationSettings.getAdsEnabled()) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            AdConfigCache.Banner bannerToDisplay = AdConfigCache.getInstance().getRandomBanner();

            if (bannerToDisplay != null) {

                // Same sizing as the list screen: 90% of the screen width, so a 1080 px screen and
                // a 600x100 banner give a 972x162 image.
                double aspectRatio = (double) width / bannerToDisplay.getWidth();
                aspectRatio *= 0.9;

                // GIF banners play through Fresco; other file names load into the network image
                // view through the application's ImageLoader.
                if (bannerToDisplay.getFileName().endsWith(".gif")) {
                    // If GIF image

                    imgAd.setVisibility(View.GONE);

                    Uri uri = Uri.parse(bannerToDisplay.getAdUrl());
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (bannerToDisplay.getWidth() * aspectRatio);
                    imgAdGif.getLayoutParams().height = (int) (bannerToDisplay.getHeight() * aspectRatio);

                    BannerImpression bannerImpression = new BannerImpression(bannerToDisplay, "m");
                    AdImpressionLogger aLog = AdImpressionLogger.getInstance(null);
                    aLog.logImpression(bannerImpression);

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

                    BannerImpression bannerImpression = new BannerImpression(bannerToDisplay, "m");
                    AdImpressionLogger aLog = AdImpressionLogger.getInstance(null);
                    aLog.logImpression(bannerImpression);

                    // Here the tag and click listener sit on the static image itself, while the
                    // list screen puts them on its whole ad container.
                    imgAd.setTag(bannerToDisplay);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });

                    imgAd.setVisibility(View.VISIBLE);
                }
            }


        } else {

            // With ads disabled, both ad views are hidden. With ads enabled but no banner
            // returned, they keep the visibility set in the layout.
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing before starting MainActivity means back never returns to this screen or to the
        // coupon list.
        Intent intent = new Intent(CouponQRCodeActivity.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Seven characters become groups of 2, 2 and 3, so "1234567" gives "12 34 567". Anything else
     * is parsed as an int and grouped in thousands, so "12345678" gives "12 345 678". Non-numeric
     * or out-of-int-range input throws NumberFormatException. Grouping uses the US separator ',',
     * whatever the default locale, and each ',' becomes a space.
     */
    private String formatWiCode(String wiCode) {

        if (wiCode.length() == 7) {
            return wiCode.substring(0, 2) + " " + wiCode.substring(2, 4) + " " + wiCode.substring(4);
        } else {
            return String.format(Locale.US, "%,d", Integer.parseInt(wiCode)).replace(',', ' ');
        }

    }

    /**
     * Opens the link of a clickable banner. The URL is built the same way as on the list screen.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        // A banner that is not clickable opens nothing and logs no click.
        if (!banner.getClickable()) {
            return;
        }

        // For example, clientId 5, userId 9, bannerId 12 and bannerClientId 3 format to
        // "<logUrl>?clientId=5&userId=9&bannerId=12&bannerClientId=3&type=c&pf=m&r=<random int>".
        String finalUrlPattern = (new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d").append("&userId=%d").append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").append("&r=%d")).toString();
        String finalUrl = String.format(Locale.US, finalUrlPattern,
                banner.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                new Random().nextInt());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(finalUrl));
        startActivity(intent);
    }

    /**
     * Renders the text as a QR code bitmap with black modules on white, or returns null when the
     * encoder throws IllegalArgumentException; other encoding errors surface as WriterException.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {

        BitMatrix result;
        try {
            // A 400x400 size is requested with no hints, so the encoder's defaults apply; the
            // loops below use the matrix's actual width and height.
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 400, 400, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {

            // Pixels are stored row by row, so point (x, y) lands at y * w + x; with w = 400,
            // point (5, 2) goes to index 805.
            int offset = y * w;

            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ?
                        Color.BLACK : Color.WHITE;
            }
        }

        // A stride of w copies the whole pixel array into the bitmap in one call, one matrix row
        // per bitmap row.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
