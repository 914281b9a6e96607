/*
 * Supplies the main screen's tab pager with one fragment per enabled section, followed by one per
 * custom tab stored for the current feed. The constructor fills two parallel lists, tab titles and
 * fragment class names, and a count that always equals their size. getItem and getPageTitle read
 * these lists by position. Custom tab positions also map to a URL built from the tab's parameter
 * list and the user's feed record. Fragment tags are recorded as pages are instantiated so callers
 * can look them up later, and unread counts are read and cleared in the database by fragment class
 * name.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CustomTabDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.TabDao;
import com.d6.lib.fragments.ContactFragment;
import com.d6.lib.fragments.CustomTabFragment;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.LiveFeedFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.fragments.RetailerFragment;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPagerAdapter extends FragmentPagerAdapter {

  private Context context;
  private FragmentManager mFragmentManager;
  /**
   * Maps each position to the tag the fragment manager gave its fragment; filled by
   * instantiateItem and read by getFragment.
   */
  private Map<Integer, String> mFragmentTags;
  private ArrayList<String> names;
  private ArrayList<String> fragmentNames;
  private int count;
  private Settings settings;
  private DaoSession daoSession;
  /**
   * Holds entries only for custom tab positions.
   */
  private Map<Integer, String> urlMap;
  /**
   * The last fragment built by getItem, which is not necessarily the page on screen, since the
   * pager also builds neighbouring pages.
   */
  private Fragment currentFragment;
  private String addOn = "";
  /**
   * While true, every page is reported as gone so the pager rebuilds its fragments; setAddOn sets
   * it and only setAddOnChanged clears it.
   */
  private Boolean addOnChanged = false;

  public String getAddOn() {
    return addOn;
  }

  public void setAddOn(String addOn) {
    this.addOn = addOn;
    addOnChanged = true;

    // Makes the pager query getItemPosition again, which now returns POSITION_NONE for every page.
    notifyDataSetChanged();
  }

  public MainPagerAdapter(android.support.v4.app.FragmentManager fm,
                          Context context,
                          Settings settings,
                          com.d6.lib.daos.DaoSession daoSession, D6CommunicatorApplication application) {
    super(fm);
    this.context = context;
    this.mFragmentManager = fm;
    mFragmentTags = new HashMap<Integer, String>();
    this.settings = settings;
    this.names = new ArrayList<String>();
    this.fragmentNames = new ArrayList<String>();
    this.daoSession = daoSession;
    urlMap = new HashMap<Integer, String>();

    // Each title prefers an application string under a tab key and falls back to the bundled
    // resource.
    if ( application.hasString("tab.notices") ) {
      this.names.add(application.getString("tab.notices"));
    } else {
      this.names.add(context.getString(R.string.live_feed));
    }
    // The live feed tab is always present, at position 0.
    this.fragmentNames.add(LiveFeedFragment.class.getName());
    count = 1;


    if (settings.getNewsEnabled() ) {
      count++;
      if ( application.hasString("tab.news") ) {
        this.names.add(application.getString("tab.news"));
      } else {
        this.names.add(context.getString(R.string.news));
      }
      fragmentNames.add(NewsFragment.class.getName());
    }
    if (settings.getCalendarEnabled() ) {
      count++;
      if ( application.hasString("tab.events") ) {
        this.names.add(application.getString("tab.events"));
      } else {
        this.names.add(context.getString(R.string.events));
      }

      fragmentNames.add(NewEventFragment.class.getName());
    }
    if (settings.getGalleryEnabled()) {
      count++;
      if ( application.hasString("tab.multimedia") ) {
        this.names.add(application.getString("tab.multimedia"));
      } else {
        this.names.add(context.getString(R.string.multimedia));
      }

      fragmentNames.add(MultimediaFragment.class.getName());
    }

    if ( settings.getResourceEnabled() ) {
      count ++;
      if ( application.hasString("tab.resources")) {
        this.names.add(application.getString("tab.resources"));
      } else {
        this.names.add(context.getString(R.string.resources));
      }
      fragmentNames.add(ResourceFragment.class.getName());
    }

    // Homework stays hidden for app type "corporate" in any letter case and for app names starting
    // with "Generation", even when enabled.
    if (settings.getHomeworkEnabled() && !settings.getAppType().equalsIgnoreCase("corporate") && !settings.getAppName().startsWith("Generation")) {
      count++;
      if ( application.hasString("tab.homework") ) {
        this.names.add(application.getString("tab.homework"));
      } else {
        this.names.add(context.getString(R.string.homework));
      }

      fragmentNames.add(HomeworkFragment.class.getName());
    }

    if (settings.getContactEnabled()) {
      count++;
      if ( application.hasString("tab.contacts")) {
        this.names.add(application.getString("tab.contacts"));
      } else {
        this.names.add(context.getString(R.string.contacts));
      }

      fragmentNames.add(ContactFragment.class.getName());
    }

    // The coupons flag is a nullable Boolean, and null counts as disabled.
    if (settings.getCouponsEnabled() != null && settings.getCouponsEnabled()) {
      count++;
      if ( application.hasString("tab_coupons")) {
        this.names.add(application.getString("tab_coupons"));
      } else {
        this.names.add(context.getString(R.string.coupons));
      }
      fragmentNames.add(RetailerFragment.class.getName());
    }


    // Custom tabs come from the database, filtered by the current feed identifier, and are placed
    // after all built-in tabs.
    List<CustomTab> customTabList = daoSession.getCustomTabDao().queryBuilder().where(CustomTabDao.Properties.FeedId.eq(settings.getIdentifier())).list();
    for ( CustomTab customTab : customTabList ) {
      count++;
      // The title is the application string stored under the tab's own key.
      this.names.add(application.getString(customTab.getKey()));
      fragmentNames.add(CustomTabFragment.class.getName());
      // count has already been incremented, so count - 1 is this tab's position. For example, live
      // feed plus news gives count 2; the first custom tab raises it to 3 and its URL is stored
      // under 2.
      urlMap.put(count - 1, buildCustomTabURL(customTab));
    }
  }

  public void setAddOnChanged(Boolean addOnChanged) {
    this.addOnChanged = addOnChanged;
  }

  /**
   * Drops any query string from the stored URL, then appends each listed parameter with its value
   * from the current feed's user record. Only feedId, uuid and userId are recognised, and other
   * names are skipped. Example: "base/page?a=1" with params "uuid,userId" gives
   * "base/page?uuid=<uuid>&userId=<userId>".
   */
  private String buildCustomTabURL(CustomTab customTab) {

    // Loaded by the current feed identifier and read only when the tab lists parameters.
    UserFeed uf = daoSession.getUserFeedDao().load(settings.getIdentifier());

    String url = customTab.getUrl();

    StringBuilder sb;
    if ( url.contains("?")) {
      sb = new StringBuilder(url.substring(0, url.indexOf("?")));
    } else {
      sb = new StringBuilder(url);
    }

    if ( customTab.getParams() != null ) {
      String []params = customTab.getParams().split(",");

      for (String p : params  ) {
        // The first parameter opens the query string, the others join it.
        String separator = sb.indexOf("?") < 0 ? "?" : "&";
        if ( p.equals("feedId")) {
          sb.append(separator).append(p).append("=").append(uf.getFeed().getIdentifier());
        } else if ( p.equals("uuid")) {
          sb.append(separator).append(p).append("=").append(uf.getUuid());
        } else if ( p.equals("userId")) {
          sb.append(separator).append(p).append("=").append(uf.getUserId());
        }
      }
    }

    return sb.toString();
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager destroy and recreate each page, while POSITION_UNCHANGED keeps
    // the existing ones.
    if ( addOnChanged ) {
      return POSITION_NONE;
    }
    return POSITION_UNCHANGED;
  }

  public Fragment getItem(int position) {

    Bundle args = null;
    // Only custom tabs receive arguments, with their "url" taken from urlMap at the same position;
    // other tabs are built with null arguments.
    if ( fragmentNames.get(position).equals(CustomTabFragment.class.getName()) ) {
      args = new Bundle();
      args.putString("url", urlMap.get(position));
    }

    currentFragment = Fragment.instantiate(context,
                                           fragmentNames.get(position),
                                           args);

    return currentFragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return names.get(position);
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The superclass either reuses the fragment already attached under its generated tag or calls
    // getItem. Recording that tag is what lets getFragment find the fragment later.
    Object object = super.instantiateItem(container, position);
    if (object instanceof Fragment) {
      Fragment fragment = (Fragment) object;
      String tag = fragment.getTag();
      mFragmentTags.put(position, tag);
    }
    return object;
  }

  public Fragment getFragment(int position) {

    // Returns null for a position never instantiated, or when the manager no longer holds a
    // fragment with the recorded tag.
    String tag = mFragmentTags.get(position);
    if (tag == null)
      return null;

    return mFragmentManager.findFragmentByTag(tag);
  }

  public int getUnreadCount(int position) {
    // Counts are stored per fragment class name, so all custom tabs share one record. Only exactly
    // one matching row yields its count; none or several give 0.
    List<Tab> list = daoSession.getTabDao().queryBuilder().where(TabDao.Properties.FragmentName.eq(fragmentNames.get(position))).list();
    if ( list.size() == 1 )  {
      return list.get(0).getUnreadCount();
    }
    return 0;
  }

  public int getColor() {
    // parseColor throws IllegalArgumentException if the settings color is not a recognised color
    // string.
    return Color.parseColor(settings.getColor());
  }

  public void clearUnreadCount(int position) {
    List<Tab> list = daoSession.getTabDao().queryBuilder().where(TabDao.Properties.FragmentName.eq(fragmentNames.get(position))).list();
    // Deletes every matching row in one transaction, which resets the count for every tab sharing
    // that fragment class.
    daoSession.getTabDao().deleteInTx(list);
  }

  public String getName(int position) {
    return names.get(position);
  }

  public Fragment getCurrentFragment() {
    return currentFragment;
  }

  public String getFragmentName(int position) {
    return fragmentNames.get(position);
  }
}
