/*
 * Backs an expandable list in which each group is an active user feed with homework enabled and
 * each child is one of that feed's grades. retrieveGrade rebuilds the group list and notifies the
 * view; the constructor calls it, and it can be called again when the data changes. Child counts,
 * items, ids and rows are not cached. Each call queries the grade DAO for the group's feed,
 * ordered by the grade order field, so positions stay consistent only while the stored grades do
 * not change between calls. Child rows show the grade title in the chosen language and a checkmark
 * for subscribed grades.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.d6.lib.R;
import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expandable list of grades grouped by feed
 */
public class GradeListAdapter extends BaseExpandableListAdapter {

    private ArrayList<Grade> gradeArrayList;
    /**
     * Holds the groups in FeedComparator order; it is replaced on every retrieveGrade.
     */
    private ArrayList<UserFeed> userFeedArrayList;
    private Context context;
    private DaoSession daoSession;

    public GradeListAdapter(Context context, DaoSession daoSession) {

        this.gradeArrayList = new ArrayList<>();
        this.userFeedArrayList = new ArrayList<>();
        this.daoSession = daoSession;
        this.context = context;
        // Loads the groups right away, so the list can be shown as soon as the adapter is built.
        retrieveGrade();
    }


    @Override
    public int getGroupCount() {
        return userFeedArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the same query that getChild, getChildId and getChildView run, so counts and
        // positions agree.
        return daoSession
                .getGradeDao()
                .queryBuilder()
                .where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier()))
                .orderAsc(GradeDao.Properties.Order)
                .list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return userFeedArrayList.get(groupPosition);
    }

    /**
     * Runs the query again on every call instead of reading a cached list.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return daoSession
                .getGradeDao()
                .queryBuilder()
                .where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier()))
                .orderAsc(GradeDao.Properties.Order)
                .list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids come from stored identifiers, which is why hasStableIds returns
        // true.
        return userFeedArrayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return daoSession
                .getGradeDao()
                .queryBuilder()
                .where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier()))
                .orderAsc(GradeDao.Properties.Order)
                .list().get(childPosition).getIdentifier();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        TextView textView;
        // Keeps the title view in the row's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_resource_homework_category_item, parent, false);
            textView = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        // Sets the face on every bind as well as on inflate, so recycled rows keep the same bold
        // thin typeface.
        textView.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);
        textView.setText(userFeedArrayList.get(groupPosition).getFeed().getTitle());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The holder keeps the title and checkmark views, so recycled rows are rebound without
        // lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.list_item_channel, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.channel_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.channel_checkmark);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GradeLocale gradeLocale = null;

        // Runs the same query as getChild; the row then reads the grade at childPosition from this
        // list.
        List<Grade> listGrade = daoSession
                .getGradeDao()
                .queryBuilder()
                .where(GradeDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier()))
                .orderAsc(GradeDao.Properties.Order)
                .list();

        List<GradeLocale> gradeLocaleList = (listGrade.get(childPosition)).getGradeLocaleList();
        // The loop has no break, so the last locale that matches the language choice wins.
        for(GradeLocale locale : gradeLocaleList){

            if(locale.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice()){
                gradeLocale = locale;
            }
        }

        // Falls back to the grade's first locale, so each grade needs at least one locale.
        if(gradeLocale == null)
            gradeLocale = (listGrade.get(childPosition)).getGradeLocaleList().get(0);

        viewHolder.textView.setText(gradeLocale.getTitle());

        // INVISIBLE rather than GONE keeps the checkmark's space, so titles line up whether or not
        // the grade is subscribed.
        if((listGrade.get(childPosition)).getSubscribed()){
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean isEmpty(){
        return userFeedArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Groups are active user feeds whose settings have homework enabled. Settings are loaded by
     * the user feed identifier; a feed whose client settings have not arrived has no row and is
     * left out.
     */
    public void retrieveGrade(){

        // Builds a new list instead of clearing the old one, so the old list is untouched until
        // the reference is swapped.
        userFeedArrayList = new ArrayList<>();
        ArrayList<UserFeed> userFeeds = new ArrayList<>(daoSession
                .getUserFeedDao()
                .queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true))
                .list());

        for(UserFeed userFeed : userFeeds){

            Settings settings = daoSession.getSettingsDao().load(userFeed.getIdentifier());
            if(settings != null && settings.getHomeworkEnabled())
                userFeedArrayList.add(userFeed);

        }
        // Leaves the ordering to FeedComparator, which receives the feed DAO for its comparisons.
        Collections.sort(userFeedArrayList, new FeedComparator(daoSession.getFeedDao()));

        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
