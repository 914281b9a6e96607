/*
 * Fills a spinner with the grades of one user feed, each shown by its title in the chosen
 * language. retrieveGrades loads the user feed by identifier, copies its grade list and refreshes
 * the view; the constructor runs it once for the given feed. getGradeTittle finds a grade's title
 * with the same language rule as getView, for callers that need the text of a selected item.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Grade spinner adapter
 */
public class GradesSpinnerAdapter extends BaseAdapter {

    private ArrayList<Grade> gradeArrayList;
    private Context context;
    private DaoSession daoSession;
    /**
     * Holds the feed identifier passed to the constructor.
     */
    private long selectedFeed;
    /**
     * Holds the last user feed loaded by retrieveGrades; getView reads it for the locale fallback.
     */
    private UserFeed userFeed;

    public GradesSpinnerAdapter(Context context, DaoSession daoSession, long selectedFeed) {

        gradeArrayList = new ArrayList<>();
        this.daoSession = daoSession;
        this.context = context;
        this.selectedFeed = selectedFeed;
        // Loads the grades at once, so the spinner has items as soon as it is built.
        retrieveGrades(selectedFeed);
    }


    @Override
    public int getCount() {
        return gradeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return gradeArrayList.get(position).getIdentifier();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.list_item_grade, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.grade_tittle);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GradeLocale gradeLocale = null;
        if(userFeed != null){

            Grade grade = gradeArrayList.get(position);

            List<GradeLocale> gradeLocaleList = grade.getGradeLocaleList();
            // The loop does not break, so the last locale that matches the language choice wins.
            for(GradeLocale locale : gradeLocaleList){

                if(locale.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice()){
                    gradeLocale = locale;
                }
            }

            if(gradeLocale == null)
                gradeLocale = (userFeed.getGradeList().get(position)).getGradeLocaleList().get(0);

        }

        viewHolder.textView.setText(gradeLocale.getTitle());

        return convertView;
    }

    public boolean isEmpty(){
        return gradeArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void retrieveGrades(long feedId){

        userFeed = daoSession.getUserFeedDao().load(feedId);
        // Copies the grade list, so later changes to the feed's list do not shift the spinner's
        // positions.
        gradeArrayList = new ArrayList<>(userFeed.getGradeList());

        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView textView;
    }

    public String getGradeTittle(Grade grade){

        String tittle;

        GradeLocale gradeLocale = null;
        List<GradeLocale> gradeLocaleList = grade.getGradeLocaleList();
        for(GradeLocale locale : gradeLocaleList){

            // Uses the same rule as getView: the last match wins, otherwise the first locale. A
            // grade with no locales makes get(0) throw.
            if(locale.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice()){
                gradeLocale = locale;
            }
        }

        if(gradeLocale ==null)
            gradeLocale = grade.getGradeLocaleList().get(0);

        tittle  = gradeLocale.getTitle();
        return tittle;
    }
}
