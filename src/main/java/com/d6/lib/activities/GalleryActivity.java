/*
 * Shows the pictures and videos of one gallery category in a grid, with the title in the user's
 * chosen language. The feed item passed in the intent extra "FEED_ITEM" names the category. The
 * category is loaded from the DAO session and handed by identifier to GalleryGridAdapter. Tapping
 * an image opens GalleryViewerActivity with the category and the tapped item, and tapping any
 * other type opens its video URL with an outside viewer.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import em.app.tracker.EmTracker;

public class GalleryActivity extends FeedItemActivity {

	/**
	 * Step size for loading more: each load-more click asks for this many more items than the last
	 * request.
	 */
	private static final int MAX_LOAD_AMOUNT = 30;
	/**
	 * Running total of items requested. It starts at 30 and grows by 30 per click, so three clicks
	 * ask for 120.
	 */
	private int loadAmount = MAX_LOAD_AMOUNT;
	private GridView liveFeedList;
	private Button moreButton;
	
	@Override
	protected void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		setContentView(R.layout.activity_gallery);
		
		// Initialize Tracker
		EmTracker.getInstance(getApplicationContext(),
				"com.d6",
				"school-communicator",
				"GalleryActivity",
				"YOUR_TRACKER_INSTANCE_KEY", false).getTracker();
		
		// Settings
		Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		
		liveFeedList = (GridView) findViewById(R.id.list_feeds);

		final FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");
		// Loads the category whose key is the feed item's identifier. The rest of onCreate
		// dereferences the result, so the feed item must name a stored category.
		final GalleryCategory galleryCategoryItem = ((D6CommunicatorApplication) getApplication()).getDaoSession().getGalleryCategoryDao().load(feedItem.getIdentifier());
		
		final GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter((D6CommunicatorApplication) getApplication(), galleryCategoryItem.getIdentifier());

		moreButton = new Button(this);
		moreButton.setText(getResources().getText(R.string.button_load_more));
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter receives the cumulative count, for example 60 after the first click,
				// not the size of one page.
				loadAmount = loadAmount + MAX_LOAD_AMOUNT;
				galleryGridAdapter.retrieveGalleryItems(feedItem.getIdentifier(), loadAmount);
			}
		});
		liveFeedList.setAdapter(galleryGridAdapter);
		liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				Gallery gallery = (Gallery) galleryGridAdapter.getItem(position);
				// Only image items go to the swipeable viewer; every other type is treated as a
				// video and opened by its URL.
				if (gallery.getGalleryType() == Gallery.TYPE_IMAGE) {
					Intent intent = new Intent(getApplicationContext(), GalleryViewerActivity.class);
					intent.putExtra("category", galleryCategoryItem);
					intent.putExtra("gallery", gallery);
					startActivity(intent);
				} else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gallery.getVideoUrl()));
					startActivity(browserIntent);
				}
			}
		});
		
		// Falls back to the first locale, so the category needs at least one; get(0) on an empty
		// list throws.
		GalleryCategoryLocale galleryCategoryLocale = galleryCategoryItem.getGalleryCategoryLocaleList().get(0);

		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
		
		// Later entries that pass the language check replace earlier ones, so the last match sets
		// the title.
		for (GalleryCategoryLocale galleryCategoryLocaleIndex : galleryCategoryItem.getGalleryCategoryLocaleList()) {
			if (galleryCategoryLocaleIndex.getLang() == sharedPreferencesManager.getLanguageChoice()) {
				galleryCategoryLocale = galleryCategoryLocaleIndex;
			}
		}
		
		getSupportActionBar().setTitle(galleryCategoryLocale.getTitle());
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context before the activity's resources are set up, so strings such as
		// the load-more label come in the locale LocaleManager applies.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
}
