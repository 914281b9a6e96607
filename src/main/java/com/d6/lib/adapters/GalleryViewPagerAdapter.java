/*
 * Shows a swipeable set of zoomable gallery images, one page per image entry. setGallery filters
 * the given entries down to the image type and refreshes the pager. instantiateItem then builds
 * each page from that list: it fills the localized title, hides the feed name and date, and loads
 * the medium image through the shared Volley ImageLoader. Each page view is its own key, so
 * destroyItem and isViewFromObject work directly on the inflated view.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Gallery;
import com.d6.lib.utils.SharedPreferencesManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class GalleryViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Holds only the image-type entries from the last setGallery call. It is empty until that
     * call, so the pager starts with no pages.
     */
    private ArrayList<Gallery> urls;
    private ImageViewTouch currentImage;
    private DaoSession daoSession;

    public GalleryViewPagerAdapter(Context context, ImageLoader imageLoader, DaoSession daoSession){
        this.context = context;
        this.imageLoader = imageLoader;
        this.urls = new ArrayList<>();
        this.daoSession = daoSession;
    }

    @Override
    public int getCount() {
        return urls.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewItem;
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.view_image_touch_container,null);
        final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.image_view_touch);
        TextView title = (TextView) view.findViewById(R.id.text_multimedia_title);
        TextView feedName = (TextView) view.findViewById(R.id.text_multimedia_feed_name);
        TextView feedDate = (TextView) view.findViewById(R.id.text_multimedia_date);

        viewItem = view;

        Gallery gallery = urls.get(position);
        // Attaches the session to the entity before the title lookup below.
        gallery.__setDaoSession(daoSession);

        String localTitle = gallery.getDefaultTitle(SharedPreferencesManager.getInstance(context).getLanguageChoice());
        // A null or empty title hides the title view instead of leaving a blank line.
        if(localTitle != null && !localTitle.equals("")) {
            title.setText(localTitle);
        }else{
            title.setVisibility(View.GONE);
        }

        feedName.setVisibility(View.GONE);
        feedDate.setVisibility(View.GONE);

        // Volley's ImageLoader may call onResponse at once with a cached bitmap or with null, then
        // again when the network load finishes.
        imageLoader.get(urls.get(position).getMeduimImageUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                Matrix m = new Matrix();
                m.setScale(1, 1);

                // Uses an identity matrix and passes 2 as both the minimum and the maximum zoom of
                // ImageViewTouch.
                imageView.setImageBitmap(imageContainer.getBitmap(), m, 2f, 2f);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        container.addView(viewItem);
        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the page key, so a reference comparison
        // is enough.
        return view == o;
    }

    public void setGallery(List<Gallery> urls){

        // Builds a fresh list and drops entries of any other type, so [image, other, image] gives
        // 2 pages.
        this.urls= new ArrayList<>();
        for(Gallery g : urls){
            if(g.getGalleryType().equals(Gallery.TYPE_IMAGE)){
                this.urls.add(g);
            }
        }

        notifyDataSetChanged();
    }
}
