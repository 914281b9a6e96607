/*
 * Lets the user tick and untick feeds to subscribe to, and tracks the changes against the
 * subscriptions that were active when the adapter was built. retrieveFeeds loads feeds for the
 * current country, plus any marked Selected, and narrows them by province or by search text into
 * filteredFeeds, which backs the list. preselectedFeedIds holds the ids active at construction,
 * selectedFeedIds holds newly ticked ids, and unselectedFeedIds holds preselected ids that were
 * unticked. selectItem moves an id between these lists, getView shows a tick by the same rule, and
 * the getters expose all three lists.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.TypeFaces;
import com.d6.lib.views.TintableImageView;

import java.util.ArrayList;

public class FeedSelectionAdapter extends BaseAdapter {

    private DaoSession daoSession;
    private Context context;
    private ArrayList<Feed> feeds;
    private ArrayList<Feed> filteredFeeds;
    private ArrayList<Long> selectedFeedIds;
    private ArrayList<Long> preselectedFeedIds;
    /**
     * A raw ArrayList; its entries are feed identifiers, and the tick rule and selectItem check
     * them with contains, add and remove.
     */
    private ArrayList unselectedFeedIds;
    private ImageLoader imageLoader;
    private Settings settings;
    /**
     * Country and province both start at 1 until setCountryId changes them.
     */
    private long countryId = 1L;
    private long provinceId = 1L;

    /**
     * Active subscriptions are recorded before retrieveFeeds, so the first bind already shows
     * ticks for existing subscriptions.
     */
    public FeedSelectionAdapter(D6CommunicatorApplication application){
        super();
        daoSession = application.getDaoSession();
        context = application.getApplicationContext();
        imageLoader = application.getImageLoader();
        settings = application.getApplicationSettings();
        selectedFeedIds = new ArrayList<Long>();
        preselectedFeedIds = new ArrayList<>();
        unselectedFeedIds = new ArrayList<>();
        feeds = new ArrayList<Feed>();

        for(UserFeed feed : daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list()){
            preselectedFeedIds.add(feed.getIdentifier());
        }

        retrieveFeeds();
    }

    /**
     * Replaces the selected-id list with the caller's list object, which selectItem then changes
     * in place.
     */
    public void setFeedSelectionAdapter(ArrayList<Long> selectedFeedIds){
        this.selectedFeedIds = selectedFeedIds;
    }

    @Override
    public int getCount() {
        return filteredFeeds.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredFeeds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return filteredFeeds.get(i).getIdentifier();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are feed identifiers taken from filteredFeeds.
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The typeface is set only at inflation, since a recycled row keeps it.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.list_item_feed, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (NetworkImageView)view.findViewById(R.id.image_feed);
            viewHolder.title = (TextView)view.findViewById(R.id.text_feed_name);
            viewHolder.selectionImage = (TintableImageView)view.findViewById(R.id.image_feed_selected);
            viewHolder.lockImage = (TintableImageView)view.findViewById(R.id.image_lock);
            Typeface type = TypeFaces.get(context, "Roboto/ROBOTO-LIGHT.TTF");
            viewHolder.title.setTypeface(type);

            view.setTag(viewHolder);
        }

        //Populate the View
        Feed feed = filteredFeeds.get(i);
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        viewHolder.title.setText(feed.getTitle());
        viewHolder.image.setImageUrl(feed.getImageURL(), imageLoader);
        viewHolder.image.setDefaultImageResId(R.drawable.home);
        // Both icons are tinted with the colour string from Settings; Color.parseColor throws
        // IllegalArgumentException if that string cannot be parsed.
        viewHolder.selectionImage.tint(Color.parseColor(settings.getColor()));
        viewHolder.lockImage.tint(Color.parseColor(settings.getColor()));


        //Determine what image to display for subscribed feeds
        //If the feed has been selected for subscription or if it is a previous selection show the tick

        if(selectedFeedIds.contains(feed.getIdentifier()) || (!unselectedFeedIds.contains(feed.getIdentifier()) && preselectedFeedIds.contains(feed.getIdentifier()))){

            // The tick shows for a newly selected feed, or for a preselected feed that has not
            // been unselected. For example, preselected feed 5 tapped once goes into
            // unselectedFeedIds, so it is hidden.
            viewHolder.selectionImage.setVisibility(View.VISIBLE);

        }
        else{
            viewHolder.selectionImage.setVisibility(View.GONE);
        }

        if(feed.getSecure())
            viewHolder.lockImage.setVisibility(View.VISIBLE);
        else
            viewHolder.lockImage.setVisibility(View.GONE);

        return view;
    }

    @Override
    public boolean isEmpty(){
        return filteredFeeds.isEmpty();
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    /**
     * Loads feeds whose country matches countryId or whose Selected flag is true, with selected
     * feeds first and then by title ascending. The filtered list is then rebuilt from scratch.
     */
    public void retrieveFeeds(){
        feeds = new ArrayList<Feed>(daoSession.getFeedDao().queryBuilder().
                whereOr(FeedDao.Properties.CountryId.eq(countryId), FeedDao.Properties.Selected.eq(true)).
                orderDesc(FeedDao.Properties.Selected).
                orderAsc(FeedDao.Properties.Title).list());
        filteredFeeds = new ArrayList<Feed>();

        filterProvince();

        notifyDataSetChanged();
    }

    /**
     * Appends to filteredFeeds and never clears it, so each caller first assigns a fresh list. A
     * feed is kept if it is in the current province or if it is selected.
     */
    private void filterProvince(){
        for(Feed feed : feeds){
            if(feed.getProvinceId() == provinceId || feed.getSelected())
                filteredFeeds.add(feed);
        }
    }

    public void setUnselectedList(ArrayList<Long> unselectedList){
        this.unselectedFeedIds = unselectedList;
    }

    /**
     * A first tap on a preselected feed moves it to unselectedFeedIds, and a second tap removes it
     * again, which restores the tick. A first tap on any other feed adds it to selectedFeedIds,
     * and a second tap removes it. The branch order matters: a newly selected id is found before
     * the preselected check.
     */
    public void selectItem(int i){
        Feed feed = filteredFeeds.get(i);

        if(selectedFeedIds.contains(feed.getIdentifier())){
            Log.i("SELECTION LOGIC", "Feed was temp selected and now removed");
            selectedFeedIds.remove(feed.getIdentifier());
        }
        else if(unselectedFeedIds.contains(feed.getIdentifier())){
            Log.i("SELECTION LOGIC", "Feed was selected then removed and now reselected");
            unselectedFeedIds.remove(feed.getIdentifier());
        }
        else if(preselectedFeedIds.contains(feed.getIdentifier())){
            Log.i("SELECTION LOGIC", "Feed was selected then removed and will be unsubscribed");
            unselectedFeedIds.add(feed.getIdentifier());
        }
        else{
            Log.i("SELECTION LOGIC", "Feed was not selected and is now temp selected and will be subscribed");
            selectedFeedIds.add(feed.getIdentifier());
        }

        if(unselectedFeedIds.size() == preselectedFeedIds.size())
            hasStableIds();

        // Invalidates instead of only notifying a change, so the list rebinds all of its rows.
        notifyDataSetInvalidated();
    }

    /**
     * Reloads the feeds from the database, which also drops any search filter in effect.
     */
    public void setCountryId(long countryId, long provinceId){
        this.countryId = countryId;
        this.provinceId = provinceId;
        retrieveFeeds();
    }

    /**
     * Null or empty text restores the province filter. Any other text matches a case-insensitive
     * substring of the title across all loaded feeds and ignores province; for example, "news"
     * matches "Daily News" in any province.
     */
    public void setSearchText(String query){

        if(query == null || query.equals("")){
            filteredFeeds = new ArrayList<Feed>();
            filterProvince();
        }
        else{
            filteredFeeds = new ArrayList<Feed>();
            for(Feed feed : feeds){
                if(feed.getTitle().toUpperCase().contains(query.toUpperCase()))
                    filteredFeeds.add(feed);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Kept in each row's tag by getView, so lookups run only at inflation.
     */
    static class ViewHolder{
        NetworkImageView image;
        TextView title;
        TintableImageView selectionImage;
        TintableImageView lockImage;
    }

    public ArrayList<Long> getSelectedList(){
        return selectedFeedIds;
    }
    public ArrayList<Long> getUnselectedList(){
        return unselectedFeedIds;
    }

    public ArrayList<Long> getPreselectedFeedIds(){
        return preselectedFeedIds;
    }

    /**
     * Only list sizes are compared. For example, 3 preselected, 3 unselected and 0 selected gives
     * false, and one new selection gives true.
     */
    public boolean isFeedsSelected(){
        boolean result = false;
        if(unselectedFeedIds.size() != preselectedFeedIds.size() || selectedFeedIds.size() != 0)
            result =  true;

        return result;
    }
}
