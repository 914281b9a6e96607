/*
 * Shows one contact entry from a feed and offers buttons to dial, text, e-mail or copy it into the
 * phone's contacts, plus an optional banner ad and a tap-to-show text zoom bar. onCreate loads the
 * contact from the DAO using the identifier of the FeedItem passed in the intent, fills the
 * TextViews, and the button handlers later read their data back from those TextViews rather than
 * from the model. The zoom bar's visibility is driven by a three-state field shared by the touch
 * listener, the two animation methods and a Handler-posted Runnable that hides the bar after a
 * delay.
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
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Menu;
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
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.util.Locale;
import java.util.Random;

/**
 * Displays a contact and lets the user call, SMS or e-mail it
 * or add it to the phone's contacts
 */
public class ContactActivity extends FeedItemActivity implements View.OnClickListener {

    /**
     * Milliseconds the zoom bar stays up after it finishes appearing or after the user lets go of
     * it, before the posted Runnable hides it.
     */
    private static final int ZOOM_BAR_DELAY = 3000;
    private Button buttonCall;
    private Button buttonAdd;
    private Button buttonSms;
    private Button buttonEmail;
    private D6NetworkImageAdView imgAd;
    private SimpleDraweeView imgAdGif;
    private TextView textNameLabel;
    private TextView textName;
    private TextView textJobLabel;
    private TextView textJob;
    private TextView textOrganizationLabel;
    private TextView textOrganization;
    private TextView textNumberLabel;
    private TextView textNumber;
    private TextView textEmailLabel;
    private TextView textEmail;
    private FeedItem feedItem;


    private SeekBar zoomBar;
    private ScrollView layoutTouch;
    private LinearLayout zoomBarContainer;

    /**
     * Posted on handler to hide the zoom bar; it is removed while the user drags the bar or taps
     * to hide early, so a stale timer cannot start a second hide.
     */
    private Runnable runnable;
    private Handler handler;

    /**
     * Coordinates recorded on ACTION_DOWN in the scroll view; y is compared with the ACTION_UP
     * position to tell a tap from a scroll.
     */
    float x = 0;
    float y = 0;
    /**
     * Zoom bar state: 1 means hidden and a tap shows it, 0 means fully shown and a tap hides it, 2
     * means an animation is running and taps fall through to the ScrollView.
     */
    private int zoombarShow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        //Add Analytics Tracking
        EmTracker emTracker = EmTracker.getInstance(getApplicationContext(), "com.d6", "school-communicator", "ContactActivity", "YOUR_TRACKER_APP_ID", false);
        emTracker.getTracker();

        //Set Color from application settings
        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // Color.parseColor throws IllegalArgumentException if the settings string is not a
        // recognised color, so the stored color must be valid before this screen opens.
        int color = Color.parseColor(settings.getColor());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        //Init Views
        textNameLabel = (TextView) findViewById(R.id.text_name_label);
        textName = (TextView) findViewById(R.id.text_name);
        textJobLabel = (TextView) findViewById(R.id.text_job_label);
        textJob = (TextView) findViewById(R.id.text_job);
        textOrganizationLabel = (TextView) findViewById(R.id.text_organization_label);
        textOrganization = (TextView) findViewById(R.id.text_organization);
        textNumberLabel = (TextView) findViewById(R.id.text_number_label);
        textNumber = (TextView) findViewById(R.id.text_number);
        textEmailLabel = (TextView) findViewById(R.id.text_email_label);
        textEmail = (TextView) findViewById(R.id.text_email);
        buttonCall = (Button) findViewById(R.id.button_call);
        buttonAdd = (Button) findViewById(R.id.button_add);
        buttonSms = (Button) findViewById(R.id.button_sms);
        buttonEmail = (Button) findViewById(R.id.button_email);

        imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
        imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);

        textNameLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textName.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textName.setTextColor(color);
        textJobLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textJob.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textJob.setTextColor(color);
        textOrganizationLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textOrganization.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textOrganization.setTextColor(color);
        textNumberLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textNumber.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textNumber.setTextColor(color);
        textEmailLabel.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textEmail.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
        textEmail.setTextColor(color);

        //Get serializable data
        feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");

        //Retreive the Contact Instance
        Contact contact = ((D6CommunicatorApplication) getApplication()).getDaoSession().getContactDao().load(feedItem.getIdentifier());

        //Display the Data
        textName.setText(contact.getTitle());
        textJob.setText(contact.getDetails());
        textOrganization.setText(feedItem.getUserFeed().getFeed().getTitle());
        textNumber.setText(contact.getPhone());
        textEmail.setText(contact.getEmail());

        //Set Button Listeners
        buttonCall.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);
        buttonSms.setOnClickListener(this);
        buttonEmail.setOnClickListener(this);

        // With ads enabled but no banner available, neither ad view's visibility is touched, so
        // both keep whatever the layout declares.
        if (settings.getAdsEnabled()) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            int containerWidth = metrics.widthPixels;

            AdConfigCache.Banner ad = AdConfigCache.getInstance().getRandomBanner();

            if (ad != null) {
                // Scales the banner so its width fills 90% of the screen, keeping its aspect
                // ratio: a 1080 px wide screen and a 320x50 banner give scale 3.0375, so the view
                // becomes 972x151 after the int casts truncate.
                double scale = ((double) containerWidth / (double) ad.getWidth()) * 0.9;
                // The suffix test is case-sensitive; only a name ending in lowercase ".gif" goes
                // to the Fresco view, which auto-plays animations, and everything else goes to the
                // network image view.
                if (ad.getFileName().endsWith(".gif")) {
                    imgAd.setVisibility(View.GONE);
                    Uri uri = Uri.parse(ad.getAdUrl());
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    imgAdGif.setController(controller);

                    imgAdGif.getLayoutParams().width = (int) (ad.getWidth() * scale);
                    imgAdGif.getLayoutParams().height = (int) (ad.getHeight() * scale);

                    // The impression is logged as soon as the banner is set up, before the image
                    // has actually loaded.
                    BannerImpression ai = new BannerImpression(ad, "m");
                    AdImpressionLogger.getInstance(null).logImpression(ai);

                    // The banner is kept as the view's tag so the click listener reads it back
                    // from the clicked view instead of capturing a local variable.
                    imgAdGif.setTag(ad);
                    imgAdGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner ad = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(ad);
                        }
                    });

                    imgAdGif.setVisibility(View.VISIBLE);
                } else {
                    imgAdGif.setVisibility(View.GONE);
                    imgAd.setImageUrl(ad.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
                    imgAd.getLayoutParams().width = (int) (ad.getWidth() * scale);
                    imgAd.getLayoutParams().height = (int) (ad.getHeight() * scale);

                    BannerImpression ai = new BannerImpression(ad, "m");
                    AdImpressionLogger.getInstance(null).logImpression(ai);

                    imgAd.setTag(ad);
                    imgAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner ad = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(ad);
                        }
                    });

                    imgAd.setVisibility(View.VISIBLE);
                }
            }
        } else {
            imgAd.setVisibility(View.GONE);
            imgAdGif.setVisibility(View.GONE);
        }

        setUpZoomBar();
    }

    private void onBannerClicked(AdConfigCache.Banner ad) {
        // A banner that is not clickable opens nothing and logs no click.
        if (!ad.getClickable()) {
            return;
        }
        // Builds the click-log URL on the banner's log endpoint; Locale.US keeps the %d values in
        // ASCII digits whatever the app locale, and the user id is looked up in the ad cache by
        // client id.
        String uri = String.format(Locale.US, new StringBuilder(ad.getAdLogUrl())
                .append("?clientId=%d")
                .append("&userId=%d")
                .append("&bannerId=%d")
                .append("&bannerClientId=%d")
                .append("&type=c")
                .append("&pf=%s")
                .append("&r=%d")
                .toString(),
                ad.getClientId(),
                AdConfigCache.getInstance().getUserIdForClientId(new Long(ad.getClientId())),
                ad.getBannerId(),
                ad.getBannerClientId(),
                "m",
                new Random().nextInt()
        );

        // The log URL itself is opened with ACTION_VIEW, so whatever app handles http links
        // (usually a browser) loads it.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared one by one; a click from any other view does nothing.
        if (v.getId() == R.id.button_call) {
            callPhoneNumber();
        } else if (v.getId() == R.id.button_sms) {
            smsPhoneNumber();
        } else if (v.getId() == R.id.button_email) {
            emailContactPerson();
        }else if (v.getId() == R.id.button_add){
            addContactToPhone();
        }
    }

    /**
     * This method is used for Call the Number
     */
    public void callPhoneNumber()
    {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed; the displayed text is appended to "tel:" without encoding.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + textNumber.getText()));
        startActivity(callIntent);
    }

    /**
     * This method is used for Send SMS to the Number
     */
    public void smsPhoneNumber()
    {
        // Opens the messaging app with the displayed number as recipient and no message text.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" + textNumber.getText()));
        startActivity(smsIntent);
    }

    /**
     * This method is used for Send Email to the Contact
     */
    public void emailContactPerson()
    {
        // Uses the e-mail address exactly as shown on screen; an empty field gives a bare
        // "mailto:" with no recipient.
        Intent mailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:" + textEmail.getText());
        mailIntent.setData(data);
        startActivity(mailIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        // The action bar title is the same feed title shown in the organization field.
        getSupportActionBar().setTitle(feedItem.getUserFeed().getFeed().getTitle());
        return super.onCreateOptionsMenu(menu);
    }

    private void setUpZoomBar() {
        zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
        layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
        zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                hideZoomBar();
            }
        };

        // The starting progress is the label's size in sp less 14: a 16 sp label gives 2, and the
        // int cast truncates any fraction.
        zoomBar.setProgress((int) (textNameLabel.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 14));
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Progress p gives labels p+14 sp and values p+12 sp, so progress 2 gives 16 sp
                // labels and 14 sp values; labels stay 2 sp larger at every step.
                textNameLabel.setTextSize(zoomBar.getProgress() + 14);
                textNumberLabel.setTextSize(zoomBar.getProgress() + 14);
                textJobLabel.setTextSize(zoomBar.getProgress() + 14);
                textOrganizationLabel.setTextSize(zoomBar.getProgress() + 14);
                textEmailLabel.setTextSize(zoomBar.getProgress() + 14);

                textName.setTextSize(zoomBar.getProgress() + 12);
                textNumber.setTextSize(zoomBar.getProgress() + 12);
                textJob.setTextSize(zoomBar.getProgress() + 12);
                textOrganization.setTextSize(zoomBar.getProgress() + 12);
                textEmail.setTextSize(zoomBar.getProgress() + 12);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user is dragging, the pending hide is cancelled so the bar cannot
                // slide away under their finger.
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-arms the hide timer after the drag ends, so the bar stays up for the full
                // delay after the last touch.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }
        });

        // The bar starts GONE; after its first hide it ends INVISIBLE instead, which keeps its
        // space in the layout.
        zoomBarContainer.setVisibility(View.GONE);
        layoutTouch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap (little vertical movement) toggles the zoom bar
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Treats the gesture as a tap when the floored up-position lies within [y-10,
                    // y+10) of the floored down-position: a down at 200.7 and an up at 209.9 count
                    // (209 < 210), an up at 210.0 does not.
                    if (Math.floor(event.getY()) >= Math.floor(y) - 10 && Math.floor(event.getY()) < Math.floor(y) + 10) {
                        if (zoombarShow == 1) {
                            showZoomBar();
                            // Returning true consumes the tap; any other event returns false so
                            // the ScrollView still scrolls normally.
                            return true;
                        } else if (zoombarShow == 0) {
                            // Cancels the pending auto-hide before hiding by hand so the Runnable
                            // does not start a second slide-down later.
                            handler.removeCallbacks(runnable);
                            hideZoomBar();
                            return true;
                        }
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                }
                return false;
            }
        });
    }

    private void hideZoomBar() {
        // State 2 during the slide-down makes taps fall through until the animation ends and sets
        // the state back to 1.
        zoombarShow = 2;

        Animation a = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_bar_slide_down);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the animation ends, so the bar stays visible while
                // it slides away.
                zoomBarContainer.setVisibility(View.INVISIBLE);
                zoombarShow = 1;
            }
        });
        zoomBarContainer.startAnimation(a);
    }

    private void showZoomBar() {
        zoombarShow = 2;
        // The container must be visible before the slide-up starts, or the animation would run on
        // a hidden view.
        zoomBarContainer.setVisibility(View.VISIBLE);

        Animation a = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_bar_slide_up);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The hide timer starts as the slide-up begins, so the delay includes the
                // animation's own duration.
                handler.postDelayed(runnable, ZOOM_BAR_DELAY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only once fully shown does the state become 0, letting a tap hide the bar.
                zoombarShow = 0;
            }
        });
        zoomBarContainer.startAnimation(a);
    }

/**
 * This method will add the contact to the phone
 */
public void addContactToPhone(){

    // ACTION_INSERT with the raw-contact type opens the contacts app's new-contact editor
    // prefilled with these extras; nothing is saved until the user confirms there.
    Intent intent = new Intent(Intent.ACTION_INSERT);
    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
    // Every field is read from the TextViews, so the phone gets exactly the text on screen,
    // including the feed title as company.
    String emailAddress = textEmail.getText().toString();
        String phone_number = textNumber.getText().toString();
        String name  = textName.getText().toString();
        String organisation = textOrganization.getText().toString();
        String job = textJob.getText().toString();

        intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                emailAddress);
        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                phone_number);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY,
                organisation);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job);
        startActivity(intent);

}
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleManager before super stores it, so resources for
        // this activity resolve in the locale LocaleManager selects rather than the system one.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
