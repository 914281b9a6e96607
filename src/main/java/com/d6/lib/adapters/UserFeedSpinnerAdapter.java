/*
 * Lists the user's active feeds as spinner rows, sorted by FeedComparator, each showing its feed's
 * title in white. It also stores the last selected position for callers to read back.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.comparators.FeedComparator;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.Collections;

public class UserFeedSpinnerAdapter extends BaseAdapter {

  private ArrayList<UserFeed> userFeedList;
  private Context context;
  private DaoSession daoSession;
  private int lastSelected;

  public UserFeedSpinnerAdapter(DaoSession daoSession, Context context) {
    super();
    userFeedList = new ArrayList<UserFeed>();
    this.context = context;
    this.daoSession = daoSession;
    // -1 marks that no position has been stored yet.
    lastSelected = -1;

    retrieveUserFeeds();
  }

  /**
   * Replaces the list with a fresh query of active user feeds and notifies the spinner, so it can
   * be called again to pick up changes.
   */
  public void retrieveUserFeeds() {
    userFeedList = new ArrayList<UserFeed>(
        daoSession.getUserFeedDao()
            .queryBuilder()
            .where(UserFeedDao.Properties.Active.eq(true))
            .list());
    Collections.sort(userFeedList, new FeedComparator(daoSession.getFeedDao()));
    notifyDataSetChanged();

  }

  @Override
  public int getCount() {
    return userFeedList.size();
  }

  @Override
  public Object getItem(int i) {
    return userFeedList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The row id is the user feed's identifier, not its position.
    return userFeedList.get(i).getIdentifier();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    TextView tv;
    // A new row inflates the platform dropdown layout and caches its TextView in the view tag, so
    // recycled rows skip the lookup.
    if (view == null) {
      view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false);
      tv = (TextView) view.findViewById(android.R.id.text1);
      view.setTag(tv);
    } else {
      tv = (TextView) view.getTag();
    }

    UserFeed uf = userFeedList.get(i);
    tv.setText(uf.getFeed().getTitle());
    tv.setTextColor(context.getResources().getColor(android.R.color.white));

    return (view);
  }

  public void setLastSelected( int lastSelected ) {
    this.lastSelected = lastSelected;
  }

  public int getLastSelected() {
    return lastSelected;
  }

}
