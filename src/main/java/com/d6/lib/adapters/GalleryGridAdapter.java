/*
 * Backs a grid in one of two modes chosen at construction. With a null gallery id it lists gallery
 * categories as FeedItems taken from DataCache; otherwise it lists the Gallery rows of that one
 * category, read from the database. getCategory picks which list drives getCount, getItem,
 * getItemId and getView. Category tiles show a localized title, the feed name, a date and the
 * image of the category's last gallery; gallery tiles show a title and an image. Images load
 * through Volley's ImageLoader, with a placeholder that depends on whether the gallery is a video.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.DateTime;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter{

    private static final int MAX_LOAD_AMOUNT = 30;

    private DaoSession daoSession;
    private Context context;
    private ArrayList<FeedItem> displayList = new ArrayList<>();
    private ArrayList<Gallery> galleryList = new ArrayList<>();
    private ImageLoader imageLoader;
    private D6CommunicatorApplication application;
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * True for category mode. It is a Boolean that getCount and the other overrides unbox, and the
     * constructor sets it after the first load, whose notifyDataSetChanged call runs before it is
     * assigned.
     */
    private Boolean getCategory;
    private int loadAmount = MAX_LOAD_AMOUNT;

    public GalleryGridAdapter(D6CommunicatorApplication application,Long galleryId){
        super();
        daoSession = application.getDaoSession();
        context = application.getApplicationContext();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
        imageLoader = application.getImageLoader();
        this.application = application;
        // A null id selects category mode; any other value is used as the category whose galleries
        // are listed.
        if(galleryId == null) {
            retrieveGalleryCategories();
            getCategory = true;
        }
        else {
            retrieveGalleryItems(galleryId,MAX_LOAD_AMOUNT);
            getCategory = false;
        }
    }

    @Override
    public int getCount() {
        if(getCategory)
            return displayList.size();
        else
            return galleryList.size();
    }

    @Override
    public Object getItem(int i) {
        if(getCategory)
            return displayList.get(i);
        else
            return galleryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        if(getCategory)
            return displayList.get(i).getIdentifier();
        else
            return galleryList.get(i).getIdentifier();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(getCategory)
            return getGalleryCategoryView(i,view,viewGroup);
        else
            return getGalleryView(i,view,viewGroup);

    }

    private View getGalleryCategoryView(int i, View view, ViewGroup viewGroup){

        // With no categories, no row is built and null is returned.
        if(displayList.size() == 0)
            return null;

        //Initialize the Views
        NetworkImageView galleryImage;
        FeedItem item = displayList.get(i);
        // The category comes from DataCache, keyed by the FeedItem's identifier.
        GalleryCategory galleryCategory = DataCache.getInstance(application).getGalleryCategory(item.getIdentifier());

        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.multimedia_grid_item, viewGroup, false);

            // The ViewHolder and its typefaces are created only at inflation, and recycled tiles
            // reuse both.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView)view.findViewById(R.id.text_multimedia_title);
            viewHolder.feed = (TextView)view.findViewById(R.id.text_multimedia_feed_name);
            viewHolder.time = (TextView)view.findViewById(R.id.text_video_time);
            viewHolder.date = (TextView)view.findViewById(R.id.text_multimedia_date);

            Typeface type = TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF");
            viewHolder.title.setTypeface(type);
            viewHolder.feed.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
            viewHolder.time.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
            viewHolder.date.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"),Typeface.BOLD);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder)view.getTag();

        // The first locale is the fallback, so the category must have at least one locale. The
        // loop then replaces it with any locale whose lang equals the user's language choice, and
        // the last match wins.
        GalleryCategoryLocale galleryCategoryLocale = galleryCategory.getGalleryCategoryLocaleList().get(0);

        for(GalleryCategoryLocale catLocale: galleryCategory.getGalleryCategoryLocaleList())
        {
            if(catLocale.getLang() == sharedPreferencesManager.getLanguageChoice())
                galleryCategoryLocale = catLocale;

        }

        // The feed name comes from the Feed loaded by the item's user feed id as its key.
        Feed itmFeed = daoSession.getFeedDao().load(item.getUserFeedId());

        //Populate the Views
        viewHolder.title.setText(galleryCategoryLocale.getTitle());
        viewHolder.feed.setText(itmFeed.getTitle());
        viewHolder.date.setText(new DateTime(context, item.getDate()).calculateDate());

        LinearLayout vidTime = (LinearLayout)view.findViewById(R.id.video_time_container);
        // Category tiles never show a video duration, so the container is always hidden here.
        vidTime.setVisibility(View.GONE);

        //Load The Image
        galleryImage = (NetworkImageView)view.findViewById(R.id.image_gallery);


        List<Gallery> galList =  galleryCategory.getGalleryList();
        if(galList!= null && galList.size() >0)
        {
            //Load Last Item
            Gallery gallery =  galList.get(galList.size()-1);
            galleryImage.setImageUrl(gallery.getMeduimImageUrl(),imageLoader);
            //default image
            if(gallery.getGalleryType() == Gallery.TYPE_VIDEO)
                galleryImage.setDefaultImageResId(R.drawable.youtube);
            else
                galleryImage.setDefaultImageResId(R.drawable.multimedia_default_image);

        }
        else
        {
            //No items
            galleryImage.setDefaultImageResId(R.drawable.multimedia_default_image);
        }




        return view;
    }

    /**
     * Gallery tiles use no ViewHolder, so the image and title views are looked up again on every
     * bind.
     */
    private View getGalleryView(int i, View view, ViewGroup viewGroup){
        //Initialize the Views
        TextView title;
        Gallery gallery = galleryList.get(i);
        NetworkImageView galleryImage;

        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_grid_item, viewGroup, false);

        }

        //Load The Image
        galleryImage = (NetworkImageView)view.findViewById(R.id.image_gallery);
        title = (TextView)view.findViewById(R.id.text_multimedia_title);
        // The title comes from the gallery's own choice for the user's language.
        title.setText(gallery.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));


        galleryImage.setImageUrl(gallery.getMeduimImageUrl(), imageLoader);

        //default image
        if(gallery.getGalleryType() == Gallery.TYPE_VIDEO)
            galleryImage.setDefaultImageResId(R.drawable.youtube);
        else
            galleryImage.setDefaultImageResId(R.drawable.multimedia_default_image);

        return view;
    }

    public void retrieveGalleryCategories(){
        // Replaces the category list with the one held by DataCache and then notifies the grid.
        displayList = DataCache.getInstance(application).getGalleryFeedItems();
        notifyDataSetChanged();
    }

    /**
     * Lets a caller supply the category items directly instead of reading them from DataCache.
     */
    public void retrieveGalleryCategories(ArrayList<FeedItem> items) {
        displayList = items;
        notifyDataSetChanged();
    }

    /**
     * Loads every gallery in the given category, highest identifier first, into galleryList and
     * then notifies the grid.
     */
    public void retrieveGalleryItems(long categoryId, int loadAmount){
        galleryList = new ArrayList<Gallery>(daoSession.getGalleryDao().queryBuilder().
                where(GalleryDao.Properties.GalleryCategoryId.eq(categoryId)).
                orderDesc(GalleryDao.Properties.Identifier).
                list());
        notifyDataSetChanged();
    }

    static class ViewHolder{
        ImageView type;
        TextView title;
        TextView time;
        TextView feed;
        TextView date;
    }


}
