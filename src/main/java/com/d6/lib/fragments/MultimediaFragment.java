/*
 * Shows the gallery feed as a grid, optionally topped by one randomly chosen ad banner, and lets
 * the user pick or take a photo and upload it to a feed. onCreateView wires the grid, the banner,
 * and the upload button, which starts the picker or camera with request code 4 or 3.
 * onActivityResult receives the result, normalises the bitmap's rotation and size, and hands it to
 * uploadImage, whose dialog sends it through DataServiceHelper. search narrows the grid using the
 * categories held in DataCache. The adapter, DAO session and cache are set up in onCreateView, so
 * the other methods need it to have run first.
 */
package com.d6.lib.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.HeaderGridView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import em.app.tracker.EmTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Grid fragment that also answers search text from its host through Searchable.
 */
public class MultimediaFragment extends Fragment implements Searchable {

    /**
     * Created in onCreateView with no initial data; search and the item click handler read from
     * it.
     */
    private GalleryGridAdapter galleryGridAdapter;
    private HeaderGridView liveFeedList;
    private DataCache dataCache;
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;
    private View customAdView;
    private final int MAX_LOAD_AMOUNT = 50;

    public GalleryGridAdapter getGalleryGridAdapter() {
        return galleryGridAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EmTracker.getInstance(getContext(), "com.d6", "school-communicator", "MultimediaFragment", "YOUR_TRACKER_APP_ID", false).getTracker();
        View view = inflater.inflate(R.layout.fragment_gallery_feed, container, false);
        liveFeedList = (HeaderGridView) view.findViewById(R.id.list_feeds);
        daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());
        galleryGridAdapter = new GalleryGridAdapter((D6CommunicatorApplication) getActivity().getApplication(), null);

        // A click opens the tapped feed item in GalleryActivity; the position indexes the adapter
        // directly.
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedItem feedItem = (FeedItem) galleryGridAdapter.getItem(position);
                onGalleryItemClick(feedItem);
            }
        });


        // The banner block runs only when the application settings enable ads; otherwise the
        // layout has no ad row.
        if(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getAdsEnabled() == true){
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            int screen_width = metrics.widthPixels;
            customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
            NetworkImageView networkImageView = (NetworkImageView) customAdView.findViewById(R.id.imgAd);
            SimpleDraweeView gifImageView = (SimpleDraweeView) customAdView.findViewById(R.id.imgAdGif);
            AdConfigCache.Banner banner = AdConfigCache.getInstance().getRandomBanner();
            if(banner != null) {
                // The banner is scaled to 90% of the screen width with its aspect ratio kept, e.g.
                // screen 1080 px and banner 600x100 give ratio 1.8, multiplier 1.62, and a 972x162
                // view.
                double aspectRatio = (double) screen_width / (double) banner.getWidth();
                final double multiplier = aspectRatio * .9;
                // Static images go through the Volley NetworkImageView, and GIFs through a Fresco
                // controller that autoplays the animation; the other view is hidden in each case.
                if(banner.getFileName().endsWith(".gif") == false) {
                    String url = banner.getAdUrl();
                    gifImageView.setVisibility(View.GONE);
                    networkImageView.setImageUrl(url, ((D6CommunicatorApplication) getActivity().getApplication()).getImageLoader());
                    networkImageView.getLayoutParams().width = (int) (multiplier * banner.getWidth());
                    networkImageView.getLayoutParams().height = (int) (multiplier * banner.getHeight());
                    ((LinearLayout)view).addView(customAdView, 0);
                    // An impression with platform code "m" is logged as soon as the banner is
                    // placed, before the user sees or taps it.
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);
                    // The banner is kept as the view tag so the click listener can read it back
                    // without holding a reference.
                    customAdView.setTag(banner);
                    networkImageView.setVisibility(View.VISIBLE);
                    customAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner b = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(b);

                        }
                    });
                } else {
                    networkImageView.setVisibility(View.GONE);
                    Uri uri = Uri.parse(banner.getAdUrl());
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();
                    gifImageView.setController(controller);
                    gifImageView.getLayoutParams().width = (int) (multiplier * banner.getWidth());
                    gifImageView.getLayoutParams().height = (int) (multiplier * banner.getHeight());
                    BannerImpression impression = new BannerImpression(banner, "m");
                    AdImpressionLogger.getInstance(null).logImpression(impression);
                    // In the GIF case only the GIF view carries the tag and listener, so taps
                    // elsewhere on the ad row do nothing.
                    gifImageView.setTag(banner);
                    gifImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdConfigCache.Banner b = (AdConfigCache.Banner) view.getTag();
                            onBannerClicked(b);

                        }
                    });
                    gifImageView.setVisibility(View.VISIBLE);
                }
            }
            // The static-image branch already added the ad row at index 0; removing it first keeps
            // addView below from failing on a view that already has a parent. When no banner was
            // found, the empty ad row is still added.
            if(customAdView != null && customAdView.getParent() != null) {
                ((LinearLayout) view).removeViewAt(0);
            }

            ((LinearLayout)view).addView(customAdView, 0);
        }
        // The adapter is attached after the optional header row is in place.
        liveFeedList.setAdapter(galleryGridAdapter);
        dataCache = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication());
        View upload = view.findViewById(R.id.upload);
        // When uploads are turned off the button is hidden, though its listener below is still
        // set.
        if(((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getGalleryUploads() == false) {
            upload.setVisibility(View.GONE);
        }
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative button picks from the media store (request code 4) and positive button
                // opens the camera (request code 3); onActivityResult branches on these same
                // numbers.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Upload Image")
                        .setMessage("Select an image from your gallery or camera to upload.")
                        .setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(galleryIntent, 4);
                            }
                        })
                        .setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(takePictureIntent, 3);
                            }
                        })
                        .show();
            }
        });

        return view;
    }

    /**
     * Opens the banner's click-logging URL in an external viewer, only for banners flagged as
     * clickable.
     */
    private void onBannerClicked(AdConfigCache.Banner banner) {
        if(banner.getClickable()) {
            // A format template: six integer placeholders and one string placeholder, filled in
            // order by the String.format call below.
            String url = new StringBuilder(banner.getAdLogUrl())
                    .append("?clientId=%d")
                    .append("&userId=%d")
                    .append("&bannerId=%d")
                    .append("&bannerClientId=%d")
                    .append("&type=c")
                    .append("&pf=%s")
                    .append("&r=%d")
                    .toString();

            // Locale.US keeps the numbers in ASCII digits whatever the device locale. Arguments in
            // order: client id, the cached user id for that client, banner id, banner client id,
            // platform "m", and a random int that makes each URL unique.
            String formatted = String.format(Locale.US, url,
                    banner.getClientId(),
                    AdConfigCache.getInstance().getUserIdForClientId(new Long(banner.getClientId().intValue())),
                    banner.getBannerId(),
                    banner.getBannerClientId(),
                    "m",
                    new Random().nextInt()
            );
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(formatted));
            startActivity(intent);
        }
    }

    /**
     * Passes the whole FeedItem as an extra, so it must be serialisable or parcelable for the
     * intent.
     */
    private void onGalleryItemClick(FeedItem item) {
        Intent intent = new Intent( getActivity().getApplicationContext(), GalleryActivity.class);
        intent.putExtra("FEED_ITEM", item);
        startActivity(intent);
    }

    @Override
    public void search(String searchText){
        if(searchText == null || searchText.isEmpty()){
            galleryGridAdapter.retrieveGalleryCategories();
            return;
        }

        searchText = searchText.toUpperCase();
        ArrayList<FeedItem> feedItems = dataCache.getGalleryFeedItems();
        ArrayList<FeedItem> feedItemsFiltered = new ArrayList<>();

        // A feed item matches when any gallery title in the user's chosen language, or any locale
        // title of its category, contains the text. For "trip", a category titled "School Trip"
        // matches.
        for(FeedItem item : feedItems){
            GalleryCategory galleryCategory = dataCache.getGalleryCategory(item.getIdentifier());
            for(Gallery gallery : galleryCategory.getGalleryList()){
                if(gallery.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText)){
                    // The contains check keeps an item from being added twice when both the
                    // gallery loop and the locale loop match; break leaves only the current inner
                    // loop.
                    if(!feedItemsFiltered.contains(item)){
                        feedItemsFiltered.add(item);
                        break;
                    }
                }
            }

            for(GalleryCategoryLocale galleryCategoryLocale : galleryCategory.getGalleryCategoryLocaleList()){
                if(galleryCategoryLocale.getTitle().toUpperCase().contains(searchText)){
                    if(!feedItemsFiltered.contains(item)){
                        feedItemsFiltered.add(item);
                        break;
                    }
                }
            }
        }

        // The filtered list replaces the grid contents; an empty list is passed through when
        // nothing matches.
        galleryGridAdapter.retrieveGalleryCategories(feedItemsFiltered);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: with no output URI the camera returns a small bitmap in the "data" extra,
        // uploaded as is without rotation or scaling.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            uploadImage(photo);
        }

        // Gallery result: resolve a file path for EXIF, decode the image, shrink it, rotate it
        // upright, then upload.
        if(requestCode == 4 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // The content URI is turned into a file path through the DATA column, so that
            // ExifInterface can read the file. A cloud or document provider may give no cursor,
            // no row or no DATA column; the path stays null and the orientation 0.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            String picturePath = null;
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) != -1) {
                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            if (cursor != null) {
                cursor.close();
            }
            // With a null path the orientation lookup falls back to 0, so the image is uploaded
            // unrotated.
            int orientation = getCameraPhotoOrientation(getActivity(), selectedImage, picturePath);
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap bitmap;
            try {
                // Read through the content URI, which the picker lets this app read; the file
                // path needs a storage permission from API 23 on.
                bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImage));
            } catch (FileNotFoundException e) {
                // The chosen item can no longer be opened, so nothing is uploaded and no message
                // is shown.
                return;
            }
            // The provider's data is not an image the device can decode.
            if (bitmap == null) {
                return;
            }
            // Downscale large images before upload
            if(bitmap.getWidth() > 800 || bitmap.getHeight() > 800) {

                if (bitmap.getWidth() > 1600 || bitmap.getHeight() > 1600) {
                    if (bitmap.getWidth() > 2400 || bitmap.getHeight() > 2400) {
                        if (bitmap.getWidth() > 3200 || bitmap.getHeight() > 3200) {
                            if (bitmap.getWidth() > 4000 || bitmap.getHeight() > 4000) {
                                if (bitmap.getWidth() > 4800 || bitmap.getHeight() > 4800) {
                                    if (bitmap.getWidth() > 5600 || bitmap.getHeight() > 5600) {
                                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10, false);
                                    } else {
                                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 9, bitmap.getHeight() / 9, false);

                                    }
                                } else {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, false);
                                }
                            } else {
                                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, false);
                            }
                        } else {
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5, false);
                        }
                    } else {
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false);
                    }
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
                }
            }
            // Rotation is applied after downscaling, so the matrix works on the smaller bitmap;
            // filtering is on here, unlike the scaling steps.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix , true);
            if (cursor != null) {
                cursor.close();
            }
            uploadImage(rotatedBitmap);

        }
    }

    /**
     * Shows a preview dialog with a title field and a spinner of active user feeds; nothing is
     * sent unless the user presses Upload.
     */
    private void uploadImage(final Bitmap photo){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialog_upload, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageBitmap(photo);
        // The spinner lists only UserFeed rows whose Active flag is true, labelled by each row's
        // toString through the adapter.
        ArrayAdapter<UserFeed> arrayAdapter = new ArrayAdapter<UserFeed>( getActivity().getApplicationContext(), R.layout.spinner_dark_item, R.id.text1, daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        final Spinner spinner = (Spinner) view.findViewById(R.id.client_list);
        spinner.setAdapter(arrayAdapter);
        final EditText title = (EditText) view.findViewById(R.id.title);

        builder.setTitle("Upload Image")
                .setView(view)
                .setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataServiceHelper dataServiceHelper = DataServiceHelper.getInstance(getActivity().getApplicationContext());
                        // The typed title and the selected feed are read when the button is
                        // pressed, not when the dialog is built.
                        dataServiceHelper.uploadImage(photo, title.getText().toString(), (UserFeed) spinner.getSelectedItem());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the image's EXIF
     * orientation tag asks for.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            // A null path makes the File constructor throw NullPointerException, which the catch
            // turns into a result of 0.
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing tag is read as normal orientation, giving 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are handled; mirrored orientations and any other value
            // leave rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
