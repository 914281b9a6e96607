/*
 * Builds an expandable list of homework or resource items grouped by category; the feed type given
 * to the constructor picks the mode. setHomeworks or setResources stores the items and regroups
 * them. Each item's category is loaded from the DAO, categories appear in the order their first
 * item appears, and items without a stored category are dropped. Every adapter method then
 * branches on the feed type and reads either the homework groups or the resource groups. Group
 * rows show the category title in the chosen language and, when the application settings
 * identifier is 0, the feed's name and image. Child rows look up the matching feed item for its
 * feed name and read state.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * creates and maps view
 */
public class HomeworkResourceCategoriesAdapter extends BaseExpandableListAdapter {

    private Context context;
    private DaoSession daoSession;
    private ArrayList<HomeworkCategory> homeworkDisplayList;
    private ArrayList<ResourceCategory> resourceDisplayList;
    private ArrayList<Homework> homeworks;
    private ArrayList<Resource> resources;
    private D6CommunicatorApplication application;
    private ImageLoader imageLoader;
    private String addOn = "";

    private SharedPreferencesManager sharedPreferencesManager;

    // 4 = homework feed, 6 = resource feed
    private int feedType;

    /**
     * Cache from which getChildView reads homework and resource details, keyed by feed item
     * identifier.
     */
    private DataCache dataCache;
    
    /**
     * The homework and resource lists start empty, so the first grouping yields no groups until
     * setHomeworks or setResources is called. A feed type that is neither homework nor resource
     * skips grouping.
     */
    public HomeworkResourceCategoriesAdapter(D6CommunicatorApplication application, int feedType, final MainPagerAdapter pagerAdapter) {

        this.homeworkDisplayList = new ArrayList<>();
        this.resourceDisplayList = new ArrayList<>();
        this.homeworks = new ArrayList<>();
        this.resources = new ArrayList<>();
        this.dataCache = DataCache.getInstance(application);

        this.feedType = feedType;
        this.daoSession = application.getDaoSession();
        this.context = application.getApplicationContext();
        this.application = application;
        this.imageLoader = application.getImageLoader();
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);

        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            retrieveHomeworkCategories();
        }else if(feedType == FeedItem.FEED_TYPE_RESOURCE){
            retrieveResourcesCategories();
        }

    }

    public void retrieveHomeworkCategories(){

        HashMap<Long, HomeworkCategory> listHashMap = new HashMap<>();
        ArrayList<HomeworkCategory> groupData = new ArrayList<>();

        // Iterates over a copy of the stored list.
        ArrayList<Homework> homeworkData = new ArrayList<>(homeworks);


        for(Homework homework : homeworkData){

            HomeworkCategory homeworkCategory = (daoSession.getHomeworkCategoryDao().load(homework.getHomeworkCategoryId()));

            // Homework whose category is not stored is left out of every group, as resources are.
            if (homeworkCategory == null)
                continue;

            // For example, homework h1 and h3 in category 5 and h2 in category 7 give groups [5,
            // 7], with group 5 holding h1 then h3. The map tests whether a category was seen; the
            // list keeps the order in which categories were first seen.
            if(!listHashMap.containsKey(homeworkCategory.getIdentifier())) {

                // The category is reset once, when it is first seen in this pass. Its list then
                // holds only this pass's homework, even if the same category object was grouped
                // before.
                homeworkCategory.clearHomework();
                listHashMap.put(homeworkCategory.getIdentifier(), homeworkCategory);
                groupData.add(homeworkCategory);
            }

            homeworkCategory.addHomework(homework);
        }

        // Replaces the whole group list, then notifies the view.
        this.homeworkDisplayList = groupData;
        notifyDataSetChanged();
    }

    public void retrieveResourcesCategories(){

        HashMap<Long, ResourceCategory> listHashMap = new HashMap<>();
        ArrayList<ResourceCategory> groupData = new ArrayList<>();

        ArrayList<Resource> resourceData = new ArrayList<>(resources);

        for(Resource resource : resourceData){

            ResourceCategory resourceCategory = (daoSession.getResourceCategoryDao().load(resource.getResourceCategoryId()));

            // Skips resources whose category is not stored or has no identifier, because the
            // identifier is the map key.
            if (resourceCategory == null || resourceCategory.getIdentifier() == null)
                continue;

            if(!listHashMap.containsKey(resourceCategory.getIdentifier())) {

                // Resets each resource category on first sight, the same way as homework
                // categories.
                resourceCategory.clearResources();
                listHashMap.put(resourceCategory.getIdentifier(), resourceCategory);
                groupData.add(resourceCategory);
            }

            resourceCategory.addResource(resource);
        }

        this.resourceDisplayList = groupData;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {

        // Any feed type other than homework reads the resource groups, here and in the methods
        // below.
        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            return homeworkDisplayList.size();
        }else{
            return resourceDisplayList.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            return homeworkDisplayList.get(groupPosition).getHomework().size();
        }else{
            return resourceDisplayList.get(groupPosition).getResources().size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {

        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            return homeworkDisplayList.get(groupPosition);
        }else{
            return resourceDisplayList.get(groupPosition);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            return homeworkDisplayList.get(groupPosition).getHomework().get(childPosition);
        }else{
            return resourceDisplayList.get(groupPosition).getResources().get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {

        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            return homeworkDisplayList.get(groupPosition).getIdentifier();
        }else{
            return resourceDisplayList.get(groupPosition).getIdentifier();
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        if(feedType == FeedItem.FEED_TYPE_HOMEWORK){
            // Child ids are the homework or resource identifiers. getChildView also uses them to
            // load the matching feed item.
            return ((Homework)getChild(groupPosition, childPosition)).getIdentifier();
        }else{
            return ((Resource)getChild(groupPosition, childPosition)).getIdentifier();
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup holderGroup;
        // The holder is created only for new rows; it is read back from the tag once a feed is
        // found.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_resource_group, parent, false);
            holderGroup = new ViewHolderGroup();
            holderGroup.background = (LinearLayout) convertView.findViewById(R.id.background);
            holderGroup.feed = (TextView) convertView.findViewById(R.id.text_feed_name);
            holderGroup.title = (TextView) convertView.findViewById(R.id.text_title);
            holderGroup.image = (NetworkImageView) convertView.findViewById(R.id.image_feed);
            convertView.setTag(holderGroup);
        }

        String title = "";

        Feed feed = null;
        switch (feedType){
            case FeedItem.FEED_TYPE_HOMEWORK:
                HomeworkCategory homeworkCategory = homeworkDisplayList.get(groupPosition);
                // Starts from the first locale and replaces it with the last one that matches the
                // language choice, so each category needs at least one locale.
                HomeworkCategoryLocale homeworkCategoryLocale = homeworkCategory.getHomeworkCategoryLocaleList().get(0);

                for(HomeworkCategoryLocale locale : homeworkCategory.getHomeworkCategoryLocaleList()) {
                    if (locale.getLang() == sharedPreferencesManager.getLanguageChoice()) {
                        homeworkCategoryLocale = locale;
                    }
                }
                title = homeworkCategoryLocale.getTitle();
                // Takes the feed from the feed item that shares the identifier of the group's
                // first homework. A category is added only together with an item, so no group is
                // empty.
                feed = (daoSession.getFeedItemDao().load(((Homework)getChild(groupPosition, 0)).getIdentifier())).getUserFeed().getFeed();
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                ResourceCategory resourceCategory = resourceDisplayList.get(groupPosition);
                ResourceCategoryLocale resourceCategoryLocale = resourceCategory.getResourceCategoryLocaleList().get(0);

                for(ResourceCategoryLocale locale : resourceCategory.getResourceCategoryLocaleList()) {
                    if (locale.getLang() == sharedPreferencesManager.getLanguageChoice()) {
                        resourceCategoryLocale = locale;
                    }
                }
                title = resourceCategoryLocale.getTitle();
                // Uses the same lookup through the group's first resource.
                feed = (daoSession.getFeedItemDao().load(((Resource)getChild(groupPosition, 0)).getIdentifier())).getUserFeed().getFeed();
                break;
        }

        // Without a feed, the row is returned with nothing bound.
        if (feed == null) {
            return convertView;
        }

        holderGroup = (ViewHolderGroup) convertView.getTag();

        // When the application settings identifier is 0, rows show the feed title and image;
        // otherwise they show only the category title and hide the image and feed name.
        if (application.getApplicationSettings().getIdentifier() == 0) {
            holderGroup.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
            holderGroup.title.setText(title);
            holderGroup.feed.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
            holderGroup.feed.setText(feed.getTitle());
            holderGroup.image.setImageUrl(feed.getImageURL(), imageLoader);
        } else {
            holderGroup.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
            holderGroup.title.setText(title);
            holderGroup.image.setVisibility(View.GONE);
            holderGroup.feed.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView =
                    LayoutInflater.from(context).inflate(R.layout.list_item_resource_homework, parent, false);
            holder = new ViewHolder();

            holder.image = (NetworkImageView) convertView.findViewById(R.id.image_feed);
            // Sets the default icon only when the row is inflated.
            holder.image.setBackgroundResource(R.drawable.resource_icons_defualt);
            holder.fileName = (TextView) convertView.findViewById(R.id.text_feed_file_name);
            holder.fileName.setText("");
            holder.title = (TextView) convertView.findViewById(R.id.text_feed_title);
            holder.size = (TextView) convertView.findViewById(R.id.text_feed_size);
            holder.size.setText("");
            holder.feedName = (TextView) convertView.findViewById(R.id.text_feed_name);
            holder.background = (LinearLayout) convertView.findViewById(R.id.feed_background);

            holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);
            holder.fileName.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
            holder.size.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Loads the feed item that shares the child's identifier; its user feed supplies the feed
        // name shown on the row.
        FeedItem feedItem = daoSession.getFeedItemDao().load(getChildId(groupPosition, childPosition));

        holder.feedName.setText(feedItem.getUserFeed().getFeed().getTitle());

        switch (feedType){
            case FeedItem.FEED_TYPE_HOMEWORK:
                // Reads homework details from DataCache by the same identifier.
                Homework homework  = dataCache.getHomework(feedItem.getIdentifier());
                holder.title.setText(homework.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                break;
            case FeedItem.FEED_TYPE_RESOURCE:
                Resource resource = dataCache.getResource(feedItem.getIdentifier());
                holder.title.setText(resource.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()));
                break;
        }

        // Read items get the normal background and unread items the unread one. This is set on
        // every bind, so recycled rows do not keep their old state.
        if (feedItem.getRead()) {
            holder.background.setBackgroundResource(R.drawable.list_item_background);
        } else {
            holder.background.setBackgroundResource(R.drawable.list_item_background_unread);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the list and regroups at once. The getters read the homework groups only in
     * homework mode.
     */
    public void setHomeworks(ArrayList<Homework> homeworks) {
        this.homeworks = homeworks;

        retrieveHomeworkCategories();
    }

    /**
     * Replaces the list and regroups at once. The getters read the resource groups only when the
     * feed type is not homework.
     */
    public void setResources(ArrayList<Resource> resources) {
        this.resources = resources;

        retrieveResourcesCategories();
    }

    static class ViewHolderGroup {
        TextView title;
        TextView feed;
        NetworkImageView image;
        LinearLayout background;
    }

    static class ViewHolder {
        NetworkImageView image;
        TextView fileName;
        TextView title;
        TextView size;
        TextView feedName;
        LinearLayout background;

    }
}
