/*
 * Shows one news item passed in as a serialized feed item: it loads the stored news record and
 * fills the title, date and body in the chosen language. It also wires sharing, an external link,
 * an optional ad banner and a link to one related item. A tap on the scroll area slides a zoom bar
 * in or out, and the seek bar rescales the three texts. A shared Handler and Runnable hide the bar
 * after a delay, and the zoombarShow field keeps taps from starting a second animation while one
 * is running. Related-item clicks start the matching detail activity with an extra under
 * "FEED_ITEM".
 */
package com.d6.lib.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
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
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class NewsActivity extends FeedItemActivity {

	/**
	 * Delay in milliseconds before the zoom bar hides itself, as passed to Handler.postDelayed.
	 */
	private static final int ZOOM_BAR_DELAY = 3000;
	private TextView textTitle;
	private TextView textDate;
	private TextView textDetails;
	private ImageView buttonShare;
	private NetworkImageView feedImage;
	private SeekBar zoomBar;
	private ScrollView layoutTouch;
	private LinearLayout zoomBarContainer;
	/**
	 * One Runnable instance is posted and removed by several listeners, so
	 * removeCallbacks(runnable) cancels exactly the pending auto-hide and no other work.
	 */
	private Runnable runnable;
	private Handler handler;
	private D6NetworkImageAdView imgAd;
	private SimpleDraweeView imgAdGif;
	private LinearLayout relatedItemLayout;
	private TextView relatedLabel;
	private View more;
	/**
	 * Touch position recorded on ACTION_DOWN; only y is compared on ACTION_UP to decide whether
	 * the gesture was a tap rather than a scroll.
	 */
	float x = 0, y = 0;

	/**
	 * Zoom bar state: 1 means hidden and a tap shows it, 0 means fully shown and a tap hides it, 2
	 * means an animation is running and taps are ignored.
	 */
	private int zoombarShow = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);

		EmTracker
				.getInstance(this.getApplicationContext(),
						"com.d6",
						"school-communicator",
						"NewsActivity",
						"YOUR_EM_TRACKER_API_KEY",
						false).getTracker();

		textTitle = (TextView) findViewById(R.id.text_title);
		textDate = (TextView) findViewById(R.id.text_date);
		textDetails = (TextView) findViewById(R.id.text_details);
		buttonShare = (ImageView) findViewById(R.id.button_share);
		zoomBar = (SeekBar) findViewById(R.id.zoom_bar);
		layoutTouch = (ScrollView) findViewById(R.id.layout_touch);
		zoomBarContainer = (LinearLayout) findViewById(R.id.zoom_bar_container);
		imgAd = (D6NetworkImageAdView) findViewById(R.id.imgAd);
		imgAdGif = (SimpleDraweeView) findViewById(R.id.imgAdGif);
		relatedItemLayout = (LinearLayout) findViewById(R.id.feed_background);
		relatedLabel = (TextView) findViewById(R.id.related_content_label);
		more = findViewById(R.id.button_more);
		feedImage = (NetworkImageView) findViewById(R.id.image_feed);

		// Callers must put the FeedItem under "FEED_ITEM"; the lines below dereference it and the
		// loaded News without null checks.
		final FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra(
				"FEED_ITEM");

		// The News row is looked up with the feed item's identifier as its key, so both records
		// share the same id.
		final News newsItem = ((D6CommunicatorApplication) getApplication())
				.getDaoSession().getNewsDao().load(feedItem.getIdentifier());
		
		
		// Background image comes from the feed the item belongs to.
		feedImage.setImageUrl(((D6CommunicatorApplication) getApplication())
				.getDaoSession().getFeedDao()
				.load(feedItem.getUserFeedId()).getImageURL(),
				((D6CommunicatorApplication) getApplication()).getImageLoader());
		
		
		// The language choice read here selects which localized title, body and url are shown.
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this.getApplicationContext());
		
		textTitle.setText(newsItem.getDefaultTitle(prefs.getLanguageChoice()));
		textDetails.setText(newsItem.getDefaultBody(prefs.getLanguageChoice()));
		textDate.setText(getNewsDate(feedItem.getDate()));

		// Application settings: sharing, colour and ads
		Settings appSettings = ((D6CommunicatorApplication) getApplication())
				.getApplicationSettings();
		Log.i("NewsActivity", "IS SHARING ENABLED: " + appSettings.getSharingNews());
		// This first pass depends only on news sharing; the check further down also requires
		// sharing to be enabled globally and sets the button to GONE otherwise.
		if (appSettings.getSharingNews() != true)
			buttonShare.setVisibility(View.INVISIBLE);
		else
			buttonShare.setVisibility(View.VISIBLE);

		// Color.parseColor throws IllegalArgumentException if the settings colour string cannot be
		// parsed, so this screen relies on a valid colour value.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appSettings.getColor())));
		getSupportActionBar().setTitle(R.string.news);

		// Hides the zoom bar when posted
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				hideZoomBar();
			}
		};


		// Bold is applied on top of the asset font.
		textDetails.setTypeface(TypeFaces.get(
				getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
		textDate.setTypeface(TypeFaces.get(
				getApplicationContext(), "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
		textTitle.setTypeface(TypeFaces.get(
				getApplicationContext(), "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);


		// Tinting of the share icon
		Drawable drawable = getApplicationContext().getResources().getDrawable(
				R.drawable.share_white);
		// MULTIPLY on a white icon yields the icon drawn in the settings colour.
		drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(appSettings.getColor()), PorterDuff.Mode.MULTIPLY));
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		buttonShare.setImageDrawable(drawable);

		if (appSettings.getSharingEnabled() && appSettings.getSharingNews()) {
			buttonShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog();
				}
			});
		} else {
			buttonShare.setVisibility(View.GONE);
		}
		// The bar starts GONE with zoombarShow at 1, so the first tap shows it.
		zoomBarContainer.setVisibility(View.GONE);

		// Initial progress comes from the title's current size in sp, truncated to int: 24 sp
		// gives (24 - 20) / 2 = 2.
		zoomBar.setProgress((int) ((textTitle.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 20) / 2));
		zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releasing the thumb re-arms the auto-hide so the bar disappears ZOOM_BAR_DELAY
				// ms after the last drag.
				handler.postDelayed(runnable, ZOOM_BAR_DELAY);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Cancels the pending hide while dragging, so the bar cannot slide away under the
				// user's finger.
				handler.removeCallbacks(runnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Sizes are in sp and grow linearly with progress: at progress 3 the title is 26,
				// the date 15 and the details 16.
				textTitle.setTextSize(20 + zoomBar.getProgress() * 2);
				textDate.setTextSize(12 + zoomBar.getProgress());
				textDetails.setTextSize(13 + zoomBar.getProgress());
			}
		});

		layoutTouch.setOnTouchListener(new View.OnTouchListener() {

			@TargetApi(Build.VERSION_CODES.FROYO)
			public boolean onTouch(View v, MotionEvent event) {

				// Only release events decide tap versus scroll; down events just record the
				// starting point below.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// A tap is an up event within 10 px of the down y after flooring: a down at
					// 100.4 floors to 100, so an up at 109.9 counts as a tap and an up at 110 does
					// not.
					if (Math.floor(event.getY()) >= (Math.floor(y) - 10) && Math.floor(event.getY()) < (Math.floor(y) + 10)) {

						// States 1 and 0 toggle the bar and consume the event; state 2, during an
						// animation, falls through to return false.
						if (zoombarShow == 1) {
							showZoomBar();
							return true;
						} else if (zoombarShow == 0) {
							// The pending auto-hide is removed first so it cannot start a second
							// slide-down after this manual hide.
							handler.removeCallbacks(runnable);
							hideZoomBar();
							return true;
						}

					} else
						return false;
				}

				else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling keeps
				// working.
				return false;
			}
		});

		// "More" button opens the item's url in the browser
		final String url = newsItem.getDefaultUrl(prefs.getLanguageChoice());
		// With no url for the chosen language the button is removed from the layout instead of
		// doing nothing on click.
		if (url != null)
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		else
			more.setVisibility(View.GONE);

		// ADS
		if (appSettings.getAdsEnabled()) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Display metrics are read from the default display so the banner can be sized to the
			// real screen width in pixels.
			wm.getDefaultDisplay().getMetrics(displayMetrics);

			int screenWidth = displayMetrics.widthPixels;
			// Get a random banner - if there are any
			AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
			// getRandomBanner may return null, in which case neither ad view is touched and both
			// keep their layout visibility.
			if (banner != null) {
				// Scale to 90% of the screen width
				double scaleFactor = (double) screenWidth / (double) banner.getWidth() * 0.9;
				// Names ending in .gif go to the Fresco view with autoplay so they animate; all
				// other files load through the Volley NetworkImageView.
				if (banner.getFileName().endsWith(".gif")) {
					imgAd.setVisibility(View.GONE);
					Uri uri = Uri.parse(banner.getAdUrl());
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
					imgAdGif.setController(controller);
					imgAdGif.getLayoutParams().width = (int) (banner.getWidth() * scaleFactor);
					imgAdGif.getLayoutParams().height = (int) (banner.getHeight() * scaleFactor);
					BannerImpression impression = new BannerImpression(banner, "m");
					// An impression is logged each time this screen is created with a banner,
					// whichever view shows it.
					AdImpressionLogger.getInstance(null).logImpression(impression);
					// The banner rides on the view's tag so the click listener reads it back from
					// the clicked view.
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
					imgAd.setImageUrl(banner.getAdUrl(), ((D6CommunicatorApplication) getApplication()).getImageLoader());
					imgAd.getLayoutParams().width = (int) (banner.getWidth() * scaleFactor);
					imgAd.getLayoutParams().height = (int) (banner.getHeight() * scaleFactor);

					BannerImpression impression = new BannerImpression(banner, "m");
					AdImpressionLogger.getInstance(null).logImpression(impression);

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

		// Setup Related Content
		if (newsItem.getRel().longValue() != 0L) {
			TextView feedType = (TextView) findViewById(R.id.text_feed_type);
			TextView feedDescription = (TextView) findViewById(R.id.text_feed_description);
			final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
			// The module string is matched exactly and case-sensitively; each known module loads
			// its record with the same rel id from its own DAO.
			if (newsItem.getRel_module().equals("Resources")) {
				final Resource resourceItem = daoSession.getResourceDao().load(newsItem.getRel());
				if (resourceItem != null) {
					feedType.setText("Resource");
					feedDescription.setText(resourceItem.getDefaultTitle(prefs.getLanguageChoice()));
					relatedItemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onResourceItemClick(newsItem.getFeedItem());
						}
					});
				} else {
					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Homework")) {
				final Homework homeworkItem = daoSession.getHomeworkDao().load(newsItem.getRel());
				if (homeworkItem != null) {
					feedType.setText("Homework");
					feedDescription.setText(homeworkItem.getDefaultTitle(prefs.getLanguageChoice()));
					relatedItemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onHomeworkItemClick(newsItem.getFeedItem());
						}
					});
				} else {
					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Contacts")) {
				final Contact contactItem = daoSession.getContactDao().load(newsItem.getRel());
				if (contactItem != null) {
					feedType.setText("Contact");
					feedDescription.setText(contactItem.getTitle());
					relatedItemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onContactItemClick(newsItem.getFeedItem());
						}
					});
				} else {
					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Calendar")) {
				final Calendar calendarItem = daoSession.getCalendarDao().load(newsItem.getRel());
				if (calendarItem != null) {
					feedType.setText("Calendar");
					feedDescription.setText(calendarItem.getDefaultTitle(prefs.getLanguageChoice()));
					relatedItemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onCalendarItemClick(newsItem.getFeedItem());
						}
					});
				} else {
					relatedItemLayout.setVisibility(View.GONE);
				}
			} else if (newsItem.getRel_module().equals("Gallery")) {
				final Gallery galleryItem = daoSession.getGalleryDao().load(newsItem.getRel());
				if (galleryItem != null) {
					// Set the image
					NetworkImageView image = (NetworkImageView) findViewById(R.id.image_rel);
					// Gallery content is shown as a picture in image_rel instead of the type and
					// description texts used by the other modules.
					image.setImageUrl(galleryItem.getMeduimImageUrl(),
							((D6CommunicatorApplication) getApplication()).getImageLoader());
					image.setVisibility(View.VISIBLE);

					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent galleryActivity = new Intent(getApplicationContext(),
									GalleryActivity.class);
							// The gallery screen needs a FeedItem, so one is looked up whose
							// identifier equals the gallery's category id.
							List<FeedItem> activeFeedItems = daoSession.getFeedItemDao()
									.queryBuilder()
									.where(FeedItemDao.Properties.Identifier.eq(galleryItem.getGalleryCategoryId()))
									.list();
							// When no matching feed item exists the click does nothing.
							if (activeFeedItems.size() > 0) {
								galleryActivity.putExtra("FEED_ITEM",
										activeFeedItems.get(0));
								startActivity(galleryActivity);
							}
						}
					});
				}
			} else if (newsItem.getRel_module().equals("News")) {
				final News news = daoSession.getNewsDao().load(newsItem.getRel());
				if (news != null) {
					feedType.setText("News");
					feedDescription.setText(news.getDefaultTitle(prefs.getLanguageChoice()));
					relatedItemLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onNewsItemClick(newsItem.getFeedItem());
						}
					});
				} else {
					relatedItemLayout.setVisibility(View.GONE);
					relatedLabel.setVisibility(View.GONE);
				}
			} else {
				relatedItemLayout.setVisibility(View.GONE);
				relatedLabel.setVisibility(View.GONE);
			}
		} else {
			relatedItemLayout.setVisibility(View.GONE);
			relatedLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a click-tracking url for the banner and opens it with ACTION_VIEW, so the browser
	 * handles both the click log and the redirect.
	 */
	private void onBannerClicked(AdConfigCache.Banner banner) {
		// A banner that is not clickable opens nothing and logs no click.
		if (!banner.getClickable()) {
			return;
		}
		StringBuilder sb = new StringBuilder(banner.getAdLogUrl());

		// The query string is appended to the banner's log url and used as a format pattern; the
		// placeholders are filled in order with client id, the user id stored for that client,
		// banner id, banner client id, "m" for pf, and a fresh random int for r, which can be
		// negative.
		String logUrl = String.format(Locale.US, 
				sb.append("?clientId=%d")
						.append("&userId=%d")
						.append("&bannerId=%d")
						.append("&bannerClientId=%d")
						.append("&type=c")
						.append("&pf=%s")
						.append("&r=%d")
						.toString(),
				banner.getClientId(),
				AdConfigCache.getInstance().getUserIdForClientId(
						new Long(
								banner.getClientId())),
				banner.getBannerId(),
				banner.getBannerClientId(),
				"m",
				new Random().nextInt());

		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(logUrl));
		startActivity(i);
	}

	/**
	 * Shares the text currently displayed, so a title or body in the chosen language is what gets
	 * sent.
	 */
	private void showShareDialog() {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String msg_title = textTitle.getText().toString();
		String msg_body = textDetails.getText().toString();
		// A fixed string resource is appended to the body after the news text.
		msg_body += getString(R.string.d6_url);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg_title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg_body);

		TextView layout = new TextView(this);
		layout.setText(R.string.disclamer);
		int padding = getResources().getDimensionPixelOffset(R.dimen.side_menu_padding_items);

		layout.setPadding(padding, padding, padding, padding);
		// The chooser opens only after the user presses accept on the disclaimer; dismissing the
		// dialog shares nothing.
		new AlertDialog.Builder(this)
				.setTitle(R.string.share_with)
				.setView(layout)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						startActivity(Intent.createChooser(shareIntent,
								getResources().getString(R.string.share_with)));
					}
				})
				.show();
	}

	/**
	 * Sets state 2 for the length of the slide-down so taps are ignored, then hides the container
	 * and returns to state 1 when the animation ends.
	 */
	private void hideZoomBar() {
		zoombarShow = 2;
		Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_bar_slide_down);
		slideDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE keeps the container's space in the layout, unlike the GONE used at
				// startup.
				zoomBarContainer.setVisibility(View.INVISIBLE);
				zoombarShow = 1;
			}
		});
		zoomBarContainer.startAnimation(slideDown);
	}

	/**
	 * Makes the container visible before animating so the slide-up is drawn, and holds state 2
	 * until the animation ends.
	 */
	private void showZoomBar() {
		zoombarShow = 2;
		zoomBarContainer.setVisibility(View.VISIBLE);
		Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_bar_slide_up);
		slideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The auto-hide is armed when the animation starts, so the ZOOM_BAR_DELAY
				// countdown includes the slide-up time.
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

		zoomBarContainer.startAnimation(slideUp);
	}

	/**
	 * Formats epoch milliseconds as day, full month name and four-digit year, using the default
	 * locale and time zone; a null timeStamp throws NullPointerException when unboxed.
	 */
	private String getNewsDate(Long timeStamp) {
		// 1. Create a Calendar object
		java.util.Calendar c = java.util.Calendar.getInstance();

		// 2. Assign timeStamp to the Calendar object
		c.setTimeInMillis(timeStamp);
		
		// 3. Format date
		String date = new SimpleDateFormat("d MMMM yyyy").format(c.getTime());
		return date;
	}

	private String getDayOfMonthSuffix(final int i) {
		if (i >= 11 && i <= 13) {
			return "th";
		}
		switch (i % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}
	
    /**
     * Opens another instance of this activity for the related news item; the current screen stays
     * on the back stack.
     */
    private void onNewsItemClick(FeedItem feedItem) {
        Intent newsActivity = new Intent(getApplicationContext(),
                NewsActivity.class);
        newsActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(newsActivity);
    }
    
    private void onCalendarItemClick(FeedItem feedItem) {
        Intent eventActivity = new Intent(getApplicationContext(),
                EventActivity.class);
        eventActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(eventActivity);
    }
    
    private void onContactItemClick(FeedItem feedItem) {
        Intent contactActivity = new Intent(getApplicationContext(),
                ContactActivity.class);
        contactActivity.putExtra("FEED_ITEM", feedItem);
        startActivity(contactActivity);
    }
    
    /**
     * Unlike the news, calendar and contact paths, the resource screen receives a loaded Resource
     * under "FEED_ITEM", looked up by the passed feed item's identifier; a failed lookup puts null
     * in the extra.
     */
    private void onResourceItemClick(FeedItem feedItem) {
        Intent resourceActivity = new Intent(getApplicationContext(), ResourceActivity.class);
        Resource resource = ((D6CommunicatorApplication) getApplication()).getDaoSession().getResourceDao().load(feedItem.getIdentifier());
        resourceActivity.putExtra("FEED_ITEM", resource);
        startActivity(resourceActivity);
    }
    
    /**
     * Like the resource path, this passes a loaded Homework object rather than the FeedItem, keyed
     * by the feed item's identifier.
     */
    private void onHomeworkItemClick(FeedItem feedItem) {
        Intent homeworkActivity = new Intent(getApplicationContext(), HomeworkActivity.class);
        Homework homework = ((D6CommunicatorApplication) getApplication()).getDaoSession().getHomeworkDao().load(feedItem.getIdentifier());
        homeworkActivity.putExtra("FEED_ITEM", homework);
        startActivity(homeworkActivity);
    }
    
	@Override
	protected void attachBaseContext(Context newBase) {
	     // The base context is replaced by the one LocaleManager returns before the activity uses
	     // it, so resources for this screen can follow the locale that LocaleManager applies.
	     super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
}
