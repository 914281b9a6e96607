/*
 * Pages full-screen through the image items of one gallery category, opening on the picture tapped
 * in the grid, and lets the user save or share the current picture. onCreate sorts the category's
 * items by descending identifier and collects the images in that order into galleries. It then
 * sets up a GalleryViewPager as the whole content view, and the pager position survives recreation
 * under the "current" key. The menu's download and share actions fetch the large image through the
 * application's Volley ImageLoader and store it with MediaStore. On API 23 to 28 they first
 * request storage permission and resume in onRequestPermissionsResult by request code.
 */
package com.d6.lib.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GalleryViewPagerAdapter;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.views.GalleryViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryViewerActivity extends AppCompatActivity {

	private GalleryViewPager galleryViewPager;
	private GalleryViewPagerAdapter galleryViewPagerAdapter;
	private int currentItem;
	/**
	 * Holds image items only, in pager order; the menu actions index it by the pager's current
	 * position.
	 */
	private ArrayList<Gallery> galleries = new ArrayList<Gallery>();
	private GalleryViewerActivity instance;
	/**
	 * Kept from onCreateOptionsMenu so the share action can be run again once permission is
	 * granted.
	 */
	private Menu menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();

		instance = this;
		
		Settings settings = application.getApplicationSettings();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		getSupportActionBar().setTitle(getString(R.string.gallery));
		
		GalleryCategory galleryCategory = (GalleryCategory) getIntent().getSerializableExtra("category");
		Gallery gallery = (Gallery) getIntent().getSerializableExtra("gallery");
		
		// The category arrives as a serializable extra; attaching the session lets getGalleryList
		// load its items through the DAO.
		galleryCategory.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
		List<Gallery> galleryList = galleryCategory.getGalleryList();
		ArrayList<String> galleryMediumUrls = new ArrayList<String>();
		
		Collections.sort(galleryList, new Comparator<Gallery>() {
			@Override
			public int compare(Gallery lhs, Gallery rhs) {
				// The arguments are swapped so the highest identifier comes first; for example,
				// identifiers 3, 9, 5 become 9, 5, 3.
				return (rhs.getIdentifier()).compareTo(lhs.getIdentifier());
			}
		});
		
		
		// index counts image items only, so the tapped picture's position ignores videos. In the
		// order image 9, video 8, image 7, tapping 7 gives position 1.
		int index = 0;
		int currentItem = 0;		
		for (Gallery galleryListItem : galleryList) {
			if (galleryListItem.getGalleryType().equals(Gallery.TYPE_IMAGE)) {
				if (galleryListItem.getIdentifier().equals(gallery.getIdentifier())) {
					currentItem = index;
				}

				galleryMediumUrls.add(galleryListItem.getMeduimImageUrl());
				galleries.add(galleryListItem);
				index ++;
			}
		}
		
		galleryViewPagerAdapter = new GalleryViewPagerAdapter(getApplicationContext(), ((D6CommunicatorApplication)getApplication()).getImageLoader(), ((D6CommunicatorApplication)getApplication()).getDaoSession());
		galleryViewPagerAdapter.setGallery(galleryList);
		
		galleryViewPager = new GalleryViewPager(getApplicationContext());
		galleryViewPager.setAdapter(galleryViewPagerAdapter);

		// After recreation the saved page wins over the tapped item, so rotating the device keeps
		// the picture the user swiped to.
		if (savedInstanceState != null) {
			int current = savedInstanceState.getInt("current");
			galleryViewPager.setCurrentItem(current);
		} else {
			galleryViewPager.setCurrentItem(currentItem);
		}
		
		setContentView(galleryViewPager);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored so onCreate or onRestoreInstanceState can return to the same page after
		// recreation.
		savedInstanceState.putInt("current", galleryViewPager.getCurrentItem());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		galleryViewPager.setCurrentItem(savedInstanceState.getInt("current"));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gallery, menu);
		this.menu = menu;

        // Force the overflow menu even on devices with a hardware menu key
        try {
            // If the field lookup or write fails, the exception is swallowed and the menu keeps
            // the device's default behaviour.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

		MenuItem downloadItem = menu.findItem(R.id.download_image);
		
		// High-resolution downloads are offered only when the application settings allow them;
		// otherwise the action is hidden.
		if (((D6CommunicatorApplication) getApplication()).getApplicationSettings().getGalleryHiRes()) {
			downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Read at click time, so the picture on screen at that moment is the one
					// saved.
					Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						// On API 23 to 28, the download waits for the permission result. Request
						// code 101 is matched in onRequestPermissionsResult, which performs the
						// download. From API 29 on, MediaStore takes the picture without it.
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
					} else {
						Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();
						((D6CommunicatorApplication) getApplication()).getImageLoader().get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
							@Override
							public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isReleased) {
								// Volley's ImageLoader may call onResponse at once with no bitmap
								// while the request is still running. This check skips that call
								// and saves when the picture arrives. A failed load only reaches
								// the empty onErrorResponse, so the user sees no message after the
								// first toast.
								if (imageContainer.getBitmap() != null) {
									// Stores the bitmap in the shared image collection with an
									// empty title and description.
									MediaStore.Images.Media.insertImage(getContentResolver(), imageContainer.getBitmap(), "", "");
									Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});
					}
					// Returning true marks the click as handled.
					return true;
				}
			});
		} else {
			downloadItem.setVisible(false);
		}
		
		MenuItem shareItem = menu.findItem(R.id.share_image);
		
		shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// On API 23 to 28 MediaStore takes the picture only with this permission. Request
				// code 102 runs the share again from onRequestPermissionsResult once it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
						&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
					return true;
				}
				// Looked up only after the permission check passes, so a share that waits for
				// permission picks the picture showing when it runs again.
				Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());
				((D6CommunicatorApplication) getApplication()).getImageLoader().get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isReleased) {
						if (imageContainer.getBitmap() != null) {
							Uri uri = null;
							// The picture is shared through MediaStore, whose content URI other
							// apps may read (a file:// URI may not leave the app from API 24 on).
							// The timestamp gives each shared picture a distinct name.
							String saved = MediaStore.Images.Media.insertImage(getContentResolver(), imageContainer.getBitmap(), "share_image_" + System.currentTimeMillis(), "");
							if (saved != null)
								uri = Uri.parse(saved);

							// uri stays null when the insert failed, and then no share sheet is
							// shown.
							if (uri != null) {
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
								shareIntent.setType("image/*");
								startActivity(Intent.createChooser(shareIntent, "Share Image"));
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
				// Returns at once; the share sheet opens later, when the image load completes.
				return true;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 101: {
				// A denied or cancelled request, which gives empty results, saves nothing and
				// shows no message.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Looked up when the permission result arrives, so the saved picture is the
					// one showing then.
					Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());
					Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();
					((D6CommunicatorApplication) getApplication()).getImageLoader().get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isReleased) {
							if (imageContainer.getBitmap() != null) {
								MediaStore.Images.Media.insertImage(getContentResolver(), imageContainer.getBitmap(), "", "");
								Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
				}

				return;
			}
			case 102: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Fires the share item's click listener again through the saved menu. With
					// permission now granted, it passes the check and shares the current picture.
					menu.performIdentifierAction(R.id.share_image, 0);
				}
				return;
			}
			default:
				// Other request codes go to the base class.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Applies the chosen locale to the base context before resources are read, so the menu and
		// title strings match the user's language.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
}
