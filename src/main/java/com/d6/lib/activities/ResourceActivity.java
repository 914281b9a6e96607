/*
 * Displays one Resource passed in the launching Intent: it marks the matching feed item as read in
 * the database and shows the title, body, date and feed image in the user's chosen language. An
 * open button views the item's URL; document links go through an embedded viewer. A tap on the
 * scroll view slides a zoom SeekBar in or out, and it resizes the title and body text. A shared
 * Handler and Runnable hide the bar ZOOM_BAR_DELAY ms after it appears or after a drag ends, and
 * zoombarShow keeps taps from clashing with running animations. When ads are enabled, a random
 * banner is scaled to 90% of the screen width, shown as an animated or static image, and logged as
 * an impression; a click opens a logging URL.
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
import com.d6.lib.models.Resource;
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
import java.util.Locale;
import java.util.Random;

public class ResourceActivity extends AppCompatActivity {

	/**
	 * Milliseconds the zoom bar stays visible before the posted runnable hides it.
	 */
	private static final int ZOOM_BAR_DELAY = 3000;
	private SeekBar zoomBar;
	private TextView textTitle,textDetails,textDate;
	private NetworkImageView imageFeed;
	private String url;
	private D6NetworkImageAdView imgAd;
	private SimpleDraweeView imgAdGif;
	/**
	 * 1 means hidden and ready to show, 0 means fully shown, and 2 means a slide animation is
	 * running, during which taps fall through to the scroll view.
	 */
	private int zoombarShow = 1;
	private Handler handler;
	private Runnable runnable;
	private LinearLayout zoomBarContainer;
	private ScrollView layoutTouch;
	/**
	 * Position of the last ACTION_DOWN; only y is used, to tell a tap from a scroll.
	 */
	float x=0,y=0;
	private Button open;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_resource);

		EmTracker.getInstance(getApplicationContext(), "com.d6","school-communicator", "ResourceActivity", "YOUR_TRACKER_ID",false).getTracker();
		
		textTitle = (TextView)findViewById(R.id.text_title);
		textDetails = (TextView)findViewById(R.id.text_details);
		zoomBar = (SeekBar)findViewById(R.id.zoom_bar);
		layoutTouch = (ScrollView)findViewById(R.id.layout_touch);
		zoomBarContainer = (LinearLayout)findViewById(R.id.zoom_bar_container);
		imgAd = (D6NetworkImageAdView)findViewById(R.id.imgAd);
		imgAdGif = (SimpleDraweeView)findViewById(R.id.imgAdGif);
		open = (Button)findViewById(R.id.button_open);

		textDate = (TextView)findViewById(R.id.text_date);
		imageFeed = (NetworkImageView)findViewById(R.id.image_feed);
		DaoSession daoSession = ((D6CommunicatorApplication)getApplication()).getDaoSession();
		
		// The Intent must carry a Resource under "FEED_ITEM". The session is attached because an
		// entity read back from an Intent arrives without one.
		Resource item = (Resource)getIntent().getSerializableExtra("FEED_ITEM");
		item.__setDaoSession(daoSession);


		// Writing the read flag back through the DAO stores it in the database, not just in this
		// copy.
		FeedItem feedItem = daoSession.getFeedItemDao().load(item.getIdentifier());
		feedItem.setRead(true);
		daoSession.getFeedItemDao().update(feedItem);

		// The feed item is loaded again only to get its user feed id, which selects the Feed whose
		// image is shown.
		Feed f = daoSession.getFeedDao().load(
				daoSession.getFeedItemDao().load(item.getIdentifier()).getUserFeedId());
		
		imageFeed.setImageUrl(f.getImageURL(), ((D6CommunicatorApplication)getApplication()).getImageLoader());
		
		SharedPreferencesManager sharedPreferences = SharedPreferencesManager.getInstance(getApplicationContext());

		textTitle.setText(item.getDefaultTitle(sharedPreferences.getLanguageChoice()));
		textDetails.setText(item.getDefaultBody(sharedPreferences.getLanguageChoice()));
		textDate.setText(getDate(item.getDate().getTime()));

		Settings settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(settings.getColor())));
		getSupportActionBar().setTitle(getString(R.string.resources));

		handler = new Handler();

		// The same Runnable instance must be used for posting and for removeCallbacks, or a
		// pending hide cannot be cancelled.
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				hideZoomBar();
			}
		};

		url = item.getUrl();
		// An empty or missing URL hides the open button.
		if (url == null || url.length() == 0){
			open.setVisibility(View.GONE);
		}
		
		textDetails.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
		textTitle.setTypeface(TypeFaces.get(getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
		zoomBarContainer.setVisibility(View.GONE);
		// This runs before the listener is attached, so it does not resize the text. getTextSize
		// returns pixels, turned into sp, so a 22 sp title gives (22 - 20) / 2 = 1.
		zoomBar.setProgress((int) ((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20) / 2));
		zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Ending a drag starts the hide timer again; starting one cancels it, so the bar
				// stays up while in use.
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacks(runnable);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setTextSize takes sp. A progress of p gives a title of 20 + 2p sp and a body of
				// 13 + p sp, so p = 5 gives 30 sp and 18 sp.
				textTitle.setTextSize(20 + zoomBar.getProgress() * 2);
				textDetails.setTextSize(13 + zoomBar.getProgress());
			}
		});
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String extra = "";
				// This is a substring check anywhere in the URL, so ".docx" and ".xlsx" also
				// match. Matching URLs are opened through an embedded document viewer, encoded as
				// its url parameter.
				if (url.contains(".pdf") || url.contains(".doc") || url.contains(".xls")){
					extra="http://docs.google.com/gview?embedded=true&url=";
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Only the viewer form is encoded, because the item URL is nested as a query
				// parameter; other URLs are parsed as they are.
				Uri data = Uri.parse(extra + (extra.isEmpty() ? url : Uri.encode(url)));
				intent.setData(data);
				startActivity(intent);
			}
		});
		layoutTouch.setOnTouchListener(new View.OnTouchListener() {
			
			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An up event counts as a tap when its floored y is within [y - 10, y + 10) of the
				// down position. With a down at 200, an up at 205 counts, but an up at 210 or 215
				// does not. Returning true consumes the tap; false lets the scroll view scroll.
				if ( event.getActionMasked() == MotionEvent.ACTION_UP) {
					if ( Math.floor(event.getY()) >= (Math.floor( y ) - 10)
							&&
							Math.floor(event.getY()) < (Math.floor( y ) + 10))
					{
						if (zoombarShow == 1){
							showZoomBar();
							return true;
						} else if (zoombarShow == 0){
							// Cancelling the pending hide keeps it from starting a second
							// slide-down after this one.
							handler.removeCallbacks(runnable);
							hideZoomBar();
							return true;
						}
					} 
					return false;

	            } else if ( event.getActionMasked() ==  MotionEvent.ACTION_DOWN) {
	                x=event.getX();
	                y=event.getY();
	            } 

	            return false;
			}
		});
		
		if (settings.getAdsEnabled()){
			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displaymetrics);
	        int width = displaymetrics.widthPixels;
			
			com.d6.lib.ads.AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
			
			if (banner != null){
	            // For a 1080 px screen and a 540 px banner, scale = 1080 / 540 * 0.9 = 1.8, so the
	            // banner is drawn 972 px wide, with its height scaled by the same factor.
	            double scale = (double)width / (double)banner.getWidth() * 0.9;
	            // The choice rests only on the file name suffix. GIFs go to the Fresco drawee with
	            // autoplay; everything else loads through the Volley image loader into imgAd.
	            if (banner.getFileName().endsWith(".gif")){
	            	imgAd.setVisibility(View.GONE);
		            //handle the gif
		            Uri uri = Uri.parse(banner.getAdUrl());
		            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
		                .setUri(uri)
		                .setAutoPlayAnimations(true)
		                .build();
		            imgAdGif.setController(controller);
		            
		            imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * scale);
		            imgAdGif.getLayoutParams().height =  (int) (banner.getHeight() * scale);

		            BannerImpression bannerImpression = new BannerImpression(banner, "m");
		            AdImpressionLogger.getInstance(null).logImpression(bannerImpression);
		            
		            // The banner is kept as the view's tag so the shared click handler can read it
		            // back from the clicked view.
		            imgAdGif.setTag(banner);
		            imgAdGif.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AdConfigCache.Banner banner = (AdConfigCache.Banner) v.getTag();
							onBannerClicked(banner);
						}
					});
		            imgAdGif.setVisibility(View.VISIBLE);

	            } else {
	            	imgAdGif.setVisibility(View.GONE);
	            	//handle it just like an image
	                imgAd.setImageUrl(banner.getAdUrl(), 
	    						((D6CommunicatorApplication)getApplication()).getImageLoader());
		            imgAd.getLayoutParams().width = (int) (banner.getWidth() * scale);
		            imgAd.getLayoutParams().height =  (int) (banner.getHeight() * scale);
	                
		            BannerImpression bannerImpression = new BannerImpression(banner, "m");
		            AdImpressionLogger.getInstance(null).logImpression(bannerImpression);
		            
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

		} else {
			imgAd.setVisibility(View.GONE);
			imgAdGif.setVisibility(View.GONE);
		}
	}
    
	private void onBannerClicked(com.d6.lib.ads.AdConfigCache.Banner banner) {
		// A banner that is not clickable opens nothing and logs no click.
		if (!banner.getClickable()) {
			return;
		}
		// The parameters are printf placeholders filled below. Locale.US keeps the numbers in
		// ASCII digits whatever the device locale is. r gets a fresh random int, which may be
		// negative.
		String logUrl = new StringBuilder(banner.getAdLogUrl()).append("?clientId=%d")
				.append("&userId=%d")
				.append("&bannerId=%d").append("&bannerClientId=%d").append("&type=c").append("&pf=%s").append("&r=%d").toString();
		String url = String.format(Locale.US, logUrl, banner.getClientId(),
				AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId())),
				banner.getBannerId(), banner.getBannerClientId(), "m", new Random().nextInt());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri data = Uri.parse(url);
		intent.setData(data);
		startActivity(intent);
		
	}

	private void hideZoomBar() {
		// The state stays 2 until the slide-down ends, when the bar becomes INVISIBLE and the
		// state returns to 1, so the next tap can show it again.
		zoombarShow = 2;
		Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_down);
		slideDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				zoomBarContainer.setVisibility(View.INVISIBLE);
				zoombarShow = 1;
			}
		});
		zoomBarContainer.startAnimation(slideDown);
	}

	private void showZoomBar() {
		zoombarShow = 2;
		// The bar must be visible before the slide-up starts, or the animation would not be seen.
		zoomBarContainer.setVisibility(View.VISIBLE);
		Animation slidUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_bar_slide_up);
		slidUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The hide delay counts from the start of the slide-up, not its end.
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				zoombarShow = 0;
			}
		});
		zoomBarContainer.startAnimation(slidUp);
	}

	private String getDate(long time) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(time);
	    // The day has no leading zero and the month is spelled out in the device's default locale.
	    SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
	    return sdf.format(cal.getTime());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Applies the stored locale before onCreate, so the strings and the date format use it.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
}
