/*
 * Shows one calendar event from the feed. onCreate turns the intent's "FEED_ITEM" extra into a
 * CalendarFeedItem, fills the detail rows from its Calendar or, failing that, its CalendarRE, and
 * hides each row whose value is missing. When the add-to-calendar button is pressed, the same
 * extra is read again, and the visible location and description texts go to the device calendar's
 * insert screen. When ads are enabled, a random banner is sized to the screen and its impression
 * is logged; tapping it opens a click-logging URL. A tap on the scroll area slides in a zoom bar
 * that rescales several text rows and hides itself after three seconds without use.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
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

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.Reskin;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Every view field below is bound in onCreate and is null before that, so setDetails, the zoom bar
 * methods and addItemToUserCalendar depend on onCreate having bound them first.
 */
public class EventActivity extends FeedItemActivity{

    /************
     *
     * Description: xml layout objects, declared globally
     *
     */
    private TextView textHostLabel;
    private TextView textHost;
    private TextView textDateLabel;
    private TextView textDate;
    private TextView textLocationLabel;
    private TextView textLocation;
    private TextView textTimeLabel;
    private TextView textTime;
    private TextView textDescriptionLabel;
    private TextView textDescription;
    private Button buttonAddToCalendar;
    private TextView textTitleLabel;
    private TextView textTitle;
    private TextView textLinkLabel;
    private TextView textLink;
    private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;

    private LinearLayout buttonGetDirections;
    private View hostContainer;
    private View dateContainer;
    private View locationContainer;
    private View timeContainer;
    private View descriptionContainer;
    private View eventContainer;
    private View linkContainer;
    private View titleLine;
    private View hostLine;
    private View dateLine;
    private View locationLine;
    private View timeLine;
    private View descriptionLine;
    private View linkLine;

    /**********
     *
     * Description: the following objects are local variables necessary for the proper application of certain
     * methods used in this class
     *
     */
    private FeedItem feedItem;
    /**
     * Set in onCreate from the rewritten intent extra, and set again from that same extra in
     * addItemToUserCalendar.
     */
    private CalendarFeedItem calendarFeedItem;
    /**
     * Milliseconds the zoom bar stays up, counted from the start of its slide-in or from the
     * moment the user releases the thumb, before the shared runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    private int zoombarShow = 1; // 0 = shown, 1 = hidden, 2 = animating
    private SeekBar zoomBar;
    /**
     * The one hide task. Because the same instance is always posted, removeCallbacks can cancel a
     * pending hide when the user starts dragging or taps to close the bar early.
     */
    private Runnable runnable;
    private Handler handler;
    private ScrollView layoutTouch;
    private LinearLayout zoomBarContainer;
    /**
     * Coordinates of the last ACTION_DOWN on the scroll area. The ACTION_UP position is compared
     * against them to tell a tap from a scroll.
     */
    float x = 0, y = 0;

    @Override
    /************
     *
     * Description: create the "Event Activity" according to the "Event Activity Layout" XML file and
     * initialize all the related views, buttons, etc.
     *
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        EmTracker Etrack = EmTracker.getInstance(this.getApplicationContext(),"com.d6","school-communicator","EventActivity","YOUR_TRACKER_APP_ID", false);
        Etrack.getTracker();

        // The settings colour string is parsed once. Color.parseColor throws
        // IllegalArgumentException on an unrecognised format. The resulting int tints the action
        // bar and every value text below.
        Settings settings = ((D6CommunicatorApplication)this.getApplication()).getApplicationSettings();
        int hexColor = Color.parseColor(settings.getColor());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(hexColor));
        // This title only lasts until setDetails replaces it with the event's own localized title.
        getSupportActionBar().setTitle(Reskin.name);

        textHostLabel = (TextView) findViewById(R.id.text_host_label);
        textHost = (TextView) findViewById(R.id.text_host);
        textDateLabel = (TextView) findViewById(R.id.text_date_label);
        textDate = (TextView) findViewById(R.id.text_date);
        textLocationLabel = (TextView) findViewById(R.id.text_location_label);
        textLocation = (TextView) findViewById(R.id.text_location);
        textTimeLabel = (TextView) findViewById(R.id.text_time_label);
        textTime = (TextView) findViewById(R.id.text_time);
        textDescriptionLabel = (TextView) findViewById(R.id.text_description_label);
        textDescription = (TextView) findViewById(R.id.text_description);
        buttonAddToCalendar = (Button) findViewById(R.id.button_add_to_calendar);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitleLabel = (TextView) findViewById(R.id.text_title_label);
        textLink = (TextView) findViewById(R.id.text_link);
        textLinkLabel = (TextView) findViewById(R.id.text_link_label);
        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);

        hostContainer = findViewById(R.id.host_container);
        dateContainer = findViewById(R.id.date_container);
        eventContainer = findViewById(R.id.event_container);
        timeContainer = findViewById(R.id.time_container);
        descriptionContainer = findViewById(R.id.description_container);
        locationContainer = findViewById(R.id.location_container);
        linkContainer = findViewById(R.id.link_container);

        titleLine = findViewById(R.id.title_line);
        dateLine = findViewById(R.id.date_line);
        timeLine = findViewById(R.id.time_line);
        hostLine = findViewById(R.id.host_line);
        locationLine = findViewById(R.id.location_line);
        linkLine = findViewById(R.id.link_line);
        descriptionLine = findViewById(R.id.description_line);

        // Only the value texts take the theme colour. The labels keep whatever colour the layout
        // gives them.
        textHost.setTextColor(hexColor);
        textDate.setTextColor(hexColor);
        textTime.setTextColor(hexColor);
        textLocation.setTextColor(hexColor);
        textDescription.setTextColor(hexColor);
        textTitle.setTextColor(hexColor);
        textLink.setTextColor(hexColor);

        // Retrieve typeface from assets
        textHostLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textHost.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDateLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDate.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLocationLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLocation.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTimeLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTime.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textDescriptionLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        // Only the description uses the thin face.
        textDescription.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textTitleLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLinkLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textLink.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        // "FEED_ITEM" carries a CalendarFeedItem, or a plain FeedItem (the live feed, news), which
        // is wrapped with its Calendar, else its first CalendarRE. Calendar is used when present,
        // otherwise CalendarRE.
        Serializable extra = getIntent().getSerializableExtra("FEED_ITEM");
        // A CalendarFeedItem extra skips this branch. A plain FeedItem extra is replaced in the
        // intent itself, so every later read of "FEED_ITEM" gets a CalendarFeedItem and the casts
        // that follow hold. The fallback query expects at least one CalendarRE row with the item's
        // identifier.
        if (extra instanceof FeedItem) {
            FeedItem item = (FeedItem) extra;
            DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
            Calendar calendar = daoSession.getCalendarDao().load(item.getIdentifier());
            getIntent().putExtra("FEED_ITEM", calendar != null ? new CalendarFeedItem(item, calendar)
                    : new CalendarFeedItem(item, daoSession.getCalendarREDao().queryBuilder()
                    .where(CalendarREDao.Properties.Identifier.eq(item.getIdentifier())).list().get(0)));
        }
        // The rewrite above makes this cast hold for both kinds of incoming extra. When both a
        // Calendar and a CalendarRE are present, the Calendar overload of setDetails is the one
        // used.
        calendarFeedItem = (CalendarFeedItem) getIntent().getSerializableExtra("FEED_ITEM");
        feedItem = calendarFeedItem.getFeedItem();
        if(calendarFeedItem.getCalendar() != null)
            setDetails(calendarFeedItem.getCalendar());
        else
            setDetails(calendarFeedItem.getCalendarRE());

        // The host row always shows the owning feed's title, whichever event model supplied the
        // other rows.
        textHost.setText(feedItem.getUserFeed().getFeed().getTitle());

        buttonAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addItemToUserCalendar();
            }
        });

        // If ads are enabled, show a random banner scaled to 90% of the screen width

        if (settings.getAdsEnabled()) {
            // getMetrics fills dm with the default display's size in pixels. The banner scaling
            // below is computed against that width.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // getRandomBanner may return null. In that case neither ad view's visibility is
            // touched here, and both keep their layout defaults.
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if (banner != null) {
                // screenWidth is in pixels. The banner ends at 90% of the
                // screen width and keeps its aspect ratio. For example, a 1080 px screen and a 320
                // x 50 banner give ratio 1080 / 320 * 0.9 = 3.0375, so 972 x 151 after truncation.
                double ratio = screenWidth / (double) banner.getWidth();
                ratio *= 0.9;
                // GIF files go to the Fresco view so their animation plays automatically. Other
                // files go to the network image view through the app's image loader. Each branch
                // hides the other view, so only one banner shows.
                if (banner.getFileName().endsWith(".gif")) {
                    imgAd.setVisibility(View.GONE);
                    Uri uri = Uri.parse(banner.getAdUrl());
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                    imgAdGif.setController(controller);
                    imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * ratio);
                    imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * ratio);


                    // The impression is logged as soon as the view is configured, which is before
                    // the image has finished loading.
                    BannerImpression bi = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bi);

                    // The banner rides on the view's tag, so the click handler reads it back from
                    // the clicked view instead of capturing the local variable.
                    imgAdGif.setTag(banner);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
                            onBannerClicked(banner);
                        }
                    });
                    imgAdGif.setVisibility(View.VISIBLE);
                }
                else {
                    imgAdGif.setVisibility(View.GONE);
                    imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (banner.getWidth() * ratio);
                    imgAd.getLayoutParams().height = (int) (banner.getHeight() * ratio);
                    // Impression logging and tag-based click wiring work the same way as in the
                    // GIF branch.
                    BannerImpression bi = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(bi);

                    imgAd.setTag(banner);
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
        }
        else {
            // With ads disabled, both ad views are set to GONE, so they take no layout space.
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }

        // Runs last because it reads textHostLabel's current text size to place the zoom thumb.
        setUpZoomBar();

    }

    /**************
     *
     * Description: fills in the layout xml file fields with values from the Calendar object, parameter.
     *
     * Parameter: Calendar object with all the description/data
     *
     */
    private void setDetails(Calendar calendar) {
        // The comparison below is between formatted day strings, not instants. Two timestamps at
        // different hours of the same calendar day format identically, so only one date is shown
        // for them.
        if (calendar.getStartDate() != null) {
            textDate.setText(getDate(calendar.getStartDate().getTime()));

            // A range is shown only when an end date exists and falls on another day than the
            // start (which holds the start time). Otherwise only the start date is shown.
            if ((calendar.getEndDate() != null) && !(getDate(calendar.getStartDate().getTime()).equals(getDate(calendar.getEndDate().getTime())))) {
                textDate.setText(getDate(calendar.getStartDate().getTime()) + " - " + getDate(calendar.getEndDate().getTime()));
            }
        } else {
            // A missing start date hides the whole date row and its divider. An end date is never
            // shown on its own.
            dateContainer.setVisibility(View.GONE);
            dateLine.setVisibility(View.GONE);
        }

        // Fallback text that is replaced whenever a localized location exists. Otherwise the row
        // is hidden, and addItemToUserCalendar checks that visibility so this text never reaches
        // the device calendar.
        textLocation.setText("Location currently unavailable");

        if (calendar.getStartTime() != null) {
            // Equal start and end strings show a single time; anything else is shown as a range.
            // getTime turns a null end into an empty string. For example, a start of "09:00:00"
            // and an end of "10:30:00" read "09:00 - 10:30".
            if (calendar.getStartTime().equals(calendar.getEndTime())) {
                textTime.setText(getTime(calendar.getStartTime()));
            } else {
                textTime.setText(getTime(calendar.getStartTime()) + " - " + getTime(calendar.getEndTime()));
            }
        } else {
            timeContainer.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }

        // Every localized getter below is asked for the same language choice, read once from
        // shared preferences.
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        textTitle.setText(calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        String location = calendar.getDefaultLocation(sharedPreferencesManager.getLanguageChoice());
        if (location != null) {
            textLocation.setText(location);
        } else {
            locationContainer.setVisibility(View.GONE);
            locationLine.setVisibility(View.GONE);
        }

        String description = calendar.getDefaultDetails(sharedPreferencesManager.getLanguageChoice());
        if (description != null) {
            textDescription.setText(description);
        } else {
            descriptionContainer.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        }

        // url is final so the listener can capture it. A tap anywhere in the link row, not only on
        // the text, opens the URL through ACTION_VIEW.
        final String url = calendar.getDefaultURL(sharedPreferencesManager.getLanguageChoice());
        if (url != null) {
            textLink.setText(url);
            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        } else {
            linkContainer.setVisibility(View.GONE);
            linkLine.setVisibility(View.GONE);
        }

        // Replaces the Reskin.name title set in onCreate with the event title in the chosen
        // language.
        getSupportActionBar().setTitle(calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
    }

    /**************
     *
     * Description: fills in the layout xml file fields with values from the CalendarRE object, parameter.
     *
     * Parameter: CalendarRE object with all the description/data
     *
     */
    private void setDetails(CalendarRE calendarRE) {
        // Mirrors the Calendar overload step for step, reading the same fields from a CalendarRE.
        // A change to one overload normally needs the matching change in the other.
        if (calendarRE.getStartDate() != null) {
            textDate.setText(getDate(calendarRE.getStartDate().getTime()));

            if ((calendarRE.getEndDate() != null) && !(getDate(calendarRE.getStartDate().getTime()).equals(getDate(calendarRE.getEndDate().getTime())))) {
                textDate.setText(getDate(calendarRE.getStartDate().getTime()) + " - " + getDate(calendarRE.getEndDate().getTime()));
            }
        } else {
            dateContainer.setVisibility(View.GONE);
            dateLine.setVisibility(View.GONE);
        }

        textLocation.setText("Location currently unavailable");

        if (calendarRE.getStartTime() != null) {
            if (calendarRE.getStartTime().equals(calendarRE.getEndTime())) {
                textTime.setText(getTime(calendarRE.getStartTime()));
            } else {
                textTime.setText(getTime(calendarRE.getStartTime()) + " - " + getTime(calendarRE.getEndTime()));
            }
        } else {
            timeContainer.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        textTitle.setText(calendarRE.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));

        String location = calendarRE.getDefaultLocation(sharedPreferencesManager.getLanguageChoice());
        if (location != null) {
            textLocation.setText(location);
        } else {
            locationContainer.setVisibility(View.GONE);
            locationLine.setVisibility(View.GONE);
        }

        String description = calendarRE.getDefaultDetails(sharedPreferencesManager.getLanguageChoice());
        if (description != null) {
            textDescription.setText(description);
        } else {
            descriptionContainer.setVisibility(View.GONE);
            descriptionLine.setVisibility(View.GONE);
        }

        final String url = calendarRE.getDefaultURL(sharedPreferencesManager.getLanguageChoice());
        if (url != null) {
            textLink.setText(url);
            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
        } else {
            linkContainer.setVisibility(View.GONE);
            linkLine.setVisibility(View.GONE);
        }
        getSupportActionBar().setTitle(calendarRE.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
    }

    /************
     *
     * Description: opens the banner's click-logging URL in a browser
     *
     * Paramter: image ad banner object
     *
     */
    private void onBannerClicked(final AdConfigCache.Banner banner) {
        // A banner that is not clickable opens nothing and logs no click.
        if (!banner.getClickable()) {
            return;
        }
        // Six format specifiers follow the log URL, and String.format fills them in this order:
        // client id, user id, banner id, banner client id, the platform string and a random int.
        // The type is fixed as c in the text itself.
        String url = new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d").toString();

        // The user id is looked up in the ad cache using the banner's client id.
        Long userId = AdConfigCache.getInstance().getUserIdForClientId(banner.getClientId().longValue());
        Random random = new Random();

        // Locale.US keeps the %d output as ASCII digits, whatever locale attachBaseContext
        // applied. nextInt can be negative, so the r value may carry a minus sign.
        String translatedUrl = String.format(Locale.US, url, banner.getClientId(),
                userId,
                banner.getBannerId(),
                banner.getBannerClientId(),
                "m",
                random.nextInt());

        // An implicit ACTION_VIEW intent lets any installed browser open the formatted logging
        // URL.
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(translatedUrl));
        startActivity(browserIntent);

    }

    /***************
     *
     * Description: format a date for display as "EEEE, dd MMMM yyyy"
     *
     * Paramter: date as milliseconds since the epoch
     */
    private String getDate(Long dateLong) {
        // A Calendar in the default time zone turns the milliseconds into a Date. SimpleDateFormat
        // then takes day and month names from the default locale, so their language follows the
        // locale in effect.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(dateLong);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        return simpleDateFormat.format(calendar.getTime());
    }

    /*
     *
     * Description: format a time string for display as "HH:mm"
     *
     * Paramter: time as string with hours at positions 0-1 and minutes at positions 3-4
     */
    private String getTime(String time) {
        // A null time gives an empty string, so a missing end time prints as nothing after the
        // range dash.
        if (time == null) {
            return "";
        }

        // Keeps characters 0-1 and 3-4 and inserts its own colon, so "14:05:00" becomes "14:05".
        // Input shorter than five characters throws StringIndexOutOfBoundsException.
        String temp = time.substring(0, 2) + ":" + time.substring(3, 5);
        return temp;
    }

    /*
     *
     * Description: instantiate the zoom seekbar function
     */

    private void setUpZoomBar() {
        // Init Views
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
        // Handler & Runnable
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                hideZoomBar();
            }
        };
        // Adjust zoom
        // The labels are progress + 14 sp, so the start is the label's size in sp less 14.
        zoomBar.setProgress((int) (textHostLabel.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 14));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Releasing the thumb restarts the hide countdown. Grabbing it cancels any pending
            // hide, so the bar cannot disappear while the user is dragging.
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(runnable);
            }

            // Only the date, host, location, time and description rows follow the bar; title and
            // link keep their sizes. Values stay 2 sp smaller than labels, so progress 4 sets
            // labels to 18 sp and values to 16 sp. The one-argument setTextSize takes sp.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textDateLabel.setTextSize(zoomBar.getProgress() + 14);
                textHostLabel.setTextSize(zoomBar.getProgress() + 14);
                textLocationLabel.setTextSize(zoomBar.getProgress() + 14);
                textTimeLabel.setTextSize(zoomBar.getProgress() + 14);
                textDescriptionLabel.setTextSize(zoomBar.getProgress() + 14);
                textDate.setTextSize(zoomBar.getProgress() + 12);
                textHost.setTextSize(zoomBar.getProgress() + 12);
                textLocation.setTextSize(zoomBar.getProgress() + 12);
                textTime.setTextSize(zoomBar.getProgress() + 12);
                textDescription.setTextSize(zoomBar.getProgress() + 12);
            }
        });
        // Starts as GONE. After a later hide it is left INVISIBLE, which keeps its layout space.
        zoomBarContainer.setVisibility(View.GONE);
        // Returns true only when a tap toggles the bar, so scrolls and other gestures still reach
        // the ScrollView.
        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                    // A tap (little vertical movement) toggles the zoom bar
                    if (Math.floor(event.getY()) >= Math.floor(y) - 10 && Math.floor(event.getY()) < Math.floor(y) + 10){
                        if (zoombarShow == 1) {
                            showZoomBar();
                            return true;
                        } else if (zoombarShow == 0) {
                            // The pending auto-hide is cancelled first, so it cannot start a
                            // second slide-down after this one.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            return true;
                        } else return false;

                    }else return false;
                }
                // Down events are recorded but not consumed, so the ScrollView still receives the
                // full gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                    return false;
                }
                return false;
            }
        });
    }

    /**************
     *
     * Description: hide zoom seekbar
     */
    private void hideZoomBar() {
        // Marks the bar as animating, so taps are ignored until onAnimationEnd marks it hidden.
        zoombarShow = 2;
        // Zoom Bar Animation
        Animation zoomBarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
        zoomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Left INVISIBLE rather than GONE after the slide, so the container keeps its
                // space in the layout.
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = 1;
            }
        });
        zoomBarContainer.startAnimation(zoomBarAnimation);
    }

    /**************
     *
     * Description: show zoom seekbar
     */
    private void showZoomBar() {
        // Marks the bar as animating until onAnimationEnd sets state 0, which is when a tap can
        // hide it again.
        zoombarShow = 2;
        // Show Zoom Bar
        zoomBarContainer.setVisibility(View.VISIBLE);
        // Zoom Bar Animation
        Animation zoomBarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
        zoomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The auto-hide countdown starts with the slide-in, not after it, so the animation
                // time counts toward the three seconds.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Only from this point does a tap hide the bar instead of being ignored.
                zoombarShow = 0;
            }
        });
        zoomBarContainer.startAnimation(zoomBarAnimation);
    }


    /***************
     *
     * Description: if the feeditem is an event, this method is called by the ADD TO CALENDAR button
     * and will pull up the user's device calendar page.
     *
     */
    public void addItemToUserCalendar(){

        // Reads the extra that onCreate rewrote, so it is a CalendarFeedItem here. If it holds
        // neither a Calendar nor a CalendarRE, the method does nothing.
        calendarFeedItem = (CalendarFeedItem) getIntent().getSerializableExtra("FEED_ITEM");

        if(calendarFeedItem.getCalendar() != null){
            com.d6.lib.models.Calendar cal =calendarFeedItem.getCalendar();

            // The title comes from the model in the chosen language. Location and description come
            // from the views instead.
            String title = cal.getDefaultTitle(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            // Location and description are read back from the views; a hidden location passes
            // none rather than the placeholder. A hidden description passes whatever text the
            // layout holds.
            String eventLocation = locationContainer.getVisibility() == View.VISIBLE ? textLocation.getText().toString() : "";

            String description = textDescription.getText().toString();

            // With no start date (its row hidden) no times are passed, and the device calendar
            // asks for them.
            Date date = cal.getStartDate();
            // With a null start date, the Calendar stays at the current moment. Its hour and
            // minute are still set, but no begin or end extras are added.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            if (date != null)
                calendar.setTime(date);
            // Only hour and minute are replaced; seconds and milliseconds stay as they were in the
            // start date. A start time of "18:30" gives a begin of 18:30 on the start date's day.
            int startHour = getHourInt(cal.getStartTime());
            int startMin = getMinuteInt(cal.getStartTime());
            calendar.set(java.util.Calendar.HOUR_OF_DAY, startHour);
            calendar.set(java.util.Calendar.MINUTE, startMin);

            // A null or empty end time ends the event when it starts.
            String endTime = cal.getEndTime() == null || cal.getEndTime().equals("") ? cal.getStartTime() : cal.getEndTime();
            int endHour = getHourInt(endTime);
            int endMin = getMinuteInt(endTime);

            if (date != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
            // The end time is placed on the end date's day (the start date's when there is none).
            if (cal.getEndDate() != null)
                calendar.setTime(cal.getEndDate());
            // With start "18:30", no end time and no end date, begin and end come out as the same
            // instant.
            calendar.set(java.util.Calendar.HOUR_OF_DAY, endHour);
            calendar.set(java.util.Calendar.MINUTE, endMin);
            if (date != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis());

            // Title, location and description are always added, even when empty, so the insert
            // screen opens prefilled with whatever the event has.
            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);

            startActivity(intent);
        }
        else if(calendarFeedItem.getCalendarRE() != null){
            // Same steps as the Calendar branch, applied to the CalendarRE fields.
            CalendarRE cal =calendarFeedItem.getCalendarRE();

            String title = cal.getDefaultTitle(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice());


            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");

            // Read from the views, as in the Calendar branch.
            String eventLocation = locationContainer.getVisibility() == View.VISIBLE ? textLocation.getText().toString() : "";

            String description = textDescription.getText().toString();

            Date date = cal.getStartDate();
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            if (date != null)
                calendar.setTime(date);
            int startHour = getHourInt(cal.getStartTime());
            int startMin = getMinuteInt(cal.getStartTime());
            calendar.set(java.util.Calendar.HOUR_OF_DAY, startHour);
            calendar.set(java.util.Calendar.MINUTE, startMin);

            String endTime = cal.getEndTime() == null || cal.getEndTime().equals("") ? cal.getStartTime() : cal.getEndTime();
            int endHour = getHourInt(endTime);
            int endMin = getMinuteInt(endTime);

            if (date != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.getTimeInMillis());
            // The end is placed as in the Calendar branch.
            if (cal.getEndDate() != null)
                calendar.setTime(cal.getEndDate());
            calendar.set(java.util.Calendar.HOUR_OF_DAY, endHour);
            calendar.set(java.util.Calendar.MINUTE, endMin);
            if (date != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis());

            intent.putExtra(CalendarContract.Events.TITLE, title);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);

            startActivity(intent);
        }
    }

    /********************
     *
     * Description: get the hour integer from the hour string given the start
     * and end times of the event.
     *
     * Parameter: start hour and end hour as STRING
     */
    public int getHourInt(String hour){
        // Null or empty input gives 0, so a missing time becomes midnight in
        // addItemToUserCalendar. Otherwise the first two characters must be digits: "09:45" gives
        // 9, and a shorter string or non-digits throw.
        int hourInt = 0;

        if(hour!=null && !hour.equals(""))
        {
            hourInt =  Integer.valueOf(hour.substring(0,2));

        }
        return hourInt;
    }

    /***********************
     *
     * Description: get the minutes integer from the hour string given the start
     * and end times of the event.
     *
     * Parameter: start hour and end hour as STRING
     */
    public int getMinuteInt(String hour){
        // Same contract, applied to characters 3-4: "09:45" gives 45 and "09:05" gives 5.
        int min = 0;

        if(hour!=null && !hour.equals(""))
        {
            min = Integer.valueOf(hour.substring(3,5));
        }
        return min;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Context returned by LocaleManager.setLocale becomes this activity's base before
        // onCreate runs, so resources and default-locale formatting resolve through it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


}
