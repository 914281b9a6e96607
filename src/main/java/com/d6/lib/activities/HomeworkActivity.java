/*
 * Shows one homework item that arrives as a serialized extra, marks its feed item as read in the
 * database, and fills the screen with the feed image, the date, and the title and body in the
 * chosen language. A zoom bar resizes the text. A tap on the scroll area toggles the bar, and a
 * handler runnable hides it again three seconds after it appears or after the user stops dragging
 * it. The touch listener and the animation listeners share the zoombarShow state, so a tap is
 * ignored while the bar is sliding. When settings allow ads, one random banner is shown scaled to
 * the screen width, and its impression and clicks are logged.
 */
package com.d6.lib.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class HomeworkActivity extends AppCompatActivity {
    private TextView textTitle;
    private TextView textDetails;
    private NetworkImageView imageFeed;
    private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;
    private SeekBar zoomBar;
    private Button open;
    private ScrollView layoutTouch;
    private LinearLayout zoomBarContainer;
    private String url;
    /**
     * Set on each ACTION_DOWN. Only y is read afterwards, by the tap test on release.
     */
    float x=0,y=0;
    // Zoom bar state: 0 = shown, 1 = hidden, 2 = animating
    private int zoombarShow=1;
    private Handler handler;
    /**
     * Hides the zoom bar. It is posted with ZOOM_BAR_DELAY when the show animation starts and when
     * a drag ends. It is removed when a drag starts and before a tap hides the bar, so a pending
     * hide never runs after a manual one.
     */
    private Runnable runnable;
    /**
     * Delay in milliseconds, so three seconds.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    private TextView textDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        EmTracker em = EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "HomeworkActivity", "YOUR_TRACKER_ID", false);
        em.getTracker();
        textTitle = (TextView) findViewById(R.id.text_title);
        textDetails = (TextView) findViewById(R.id.text_details);
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) this.findViewById(R.id.imgAdGif);
        open = (Button) findViewById(R.id.button_open);
        textDate = (TextView) findViewById(R.id.text_date);
        imageFeed = (NetworkImageView) findViewById(R.id.image_feed);
        final DaoSession daoSession = ((D6CommunicatorApplication)getApplication()).getDaoSession();
        // The extra must be present, because it is used without a check. It gets the application's
        // DaoSession before the database calls that follow.
        final Homework homework = (Homework) getIntent().getSerializableExtra("FEED_ITEM");
        homework.__setDaoSession(daoSession);
        // The FeedItem with the homework's identifier is marked read and saved. It is then loaded
        // again to get the user feed id that leads to the Feed whose image is shown.
        FeedItem feedItem = daoSession.getFeedItemDao().load(homework.getIdentifier());
        feedItem.setRead(true);
        daoSession.getFeedItemDao().update(feedItem);
        FeedItem item = daoSession.getFeedItemDao().load(homework.getIdentifier());
        final Feed feed = daoSession.getFeedDao().load(item.getUserFeedId());

        imageFeed.setImageUrl(feed.getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

        textDate.setText(getDate(homework.getDate().getTime()));

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        textTitle.setText(homework.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        textDetails.setText(homework.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
        url = homework.getUrl();
        // An empty or missing URL hides the open button, so the click handler only runs for a non-empty url.
        if (url == null || url.length() == 0)
            open.setVisibility(Button.GONE);

        final Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // Color.parseColor throws on a string it cannot read, so the settings colour must be a
        // form such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(getString(R.string.homework));

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        textDetails.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        // The bar starts out of view, which matches the initial zoombarShow value of 1 (hidden).
        zoomBarContainer.setVisibility(View.GONE);
        // Starting bar position comes from the title size in sp. For example, a 22 sp title
        // gives (22 - 20) / 2 = 1.
        zoomBar.setProgress((int) ((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20.0f) / 2.0f));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar schedules its hide three seconds later.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels any pending hide so the bar cannot slide away while it is being dragged.
                handler.removeCallbacks(runnable);

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The title grows by 2 sp per step and the details by 1 sp. For example, progress
                // 3 gives a 26 sp title and 16 sp details.
                textTitle.setTextSize(20 + zoomBar.getProgress() * 2);
                textDetails.setTextSize(13 + zoomBar.getProgress());
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Documents are opened through the Google Docs viewer, the address encoded as its
                // url parameter so that the address's own query stays whole
                boolean google = false;
                if (url.contains(".pdf") || url.contains(".doc") || url.contains(".xls"))
                    google = true;
                String s = "";
                if (google)
                    s = "http://docs.google.com/gview?embedded=true&url=";

                // Any other address is opened unchanged.
                String urlGoogle = s + (google ? Uri.encode(url) : url);

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlGoogle));
                startActivity(i);
            }
        });

        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.FROYO)
            public boolean onTouch(View v, MotionEvent m) {
                if (m.getActionMasked() == MotionEvent.ACTION_UP){
                    // A release close to the press position counts as a tap that toggles the zoom bar
                    if(Math.floor(m.getY())>=Math.floor(y)-10.0 && Math.floor(m.getY())<Math.floor(y)+10.0){
                        if(zoombarShow==1) {
                            showZoomBar();
                            return true;
                        }
                        else if(zoombarShow==0){
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            return true;
                        }
                        else{
                            return false;
                        }
                    }
                    return false;
                }
                else if (m.getActionMasked() == MotionEvent.ACTION_DOWN){
                    x=m.getX();
                    y=m.getY();
                }
                return false;
            }
        });


        if (settings.getAdsEnabled()) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            window.getDefaultDisplay().getMetrics(metrics);
            // Screen width in pixels, which is used as the basis for scaling the banner.
            int size = metrics.widthPixels;

            AdConfigCache adConfigCache = AdConfigCache.getInstance();

            AdConfigCache.Banner banner = adConfigCache.getRandomBanner();
            if (banner != null) {
                // Scales the banner to 90% of the screen width while keeping its aspect ratio. For
                // example, a 1080 px screen and a 320×50 banner give a ratio of 3.0375 and a size
                // of 972×151.
                double ratio = (double)size / banner.getWidth() * 0.9;
                // GIF banners play animated through Fresco. Any other banner loads through the
                // Volley image loader. Only one of the two views is left visible.
                if (banner.getFileName().endsWith(".gif"))
                {
                    imgAd.setVisibility(View.GONE);
                    Uri uri = Uri.parse(banner.getAdUrl());

                    AbstractDraweeController draweeController =
                            Fresco.newDraweeControllerBuilder()
                                    .setUri(uri)
                                    .setAutoPlayAnimations(true)
                                    .build();

                    imgAdGif.setController(draweeController);
                    imgAdGif.getLayoutParams().width = (int)(banner.getWidth() * ratio);
                    imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * ratio);

                    // One impression, tagged "m", is logged each time the screen is created with a
                    // banner.
                    BannerImpression b = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(b);

                    // The banner rides on the view's tag so the click listener can read it back
                    // from the clicked view.
                    imgAdGif.setTag(banner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner b = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(b);
                        }
                    });

                    imgAdGif.setVisibility(View.VISIBLE);

                } else {
                    // The unused GIF view is hidden so only the static banner takes space.
                    imgAdGif.setVisibility(View.GONE);
                    imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int)(banner.getWidth() * ratio);
                    imgAd.getLayoutParams().height = (int) (banner.getHeight() * ratio);

                    BannerImpression b = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(b);

                    imgAd.setTag(banner);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner b = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(b);
                        }
                    });

                    imgAd.setVisibility(View.VISIBLE);
                }
            }
        } else {
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a click by opening the banner's log address in a viewer app, with the ids passed as
     * query parameters.
     */
    private void onBannerClicked(AdConfigCache.Banner b) {
        // A banner that is not clickable opens nothing and logs no click.
        if (!b.getClickable()) {
            return;
        }

        // Placeholders are filled in order, giving for example
        // "<logUrl>?clientId=5&userId=9&bannerId=12&bannerClientId=3&type=c&pf=m&r=-4821".
        // Locale.US keeps the digits ASCII. The random r gives each click a distinct address.
        String url = String.format(Locale.US, new StringBuilder(b.getAdLogUrl()).append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d")
                .toString(),
                b.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(b.getClientId())),
                b.getBannerId(),
                b.getBannerClientId(),
                "m",
                new Random().nextInt());


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);

    }
    /**
     * Marks the bar as animating. When the slide-down ends, the bar becomes invisible and the
     * state returns to hidden (1), so a tap can show it again.
     */
    private void hideZoomBar(){
        zoombarShow=2;
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow=1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(slideDown);
    }
    /**
     * The container is made visible before the slide-up so the animation can be seen. The
     * auto-hide timer starts with the animation, and the state becomes shown (0) only when it
     * ends.
     */
    private void showZoomBar(){
        zoombarShow=2;
        zoomBarContainer.setVisibility(View.VISIBLE);
        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zoombarShow=0;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomBarContainer.startAnimation(slideUp);
    }
    private String getDate(Long milis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        // Formats as day, full month name and four-digit year in the default locale, for example
        // "5 March" followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
        Date dateNow = calendar.getTime();
        return sdf.format(dateNow);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleManager before it is attached, so resources and
        // strings resolve in the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

}
