/*
 * Binds calendar feed entries and advertising banners to rows of a list. getView asks
 * getItemViewType for each row's FeedItem type and routes calendar rows to getCalendarView and
 * advert rows to getNewAdvertView. setFeedItemList replaces the data with a copy held in
 * displayList, which every count, item and id lookup reads. The singleSchool flag, read from the
 * application once in the constructor, decides whether calendar rows show the feed's network image
 * and title or a locally tinted icon. The colour from the Settings object tints the icons, and
 * setSettings can replace that object before later rows bind.
 */
package com.d6.lib.adapters;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarFeedAdapter extends BaseAdapter
{
    public final String TAG = "CalendarFeedAdapter";

    private static int displayCounter = 1;
    private static final int displayLimit = 25;
    /**
     * The list last passed to setFeedItemList; rows are never read from it directly.
     */
    private List<CalendarFeedItem> feedItemList;
    /**
     * Starts as the same empty list as feedItemList, then becomes a separate copy on each
     * setFeedItemList call.
     */
    private List<CalendarFeedItem> displayList;

    private DaoSession daoSession;
    private Context context;
    private boolean adverts;
    private ImageLoader imageLoader;
    private SharedPreferencesManager sharedPreferencesManager;
    private boolean filtered = false;
    private DataCache dataCache;
    private ImageView replaceImage;
    private Settings settings;
    private boolean singleSchool = false;

    private D6CommunicatorApplication application;
    /**
     * Caches one banner per list position, so a scrolled-back advert row shows the same banner
     * instead of a new random one.
     */
    private Map<Integer, AdConfigCache.Banner> bannerList = new HashMap<Integer, AdConfigCache.Banner>();


    public CalendarFeedAdapter(Application application, boolean adverts)
    {
        this.adverts = adverts;
        this.context = application.getApplicationContext();
        this.daoSession = ((D6CommunicatorApplication) application).getDaoSession();
        this.imageLoader = ((D6CommunicatorApplication) application).getImageLoader();
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);

        this.feedItemList = new ArrayList<>();
        this.displayList = feedItemList;
        dataCache = DataCache.getInstance(((D6CommunicatorApplication) application));
        replaceImage = new ImageView(context);
        this.settings = ((D6CommunicatorApplication) application).getApplicationSettings();
        this.application = (D6CommunicatorApplication)application;
        this.singleSchool = ((D6CommunicatorApplication)application).isSingleSchool();
        this.bannerList.clear();
    }

    @Override
    public int getCount()
    {
        return displayList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return displayList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return displayList.get(i).getFeedItem().getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Any item type other than calendar or advert falls through the switch and returns
        // convertView unchanged.
        FeedItem feedItem = displayList.get(position).getFeedItem();
        View v = convertView;
        switch(getItemViewType(position))
        {
            case FeedItem.FEED_TYPE_CALENDAR:
                v = getCalendarView(convertView, parent, displayList.get(position));
                break;
            case FeedItem.FEED_TYPE_ADVERT:
                v = getNewAdvertView(convertView, parent, position);
                break;
        }
        return v;
    }

    /**
     * Always inflates a new row and ignores convertView, so each advert row is built from scratch
     * on every bind.
     */
    private View getNewAdvertView(View convertView, ViewGroup parent, int position)
    {
        View v=null;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Only the full display width in pixels is used, to size the banner.
        display.getMetrics(metrics);

        int width = metrics.widthPixels;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Each list position keeps the banner it was first given
        AdConfigCache.Banner b = bannerList.get(new Integer(position));

        if(b == null) {
            // A null result is not cached, so a later bind of this position will try again for a
            // banner.
            b = AdConfigCache.getInstance().getRandomBanner();
            if (b != null) {
                bannerList.put(new Integer(position), b);
            }
        }

        if(b != null) {

            // Scale the banner to 90% of the screen width
            double scaleRatio = (double) width / b.getWidth();

            // Example: on a 1080 px wide display a 320 x 50 banner gives 1080 / 320 = 3.375, times
            // 0.90 = 3.0375, so the image becomes 972 x 151 px after the int casts truncate.
            scaleRatio = scaleRatio * .90;

            // Animated GIFs go through a Fresco view with autoplay; every other file type loads
            // through the Volley NetworkImageView.
            if (b.getFileName().endsWith(".gif")) {

                v = inflater.inflate(R.layout.list_item_ad_gif, parent, false);

                SimpleDraweeView adImage = (SimpleDraweeView) v.findViewById(R.id.imgAdGif);

                Uri uri = Uri.parse(b.getAdUrl());
                adImage.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
                adImage.getLayoutParams().width = (int) (b.getWidth() * scaleRatio);
                adImage.getLayoutParams().height = (int) (b.getHeight() * scaleRatio);
            } else {
                v = inflater.inflate(R.layout.list_item_ad, parent, false);

                NetworkImageView adImage = (NetworkImageView) v.findViewById(R.id.imgAd);
                adImage.setImageUrl(b.getAdUrl(), imageLoader);
                // The minimum size is the unscaled banner plus 20 px, while the layout params
                // below carry the scaled size.
                adImage.setMinimumHeight(b.getHeight() + 20);
                adImage.setMinimumWidth(b.getWidth() + 20);
                adImage.getLayoutParams().width = (int) (b.getWidth() * scaleRatio);
                adImage.getLayoutParams().height = (int) (b.getHeight() * scaleRatio);
            }

            Log.i(TAG, "BannerURL: " + b.getAdUrl());
            // Tags the row with the banner that fills it, so code holding the view can read which
            // banner it shows.
            v.setTag(b);
        } else {
            // With no banner available the row is still inflated but both image views are hidden,
            // giving an empty advert slot.
            v = inflater.inflate(R.layout.list_item_ad, parent, false);

            NetworkImageView adImage = (NetworkImageView) v.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) v.findViewById(R.id.imgAdGif);
            adImage.setVisibility(View.GONE);
            adImageGif.setVisibility(View.GONE);
        }
        return v;
    }

    private View getCalendarView(View convertView, ViewGroup parent, CalendarFeedItem feedItem) {
        View v = convertView;
        ViewHolderCalendar holder = null;

        // A new row is built and its views stored in a ViewHolderCalendar tag; a recycled row
        // reuses the holder, including any image view swapped in below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.list_item_calendar_feed, parent, false);
            holder = new ViewHolderCalendar();
            holder.image = (ImageView) v.findViewById(R.id.image_feed);
            // In single-school mode the layout's image view is replaced so the code further down
            // can set a plain drawable instead of a network URL.
            if (singleSchool) {
                // Replace the network image with a plain ImageView in the same place
                ViewGroup parentView = (ViewGroup) holder.image.getParent();
                int index = parentView.indexOfChild(holder.image);

                Matrix m = holder.image.getImageMatrix();

                parentView.removeView(holder.image);

                // The layout params are read after removal; they stay attached to the old view
                // object, so the new view takes the same size and gravity.
                ViewGroup.LayoutParams lParams = holder.image.getLayoutParams();

                holder.image = new ImageView(context);

                holder.image.setImageMatrix(m);
                holder.image.setLayoutParams(lParams);

                // Inserting at the saved index keeps the new view in the old one's position among
                // its siblings.
                parentView.addView(holder.image, index);
            }
            holder.title = (TextView) v.findViewById(R.id.text_feed_type);
            holder.time = (TextView) v.findViewById(R.id.text_feed_calendar_time);
            holder.name = (TextView) v.findViewById(R.id.text_feed_calendar_name);
            holder.date = (TextView) v.findViewById(R.id.text_feed_calendar_date);
            holder.background = (LinearLayout) v.findViewById(R.id.feed_background);
            holder.itemContainer = (LinearLayout) v.findViewById(R.id.item_container);
            holder.feedName = (TextView) v.findViewById(R.id.text_feed_name);
            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            holder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            holder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            v.setTag(holder);
        } else {
            holder = (ViewHolderCalendar) v.getTag();
        }

        ImageView eventIcon = (ImageView) v.findViewById(R.id.event_icon);

        // A fresh drawable is loaded and tinted on every bind; Color.parseColor throws
        // IllegalArgumentException if the settings colour string is not a recognised colour.
        Drawable img = context.getResources().getDrawable(R.drawable.event);
        img.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()),
                PorterDuff.Mode.MULTIPLY));

        // setBackground exists only from API 16 (Jelly Bean); older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            eventIcon.setBackgroundDrawable(img);
        } else {
            eventIcon.setBackground(img);
        }

        eventIcon.setVisibility(View.GONE);

        SimpleDateFormat dt = new SimpleDateFormat("dd MMM");
        String time = "";
        String date = "";
        if (feedItem != null) {
            // Same-day events put the date alone in date and the time range in time, e.g. "12 Mar"
            // and "| 09:00 - 10:30"; a time of "00:00" is shown as "Midnight".
            if (feedItem.getEndDate().equals(feedItem.getStartDate())) {
                date = date + (dt.format(feedItem.getStartDate()));
                if (feedItem.getStartTime() != null) {
                    if (getTime(feedItem.getStartTime()).equals("00:00")) {
                        time = time + "| " + "Midnight";
                    } else {
                        time = time + "| " + getTime(feedItem.getStartTime());
                    }
                }

                if (feedItem.getEndTime() != null) {
                    if (getTime(feedItem.getEndTime()).equals("00:00")) {
                        time = time + " - Midnight";
                    } else {
                        time = time + " - " + getTime(feedItem.getEndTime());
                    }
                }
            } else {
                date = date + (dt.format(feedItem.getStartDate()));
                time = time + "" + " - ";
                time = time + dt.format(feedItem.getEndDate());

                // A null start time makes getTime return "", so date ends with a single trailing
                // space.
                if (getTime(feedItem.getStartTime()).equals("00:00")) {
                    date = date + " Midnight";
                } else {
                    date = date + " " + getTime(feedItem.getStartTime());
                }

                if (feedItem.getEndTime() != null) {
                    if (getTime(feedItem.getEndTime()).equals("00:00")) {
                        time = time + " Midnight";
                    } else {
                        time = time + " " + getTime(feedItem.getEndTime());
                    }
                }
            }

            holder.title.setText(feedItem.getDefaultName(application));
            holder.time.setText(time);
            holder.date.setText(date);
            holder.name.setText(feedItem.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        }

        Feed f = feedItem.getFeedItem().getUserFeed().getFeed();

        // Multi-school rows show the feed title and load the feed image over the network with the
        // item's default image as placeholder; this cast relies on the layout's image_feed being a
        // NetworkImageView.
        if (singleSchool == false) {
            holder.feedName.setText(f.getTitle());
            ((NetworkImageView) holder.image).setDefaultImageResId(feedItem.getDefaultImage());

            ((NetworkImageView) holder.image).setImageUrl(f.getImageURL(), imageLoader);
        } else {
            holder.feedName.setText("");
            Drawable img2 = context.getResources().getDrawable(R.drawable.event_white);
            img2.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()),
                    PorterDuff.Mode.MULTIPLY));

            holder.image.setImageDrawable(img2);
        }

        // Read items get the normal background and unread items the unread one, so a recycled row
        // never keeps the previous item's state.
        if (feedItem.getFeedItem().getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return v;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With an empty list it returns 0 without indexing into displayList.
        if( displayList.size() > 0 ) {
            return displayList.get(position).getFeedItem().getItemType();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView needs every value from getItemViewType to lie from 0 up to this count minus
        // one, so every FeedItem type shown here must be below 8.
        return 8;
    }

    public void setFeedItemList(List<CalendarFeedItem> feedItemList)
    {
        FeedItem feedItem = new FeedItem(Long.valueOf(0));
        feedItem.setItemType(FeedItem.FEED_TYPE_ADVERT);

        this.feedItemList = feedItemList;

        // Copying means later changes to the caller's list do not reach the adapter until
        // setFeedItemList is called again.
        this.displayList = new ArrayList<CalendarFeedItem>(this.feedItemList);

        notifyDataSetChanged();
    }

    static class ViewHolderAd
    {
        ImageView image;
    }

    static class ViewHolderCalendar
    {
        ImageView image;
        LinearLayout background;
        TextView title;
        TextView name;
        TextView date;
        TextView time;
        LinearLayout itemContainer;
        TextView feedName;
    }

    // Turns a time string such as "HH:mm:ss" into "HH:mm"
    private String getTime(String time)
    {
        // Needs at least five characters; it takes characters 0 to 1 and 3 to 4, so "09:05:00"
        // yields "09:05", and a shorter string throws StringIndexOutOfBoundsException.
        if (time == null)
        {
            return "";
        }

        return time.substring(0, 2) + ":" + time.substring(3, 5);
    }

    public void setSettings(Settings settings)
    {
        this.settings = settings;
    }

}
