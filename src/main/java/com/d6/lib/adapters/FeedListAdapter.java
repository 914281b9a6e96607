/*
 * Shows the user's active feed subscriptions as list rows, each with the feed title, its image
 * and, when that feed's Settings allow it, a sponsored banner from AdConfigCache.
 * retrieveUserFeeds loads the active UserFeed rows, sorts them with FeedComparator and copies them
 * into displayList, which drives getCount, getItem, getItemId and getItemViewType. getView sends
 * each position to a feed row or a banner row by its view type. A shown banner logs an impression
 * and posts a SponsoredBannerClickEvent on the event bus when tapped. setLastSelected only stores
 * the highlighted position, and rows pick it up the next time they are bound.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.ads.BannerImpression;
import com.d6.lib.ads.D6NetworkImageAdView;
import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.SponsoredBannerClickEvent;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;

public class FeedListAdapter extends BaseAdapter {

    /**
     * getItemViewType returns these values and getView switches on them: a UserFeed entry is
     * USER_FEED_TYPE, and any other entry is ADVERT_FEED_TYPE.
     */
    public final static int USER_FEED_TYPE = 6;
    public final static int ADVERT_FEED_TYPE = 7;
    private ArrayList<FeedItem> feedItemList;
    private ArrayList<UserFeed> userFeedList = new ArrayList<UserFeed>();
    /**
     * Holds Object so that different entry types can share one list. Feed rows read their title
     * and image from userFeedList at the same position, so the UserFeed entries at the front must
     * line up with userFeedList index for index.
     */
    private ArrayList<Object> displayList = new ArrayList<Object>();
    private Context context;
    private DaoSession daoSession;
    private Settings settings;
    private D6CommunicatorApplication application;


    /**
     * Positions start at 0, so -1 means that no row is highlighted.
     */
    private int lastSelected;

    public FeedListAdapter(DaoSession daoSession,Context context){
        super();
        this.context = context;
        this.daoSession = daoSession;
        this.lastSelected = -1;
        application = (D6CommunicatorApplication) context.getApplicationContext();
        settings = application.getApplicationSettings();
        // From here on, application is the passed context itself, so the constructor requires the
        // application object as its context; any other Context throws ClassCastException on this
        // cast.
        application = (D6CommunicatorApplication)context;
        //Retrieves the users feeds
        retrieveUserFeeds();
    }

    /**
     * Asks the DAO for UserFeed rows whose Active flag is true, sorts them, appends each one to
     * displayList and then notifies the list so it rebinds.
     */
    public void retrieveUserFeeds(){
        userFeedList = new ArrayList<UserFeed>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        // FeedComparator gets the FeedDao, so the sort order comes from the feed data behind each
        // subscription, not from the UserFeed rows alone.
        Collections.sort(userFeedList, new FeedComparator(daoSession.getFeedDao()));
        FeedItem advert = new FeedItem(Long.valueOf(0));
        advert.setItemType(ADVERT_FEED_TYPE);

        for(int i=0;i<userFeedList.size();i++){
            displayList.add(userFeedList.get(i));
        }

        notifyDataSetChanged();

    }


    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int i) {
        return displayList.get(i);
    }

    @Override
    public long getItemId(int i) {

        // A UserFeed entry reports its identifier as the id, and any other entry reports -1;
        // hasStableIds returns false, so the list does not depend on these ids staying fixed.
        if(displayList.get(i) instanceof  UserFeed)
            return ((UserFeed) displayList.get(i)).getIdentifier();
        else
            return -1;
    }

    @Override
    public int getViewTypeCount() {


        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(displayList.get(position) instanceof  UserFeed)
            return USER_FEED_TYPE;
        else
            return ADVERT_FEED_TYPE;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // The view type decides which binder runs; each binder inflates a new row only when the
        // view passed in is null.
        int viewType = getItemViewType(position);

        // A passed-in (recycled) view is bound again to this position's row.
        switch (viewType) {
            case USER_FEED_TYPE:
                view = getDefaultView(position, view, viewGroup);
                break;

            case ADVERT_FEED_TYPE:
                view = getAdvertView(view, viewGroup, position);
                break;
        }

        return view;
    }

    /**
     * Binds a banner row for the feed entry one position earlier, so position must be at least 1
     * and displayList.get(position-1) must be a UserFeed, or the cast fails.
     */
    private View getAdvertView(View view, ViewGroup viewGroup,int position){
        D6NetworkImageAdView advertImageView;
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.list_item_subscribed_feed_add, viewGroup, false);

        UserFeed item = (UserFeed)displayList.get(position-1);
        D6CommunicatorApplication application = (D6CommunicatorApplication) context;
        // Settings are loaded using the feed's identifier as the key. A null result falls through
        // to the branch that hides the banner.
        Settings settings = application.getDaoSession().getSettingsDao().load(item.getIdentifier());

        advertImageView = (D6NetworkImageAdView)view.findViewById(R.id.sponsoredAd);

        if(settings != null && settings.getAdsEnabled() && settings.getThirdPartyEnabled()){

            //Find the sponsored banner belonging to this feed
            AdConfigCache.Banner targetBanner = null;

            // Takes the first banner whose client id equals the feed identifier as an int; for
            // example, feed 42 picks the first banner with client id 42 and ignores any later
            // matches.
            for(AdConfigCache.Banner banner : AdConfigCache.getInstance().getSponsoredBannerList()){
                if (banner.getClientId() == item.getIdentifier().intValue()) {
                    targetBanner = banner;
                    break;
                }
            }

            if (targetBanner != null) {
                advertImageView.setImageUrl(targetBanner.getAdUrl(), application.getImageLoader());
                BannerImpression impression =new BannerImpression(targetBanner, "s");
                AdImpressionLogger.getInstance(null).logImpression(impression);
                // The banner is kept in the view's tag, so the click handler reads the banner
                // bound most recently rather than one captured when the listener was created.
                advertImageView.setTag(targetBanner);

                advertImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AdConfigCache.Banner b =  (AdConfigCache.Banner)view.getTag();
                        D6Util.getInstance().getEventBus().post(new SponsoredBannerClickEvent(b));
                    }
                });
            }
        }
        else {
                // The ad image is hidden when Settings are missing or when either the ads flag or
                // the third-party flag is off.
                advertImageView.setVisibility(View.GONE);

        }

        return view;
    }


    /**
     * Binds a feed row. On first inflation the title and image views are cached in a ViewHolder in
     * the row's tag, so recycled rows skip findViewById for them.
     */
    private View getDefaultView(int position, View view, ViewGroup viewGroup){
        if(view == null){
            ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_subscribed_feed, viewGroup, false);
            viewHolder.textView = (TextView)view.findViewById(R.id.subscribed_feed_name);
            viewHolder.image = (NetworkImageView)view.findViewById(R.id.image_feed);


            view.setTag(viewHolder);
        }


        ViewHolder viewHolder = (ViewHolder)view.getTag();

        // Colours are set on both branches because a recycled row can still carry the highlight
        // from another position.
        if(lastSelected == position){
            viewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }
        else{
            viewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Title and image come from userFeedList, while the banner lookup below uses displayList
        // at the same position.
        viewHolder.textView.setText(userFeedList.get(position).getFeed().getTitle());
        viewHolder.image.setImageUrl(userFeedList.get(position).getFeed().getImageURL(), application.getImageLoader());

        // These text settings and the bold Roboto typeface are reapplied on every bind, not only
        // at inflation.
        viewHolder.textView.setTextSize(14);
        viewHolder.textView.setMaxLines(1);
        viewHolder.textView.setEllipsize(TextUtils.TruncateAt.END);

        //Font stuff
        Typeface type = TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF");
        viewHolder.textView.setTypeface(type,Typeface.BOLD);





        UserFeed item = (UserFeed)displayList.get(position);
        D6CommunicatorApplication application = (D6CommunicatorApplication) context;
        Settings settings = application.getDaoSession().getSettingsDao().load(item.getIdentifier());

        D6NetworkImageAdView advertImageView;
        advertImageView = (D6NetworkImageAdView)view.findViewById(R.id.sponsoredAd);

        // Compared with banner rows, this adds a check that the app type equals "school", ignoring
        // case, as well as the ads and third-party flags.
        if(settings != null && settings.getAdsEnabled() && settings.getAppType().equalsIgnoreCase("school")
                && settings.getThirdPartyEnabled()){

            //Find the sponsored banner belonging to this feed
            AdConfigCache.Banner targetBanner = null;

            for(AdConfigCache.Banner banner : AdConfigCache.getInstance().getSponsoredBannerList()){
                if (banner.getClientId() == item.getIdentifier().intValue()) {
                    targetBanner = banner;
                    break;
                }
            }

            // A recycled row may come hidden, or holding another feed's banner.
            advertImageView.setVisibility(targetBanner != null ? View.VISIBLE : View.GONE);
            if (targetBanner != null) {
                advertImageView.setImageUrl(targetBanner.getAdUrl(), application.getImageLoader());
                BannerImpression impression =new BannerImpression(targetBanner, "s");
                AdImpressionLogger.getInstance(null).logImpression(impression);
                advertImageView.setTag(targetBanner);

                advertImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AdConfigCache.Banner b =  (AdConfigCache.Banner)view.getTag();
                        D6Util.getInstance().getEventBus().post(new SponsoredBannerClickEvent(b));
                    }
                });
            }
        }
        else {
            // Hidden whenever the Settings checks fail, so a recycled row never keeps a banner
            // from an earlier feed.
            advertImageView.setVisibility(View.GONE);

        }






        return view;
    }

    public void setLastSelected(int position){
        lastSelected = position;
    }

    public int getLastSelected(){
        return lastSelected;
    }
    /**
     * Held in a feed row's tag by getDefaultView.
     */
    public static class ViewHolder {
        public TextView textView;
        public NetworkImageView image;
    }


    /**
     * Counts the feeds in userFeedList whose Settings row exists and has ads enabled. For example,
     * three feeds of which two have adsEnabled gives 2. The app-type and third-party flags are not
     * checked, so the count can be larger than the number of banners shown.
     */
    public int getAdCount()
    {
        int count=0;

        for(UserFeed f:userFeedList)
        {

            Settings settings = application.getDaoSession().getSettingsDao().load(f.getIdentifier());
            if(settings != null && settings.getAdsEnabled()){
                count++;
            }
        }

        return count;
    }

    public static class D6ViewHolderBanner{

        public D6NetworkImageAdView imgAd;
    }


}
