/*
 * Feeds a ListView with rows for a mixed feed of alerts, homework, news, resources, calendar
 * events, contacts, galleries and advert placeholders. setFeedItemList copies the caller's items
 * into displayList and, when ads are enabled both in Settings and by the constructor flag, inserts
 * one shared advert item at every seventh position. Every count, item and view-type query reads
 * displayList. getView switches on the item type and passes the recycled row to one builder per
 * layout; each builder inflates once, keeps child views in a holder stored as the row's tag, and
 * then on every call binds text, images and read state from DataCache. The singleSchool flag is
 * read once in the constructor and decides whether rows show the feed's title and network image,
 * or an empty name and a local icon tinted with the Settings colour.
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
import com.d6.lib.models.Calendar;
import com.d6.lib.models.Contact;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Settings;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.DateTime;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.DefaultListViewInterface;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFeedAdapter extends BaseAdapter {

    public final String TAG = "LiveFeedAdapter";
    private Context context;
    private ImageLoader imageLoader;

    private DaoSession daoSession;

    private SharedPreferencesManager sharedPreferencesManager;

    private List<FeedItem> feedItemList;

    private DataCache dataCache;

    private static int displayCounter = 1;
    private final static int displayLimit = 25;

    private List<FeedItem> displayList;

    /**
     * When true, default rows show an item's title and body instead of its type name and title.
     */
    private boolean filtered = false;
    private boolean singleSchool= false;
    /**
     * Constructor switch that setFeedItemList checks together with Settings.getAdsEnabled before
     * it inserts advert rows.
     */
    private boolean adverts;

    private ImageView replaceImage;

    /**
     * Supplies the ads switch and the colour string that the bind methods pass to
     * Color.parseColor. It comes from the application at construction, and setSettings can replace
     * it.
     */
    private Settings settings;

    private D6CommunicatorApplication application;

    public LiveFeedAdapter(Application application, boolean adverts){
        this.adverts = adverts;
        this.context = application.getApplicationContext();
        this.application = (D6CommunicatorApplication)application;
        this.daoSession = ((D6CommunicatorApplication)application).getDaoSession();
        this.imageLoader = ((D6CommunicatorApplication)application).getImageLoader();
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(this.context);

        feedItemList = new ArrayList<>();
        // Until setFeedItemList runs, both fields refer to the same empty list, so getCount
        // returns 0.
        displayList = feedItemList;

        dataCache = DataCache.getInstance(((D6CommunicatorApplication)application));

        replaceImage = new ImageView(this.context);
        this.settings = ((D6CommunicatorApplication)application).getApplicationSettings();

        // Fixed for the adapter's lifetime, so every row it builds takes the same single-school or
        // multi-school branch.
        singleSchool = ((D6CommunicatorApplication)application).isSingleSchool();


        // Field initializers run before the constructor body, so bannerList already exists here
        // even though it is declared further down.
        bannerList.clear();
    }

    /**
     * Takes effect lazily. Colours change when rows are next bound, and only the next
     * setFeedItemList call reads the ads switch.
     */
    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    @Override
    public int getCount() {
        // Includes advert placeholders, because they live in displayList alongside the feed items.
        return displayList.size();
    }

    @Override
    public Object getItem(int i) {
        return displayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every advert placeholder is the same FeedItem instance, so all advert rows report one
        // shared identifier.
        return displayList.get(i).getIdentifier();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // For a type with no case below, the recycled view is returned unchanged.
        View row = view;

        FeedItem item = displayList.get(i);

        // ListView recycles views per getItemViewType value, so the view passed in always comes
        // from a row of the same type, and each builder can rely on the holder class in its tag.
        switch(getItemViewType(i)){
            case FeedItem.FEED_TYPE_ALERT:
                // Alert
                row = getDefaultView(i, view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_CALENDAR:
                // Calendar
                row = getCalendarView(view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_CONTACT:
                // Contact
                row = getContactView(view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_GALLERY:
                // Gallery
                row = getGalleryView(view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_HOMEWORK:
                // Homework
                row = getDefaultView(i, view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_NEWS:
                row = getDefaultView(i, view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                // Resource
                row = getDefaultView(i, view, viewGroup, item);
                break;
            case FeedItem.FEED_TYPE_ADVERT:
                // Advert
                row = getNewAdvertView(view, viewGroup, i);
                break;
        }


        return row;
    }

    /**
     * Maps a list position to the banner drawn there, so a redraw of that position shows it again.
     */
    private Map<Integer, AdConfigCache.Banner> bannerList = new HashMap<>();

    /**
     * Builds an advert row from a banner and sizes it to 90% of the screen width. It always
     * inflates a new row, even when a recycled view is passed in.
     */
    private View getNewAdvertView(View view, ViewGroup viewGroup, int index) {

        View row = view;

        // Find how many pixels width our Screen has
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen width in physical pixels, taken from the default display's metrics.
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        LayoutInflater inflater = LayoutInflater.from(context);

        // Each list position keeps the banner it was first given; until then a random one is fetched
        AdConfigCache.Banner banner = bannerList.containsKey(index) ? bannerList.get(index) : AdConfigCache.getInstance().getRandomBanner();

        // A null banner is not stored, so the next redraw of this position asks AdConfigCache
        // again. Stored entries are never removed, so a position keeps its banner even after
        // setFeedItemList puts a new list in place.
        if (banner != null) {
            bannerList.put(new Integer(index), banner);
        }

        if (banner != null) {
            // For example, a 1080-pixel screen and a 320-pixel-wide banner give (1080 / 320) *
            // 0.90 = 3.0375. A 320x50 banner then becomes 972 by 151 pixels, which keeps its
            // aspect ratio.
            double scaleRatio = ((double)width / banner.getWidth())*.90;

            // The suffix test is case-sensitive, so only a lowercase ".gif" name takes the
            // animated Fresco path.
            if (banner.getFileName().endsWith(".gif")) {
                // GIF
                row = inflater.inflate(R.layout.list_item_ad_gif, viewGroup, false);
                SimpleDraweeView adImage = (SimpleDraweeView) row.findViewById(R.id.imgAdGif);
                Uri gifUri = Uri.parse(banner.getAdUrl());
                // Fresco builds a controller for the banner URL that starts the animation as soon
                // as the image is loaded.
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                        .setUri(gifUri)
                        .setAutoPlayAnimations(true);
                adImage.setController(controller.build());

                // The layout params are changed before the view is attached, so the scaled size
                // applies at the first layout pass.
                adImage.getLayoutParams().width = (int) (banner.getWidth() * scaleRatio);
                adImage.getLayoutParams().height = (int) (banner.getHeight() * scaleRatio);



            } else {
                // Image
                row = inflater.inflate(R.layout.list_item_ad, viewGroup, false);
                NetworkImageView adImage = (NetworkImageView) row.findViewById(R.id.imgAd);
                // Volley's NetworkImageView fetches the banner through the application's shared
                // ImageLoader.
                adImage.setImageUrl(banner.getAdUrl(), this.imageLoader);

                // Minimum size is the banner's own size plus 20 pixels on each axis, independent
                // of the scaled layout size.
                adImage.setMinimumHeight(banner.getHeight() + 20);
                adImage.setMinimumWidth(banner.getWidth() + 20);

                adImage.getLayoutParams().width = (int) (banner.getWidth() * scaleRatio);
                adImage.getLayoutParams().height = (int) (banner.getHeight() * scaleRatio);

            }

            Log.i("LiveFeedAdapter", "BannerURL: " + banner.getAdUrl());

            // Advert rows carry their banner as the tag, while other rows carry a view holder.
            row.setTag(banner);
        } else {

            // With no banner available, the row stays in the list but shows nothing. The
            // list_item_ad layout has to contain both imgAd and imgAdGif, because both are hidden
            // here.
            row = inflater.inflate(R.layout.list_item_ad, viewGroup, false);
            NetworkImageView adImage = (NetworkImageView) row.findViewById(R.id.imgAd);
            SimpleDraweeView adImageGif = (SimpleDraweeView) row.findViewById(R.id.imgAdGif);

            adImage.setVisibility(View.GONE);
            adImageGif.setVisibility(View.GONE);
        }


        return row;
    }


    /**
     * Binds alert, homework, news and resource items, which share one holder shape. It looks up
     * the item's detail object in DataCache by identifier and chooses the icon, texts and
     * background from the item type.
     */
    private View getDefaultView(int position, View view, ViewGroup viewGroup, FeedItem item){
        View row = view;

        // Inflation, view lookups and typeface setup happen only when no recycled row is given;
        // later calls only rebind data.
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Alerts and the other types here have different view types, so an alert layout is
            // only ever recycled into another alert position.
            if(item.getItemType() == FeedItem.FEED_TYPE_ALERT){
                row = inflater.inflate(R.layout.list_item_alert_feed, viewGroup, false);
            }else{
                row = inflater.inflate(R.layout.list_item_default_feed, viewGroup, false);
            }
            ViewHolderDefault holder = new ViewHolderDefault();
            holder.image = (ImageView) row.findViewById(R.id.image_feed);

            // In single-school mode the image slot is replaced by a plain ImageView at the same
            // child index, with the same layout params and image matrix, so it can show a tinted
            // local drawable.
            if(singleSchool){
                ViewGroup parent = (ViewGroup) holder.image.getParent();
                int index = parent.indexOfChild(holder.image);
                Matrix m = holder.image.getImageMatrix();
                parent.removeView(holder.image);
                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();

                holder.image = new ImageView(context);
                holder.image.setImageMatrix(m);
                holder.image.setLayoutParams(lp);

                parent.addView(holder.image, index);
            }

            holder.title = (TextView) row.findViewById(R.id.text_feed_type);
            holder.description = (TextView) row.findViewById(R.id.text_feed_description);
            holder.time = (TextView) row.findViewById(R.id.text_feed_time);
            holder.background = (LinearLayout)row.findViewById(R.id.feed_background);
            holder.itemContainer = (LinearLayout) row.findViewById(R.id.item_container);
            holder.feedName = (TextView) row.findViewById(R.id.text_feed_name);

            // Typefaces are set once per inflated row, because recycled rows keep them.
            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            holder.description.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF"));
            holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));

            row.setTag(holder);
        }

        ViewHolderDefault holder = (ViewHolderDefault) row.getTag();

        Drawable defaultImage;
        DefaultListViewInterface defaultListViewInterface;

        // Each branch picks the white icon used in single-school mode and fetches the matching
        // cached record. The lookup may return null when the cache lacks the record.
        switch(item.getItemType()){
            case FeedItem.FEED_TYPE_ALERT:
                //Alert Icon
                defaultImage = context.getResources().getDrawable(R.drawable.alert_white_default);
                defaultListViewInterface = dataCache.getAlert(displayList.get(position).getIdentifier());

                Drawable background = context.getResources().getDrawable(R.drawable.list_item_alert_background);
                // MULTIPLY tints the white alert background red; the drawable is set on every
                // bind, so a recycled alert row keeps the red look.
                background.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
                // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
                // the deprecated setBackgroundDrawable.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
                    holder.background.setBackgroundDrawable(background);
                }else{
                    holder.background.setBackground(background);
                }
                Drawable exclamation = context.getResources().getDrawable(R.drawable.alert_icon);
                exclamation.setBounds(0, 0, exclamation.getIntrinsicWidth(), exclamation.getIntrinsicHeight());

                break;
            case FeedItem.FEED_TYPE_HOMEWORK:
                //Homework Icon
                defaultImage = context.getResources().getDrawable(R.drawable.homework_white);
                defaultListViewInterface = dataCache.getHomework(displayList.get(position).getIdentifier());
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                //Resource Icon
                defaultImage = context.getResources().getDrawable(R.drawable.resources_white);
                defaultListViewInterface = dataCache.getResource(displayList.get(position).getIdentifier());
                break;
            // Any other type that reaches this method, which from getView means news, is looked up
            // as news.
            default:
                //News Icon
                defaultImage = context.getResources().getDrawable(R.drawable.news_white);
                defaultListViewInterface = dataCache.getNews(displayList.get(position).getIdentifier());
                break;
        }

        // DateTime turns the item's date into the short time string shown on the row.
        DateTime dateTime = new DateTime(this.context, item.getDate());
        holder.time.setText(dateTime.getTimeString());

        // Unfiltered rows show the record's type name over its title. Filtered rows show its title
        // over its body in the language chosen in shared preferences.
        if(!filtered){
            if(defaultListViewInterface!=null){
                holder.title.setText(defaultListViewInterface.getDefaultName(application));
                holder.description.setText(defaultListViewInterface.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            }

        }else{
            holder.title.setText(defaultListViewInterface.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
            holder.description.setText(defaultListViewInterface.getDefaultBody(sharedPreferencesManager.getLanguageChoice()));
        }

        // Every item bound here must have a user feed with a Feed, because its title and image URL
        // are read directly.
        Feed feed = item.getUserFeed().getFeed();

        // In multi-school mode the image view is still the layout's original one, which has to be
        // a NetworkImageView for these casts. The record's default image shows until the feed
        // image loads or if it fails.
        if(!singleSchool) {
            holder.feedName.setText(feed.getTitle());
            if(defaultListViewInterface!=null){
                ((NetworkImageView)holder.image).setDefaultImageResId(defaultListViewInterface.getDefaultImage());
            }
            ((NetworkImageView)holder.image).setImageUrl(feed.getImageURL(), this.imageLoader);
        }else{
            holder.feedName.setText("");
            if(item.getItemType() == FeedItem.FEED_TYPE_ALERT){
                // Alert icons are always tinted red; other types use the Settings colour, which
                // Color.parseColor rejects with an IllegalArgumentException when it is not a
                // colour it recognises.
                defaultImage.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
            }else{
                defaultImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            }
            holder.image.setImageDrawable(defaultImage);
        }

        // Alerts keep the red background set in the switch above, so only other types switch
        // between read and unread backgrounds.
        if(item.getItemType() != FeedItem.FEED_TYPE_ALERT) {
            if (item.getRead()) {
                holder.background.setBackgroundResource(R.drawable.list_item_background);
            } else {
                holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
            }
        }
        return row;
    }

    /**
     * Binds a contact item with its name, job, email and type title, colouring the name and job
     * with the Settings colour.
     */
    private View getContactView(View view, ViewGroup viewGroup, FeedItem item) {
        View row = view;

        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.list_item_contacts_feed, viewGroup, false);
            ViewHolderContacts holder = new ViewHolderContacts();
            holder.image = (ImageView) row.findViewById(R.id.image_feed);

            if(singleSchool){
                ViewGroup parent = (ViewGroup) holder.image.getParent();
                int index = parent.indexOfChild(holder.image);
                Matrix m = holder.image.getImageMatrix();
                parent.removeView(holder.image);
                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();

                holder.image = new ImageView(context);
                holder.image.setImageMatrix(m);
                holder.image.setLayoutParams(lp);

                parent.addView(holder.image, index);
            }

            holder.title = (TextView) row.findViewById(R.id.text_feed_type);
            holder.time = (TextView) row.findViewById(R.id.text_feed_time);

            holder.name = (TextView) row.findViewById(R.id.text_feed_contact_name);
            holder.job = (TextView) row.findViewById(R.id.text_feed_contact_job);
            holder.email = (TextView) row.findViewById(R.id.text_feed_contact_email);

            holder.background = (LinearLayout)row.findViewById(R.id.feed_background);
            holder.itemContainer = (LinearLayout) row.findViewById(R.id.item_container);
            holder.feedName = (TextView) row.findViewById(R.id.text_feed_name);

            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            // This label is only styled, so it is not kept in the holder.
            TextView emailText = (TextView) row.findViewById(R.id.text_feed_email);
            emailText.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD_ITALIC);
            holder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            holder.job.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            holder.email.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));

            row.setTag(holder);
        }

        ViewHolderContacts holder = (ViewHolderContacts) row.getTag();

        // The cached contact for this identifier must exist, because its fields are read on every
        // bind.
        Contact contact = dataCache.getContact(item.getIdentifier());

        holder.title.setText(contact.getDefaultName(application));

        DateTime dateTime = new DateTime(this.context, item.getDate());
        holder.time.setText(dateTime.getTimeString());

        holder.email.setText(contact.getEmail());
        holder.name.setText(contact.getTitle());
        holder.job.setText(contact.getDetails());
        // The colour is reapplied on each bind, so a changed Settings colour shows on recycled
        // rows too.
        holder.name.setTextColor(Color.parseColor(settings.getColor()));
        holder.job.setTextColor(Color.parseColor(settings.getColor()));

        Feed feed = item.getUserFeed().getFeed();
        if(!singleSchool) {
            holder.feedName.setText(feed.getTitle());
            ((NetworkImageView)holder.image).setDefaultImageResId(contact.getDefaultImage());
            ((NetworkImageView)holder.image).setImageUrl(feed.getImageURL(), this.imageLoader);
        }else{
            holder.feedName.setText("");
            Drawable defaultImage = context.getResources().getDrawable(R.drawable.contacts_white);
            defaultImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            holder.image.setImageDrawable(defaultImage);
        }

        if(item.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        }else{
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }
        return row;
    }

    /**
     * Binds a calendar event and builds a date string and a time string that vary by whether the
     * event starts and ends on the same date.
     */
    private View getCalendarView(View view, ViewGroup viewGroup, FeedItem item) {
        View row = view;

        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.list_item_calendar_feed, viewGroup, false);
            ViewHolderCalendar holder = new ViewHolderCalendar();
            holder.image = (ImageView) row.findViewById(R.id.image_feed);

            if(singleSchool){
                ViewGroup parent = (ViewGroup) holder.image.getParent();
                int index = parent.indexOfChild(holder.image);
                Matrix m = holder.image.getImageMatrix();
                parent.removeView(holder.image);
                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();

                holder.image = new ImageView(context);
                holder.image.setImageMatrix(m);
                holder.image.setLayoutParams(lp);

                parent.addView(holder.image, index);
            }

            holder.title = (TextView) row.findViewById(R.id.text_feed_type);

            holder.time = (TextView) row.findViewById(R.id.text_feed_calendar_time);
            holder.name = (TextView) row.findViewById(R.id.text_feed_calendar_name);

            holder.date = (TextView) row.findViewById(R.id.text_feed_calendar_date);
            holder.background = (LinearLayout)row.findViewById(R.id.feed_background);
            holder.itemContainer = (LinearLayout) row.findViewById(R.id.item_container);
            holder.feedName = (TextView) row.findViewById(R.id.text_feed_name);

            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            holder.name.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            holder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));
            holder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"));


            row.setTag(holder);
        }

        ViewHolderCalendar holder = (ViewHolderCalendar) row.getTag();

        Calendar calendar = dataCache.getCalendar(item.getIdentifier());

        ImageView eventIcon = (ImageView)row.findViewById(R.id.event_icon);
        Drawable eventImage = context.getResources().getDrawable(R.drawable.event);
        eventImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
            eventIcon.setBackgroundDrawable(eventImage);
        }else{
            eventIcon.setBackground(eventImage);
        }
        eventIcon.setVisibility(View.GONE);

        // With no Locale argument the formatter uses the device default, so the day and month
        // abbreviation follow the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");
        String tvDate = "";
        String tvHours;

        if(calendar!=null) {
            // Same-day example: start time "09:30:00" and end time "00:00:00" give tvDate as the
            // start day and month, and tvHours "| 09:30 - Midnight".
            if (calendar.getEndDate().equals(calendar.getStartDate())) {

                tvDate = tvDate + formatter.format(calendar.getStartDate());

                // With no start time tvHours starts empty, so an end time alone gives " - 11:00"
                // without the leading bar.
                if (calendar.getStartTime() != null) {
                    if (getTime(calendar.getStartTime()).equals("00:00")) {
                        tvHours = "| " + "Midnight";
                    } else {
                        tvHours = "| " + getTime(calendar.getStartTime());
                    }
                } else {
                    tvHours = "";
                }

                if (calendar.getEndTime() != null) {
                    if (getTime(calendar.getEndTime()).equals("00:00")) {
                        tvHours = tvHours + " - Midnight";
                    } else {
                        tvHours = tvHours + " - " + getTime(calendar.getEndTime());
                    }
                }

            } else {

                // Multi-day example: start time "08:00:00" and end time "17:15:00" give tvDate
                // "<start day month> 08:00" and tvHours " - <end day month> 17:15".
                tvDate = tvDate + formatter.format(calendar.getStartDate());
                tvHours = "" + " - ";
                tvHours = tvHours + formatter.format(calendar.getEndDate());
                // getTime returns "" for a null start time, so a multi-day event without one gets
                // only a trailing space after its date.
                if (getTime(calendar.getStartTime()).equals("00:00")) {
                    tvDate = tvDate + " Midnight";
                }else{
                    tvDate = tvDate + " " +getTime(calendar.getStartTime());
                }
                if (calendar.getEndTime() != null) {
                    if (getTime(calendar.getEndTime()).equals("00:00")) {
                        tvHours = tvHours + " Midnight";
                    } else {
                        tvHours = tvHours + " " +getTime(calendar.getEndTime());
                    }
                }
            }

            // The event title uses the language chosen in shared preferences.
            holder.title.setText(calendar.getDefaultName(application));

            holder.time.setText(tvHours);
            holder.date.setText(tvDate);
            holder.name.setText(calendar.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
        }

        Feed feed = item.getUserFeed().getFeed();
        if(!singleSchool) {
            holder.feedName.setText(feed.getTitle());
            // A recurring event has no Calendar row, only CalendarRE rows.
            ((NetworkImageView)holder.image).setDefaultImageResId(calendar != null ? calendar.getDefaultImage() : R.drawable.event_default_image);
            ((NetworkImageView)holder.image).setImageUrl(feed.getImageURL(), this.imageLoader);
        }else{
            holder.feedName.setText("");
            Drawable defaultImage = context.getResources().getDrawable(R.drawable.event_white);
            defaultImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            holder.image.setImageDrawable(defaultImage);
        }

        if(item.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        }else{
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }
        return row;
    }

    static class ViewHolderDefault {
        ImageView image;
        TextView title;
        TextView description;
        TextView time;
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;
    }
    static class ViewHolderGallery {
        ImageView image;
        TextView title;
        TextView time;
        ArrayList<NetworkImageView> thumbnails = new ArrayList<NetworkImageView>();
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;
    }
    static class ViewHolderCalendar {
        ImageView image;
        TextView title;
        TextView date;
        TextView time;
        TextView name;
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;
    }
    static class ViewHolderContacts {
        ImageView image;
        TextView title;
        TextView time;
        TextView name;
        TextView job;
        TextView email;
        LinearLayout background;
        LinearLayout itemContainer;
        TextView feedName;
    }

    static class ViewHolderAd {
        ImageView image;
    }

    /**
     * Binds a gallery category with its name, time and up to three thumbnails of its last entries.
     * A missing category falls back to defaults.
     */
    public View getGalleryView(View view, ViewGroup viewGroup, FeedItem item) {
        View row = view;

        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.list_item_gallery_feed, viewGroup, false);
            ViewHolderGallery holder = new ViewHolderGallery();
            holder.image = (ImageView) row.findViewById(R.id.image_feed);

            if(singleSchool){
                ViewGroup parent = (ViewGroup) holder.image.getParent();
                int index = parent.indexOfChild(holder.image);
                Matrix m = holder.image.getImageMatrix();
                parent.removeView(holder.image);
                ViewGroup.LayoutParams lp = holder.image.getLayoutParams();

                holder.image = new ImageView(context);
                holder.image.setImageMatrix(m);
                holder.image.setLayoutParams(lp);

                parent.addView(holder.image, index);
            }

            holder.title = (TextView) row.findViewById(R.id.text_feed_type);
            holder.time = (TextView) row.findViewById(R.id.text_feed_time);
            // The thumbnails are added in layout order, and the binding loop below fills slot 0
            // first.
            holder.thumbnails.add((NetworkImageView)row.findViewById(R.id.image_gallery1));
            holder.thumbnails.add((NetworkImageView)row.findViewById(R.id.image_gallery2));
            holder.thumbnails.add((NetworkImageView)row.findViewById(R.id.image_gallery3));
            holder.background = (LinearLayout)row.findViewById(R.id.feed_background);
            holder.itemContainer = (LinearLayout) row.findViewById(R.id.item_container);
            holder.feedName = (TextView) row.findViewById(R.id.text_feed_name);

            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

            row.setTag(holder);
        }

        ViewHolderGallery holder = (ViewHolderGallery) row.getTag();



        GalleryCategory galleryCategory = dataCache.getGalleryCategory(item.getIdentifier());

        // A category not in the cache leaves the title empty and every thumbnail slot hidden.
        holder.title.setText(galleryCategory != null ? galleryCategory.getDefaultName() : "");

        DateTime dateTime = new DateTime(this.context, item.getDate());
        holder.time.setText(dateTime.getTimeString());

        Feed feed = item.getUserFeed().getFeed();
        if(!singleSchool) {
            holder.feedName.setText(feed.getTitle());
            ((NetworkImageView)holder.image).setImageUrl(feed.getImageURL(), this.imageLoader);
            ((NetworkImageView)holder.image).setDefaultImageResId(galleryCategory != null ? galleryCategory.getDefaultImage() : R.drawable.multimedia_default_image);
        }else{
            holder.feedName.setText("");
            Drawable defaultImage = context.getResources().getDrawable(R.drawable.multimedia_white);
            defaultImage.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
            holder.image.setImageDrawable(defaultImage);
        }

        // The gallery list is copied into a new ArrayList before it is read, so the loop below
        // walks that copy.
        List<Gallery> sortedGallery = galleryCategory != null ? new ArrayList<>(galleryCategory.getGalleryList()) : new ArrayList<Gallery>();

        // Show the last three gallery entries as thumbnails, hiding unused slots
        int counter = 0;
        // The loop always runs exactly three times (i = size-1, size-2, size-3). For five entries,
        // slots 0, 1 and 2 show entries 4, 3 and 2; for one entry, slot 0 shows entry 0 and slots
        // 1 and 2 are hidden.
        for(int i = sortedGallery.size()-1; i > sortedGallery.size()-4; i--){
            // A non-negative index means the list is non-empty, which only happens when
            // galleryCategory is not null, so its default image can be read here.
            if(i >= 0) {
                // Video entries show the bundled YouTube image until their small image loads.
                if(sortedGallery.get(i).getGalleryType() == Gallery.TYPE_VIDEO){
                    holder.thumbnails.get(counter).setDefaultImageResId(R.drawable.youtube);
                }else {
                    holder.thumbnails.get(counter).setDefaultImageResId(galleryCategory.getDefaultImage());
                }
                holder.thumbnails.get(counter).setImageUrl(sortedGallery.get(i).getSmallImageUrl(), this.imageLoader);
                holder.thumbnails.get(counter).setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the slot's space, so the shown thumbnails stay in their layout
                // positions.
                holder.thumbnails.get(counter).setVisibility(View.INVISIBLE);
                // An empty URL makes Volley cancel any pending load for the slot, so a recycled
                // row does not later show an earlier item's picture.
                holder.thumbnails.get(counter).setImageUrl("", this.imageLoader);
            }

            counter++;
        }

        if(item.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        }else{
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return row;
    }

    @Override
    public int getItemViewType(int i) {
        if(displayList.size() > 0) {
            return displayList.get(i).getItemType();
        }else{
            return 0;
        }
    }

    @Override
    public int getViewTypeCount(){
        // ListView requires every value from getItemViewType to lie between 0 and this count minus
        // one, so the FeedItem type constants must fall within 0 to 7.
        return 8;
    }

    /**
     * Replaces the shown items and refreshes the list. The caller's list is kept as feedItemList,
     * while displayList is a copy that may gain advert rows.
     */
    public void setFeedItemList(List<FeedItem> feedItemList){
        // A single advert item is created, and that same instance is inserted at every advert
        // position.
        FeedItem advert = new FeedItem(Long.valueOf(0));
        advert.setItemType(FeedItem.FEED_TYPE_ADVERT);

        this.feedItemList = feedItemList;

        // Copying means advert insertion never changes the caller's list.
        displayList = new ArrayList<FeedItem>(this.feedItemList);

        // Requires settings to be non-null, either from the application at construction or from
        // setSettings.
        if(this.settings.getAdsEnabled() && adverts) {
            int listSize = displayList.size();
            // listSize is the original size, but inserts shift the growing list, so adverts land
            // at positions 0, 7, 14 and so on, each followed by six feed items. For example, ten
            // items give adverts at 0 and 7 and twelve rows in all, while an empty list gets no
            // advert.
            for (int i = 0; i < listSize; i++) {
                if (i % 7 == 0) {
                    displayList.add(i, advert);
                }
            }
        }

        // notifyDataSetChanged makes the ListView query getCount and getView again against the new
        // displayList.
        notifyDataSetChanged();
    }

    /**
     * Sorts displayList by FeedItem's natural order. The advert placeholders are sorted too, so
     * the every-seventh spacing is not kept after a sort.
     */
    private void order(){
        Collections.sort(displayList);

    }

    /**
     * Turns a time string such as "14:05:00" into "14:05" by taking characters 0-1 and 3-4. Null
     * gives "", and a non-null string shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getTime(String time){
        String hm = "";
        if(time != null){
            hm = time.substring(0,2) + ":" +time.substring(3,5);
        }
        return hm;
    }


}
