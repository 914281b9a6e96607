/*
 * Backs an expandable list where each group is an active user feed and each child is one of that
 * feed's channels. retrieveChannels, called from the constructor and available for reloads, loads
 * the active UserFeed rows, sorts them with FeedComparator and notifies the list. Children are
 * never cached: each count, item, id and view call queries ChannelDao again for the group's feed
 * id ordered by Order. Child rows show the channel title in the user's chosen language and a
 * checkmark when the channel is subscribed.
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
import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelListAdapter extends BaseExpandableListAdapter
{
    private ArrayList<Channel> channelArrayList = new ArrayList<>();
    /**
     * Group positions index into this list, so it must be reloaded through retrieveChannels to
     * reflect database changes.
     */
    private ArrayList<UserFeed> userFeedArrayList = new ArrayList<>();

    private DaoSession daoSession;
    private Context context;

    public ChannelListAdapter(Context context, DaoSession daoSession)
    {
        this.daoSession = daoSession;
        this.context = context;

        retrieveChannels();
    }

    @Override
    public int getGroupCount()
    {
        return userFeedArrayList.size();
    }

    @Override
    public int getChildrenCount(int i)
    {
        // The descending sort does not change the count, which is all this call returns.
        return daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(i).getIdentifier())).orderDesc(ChannelDao.Properties.Order).list().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return userFeedArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Children are ordered ascending by Order, matching getChildId and getChildView, so a
        // position points to the same channel in all three.
        return daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return userFeedArrayList.get(groupPosition).getIdentifier();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list().get(childPosition).getIdentifier();
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids come from database identifiers, so they stay tied to the same feed or channel across
        // reloads.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View v = convertView;
        TextView title;

        // The row's tag holds its title TextView, so a recycled row skips the lookup.
        if (convertView == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.view_resource_homework_category_item, parent, false);

            title = (TextView) v.findViewById(R.id.text_title);
            v.setTag(title);
        }

        title = (TextView) v.getTag();

        // The typeface is applied on every bind, not only when the row is inflated.
        title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-THIN.TTF"), Typeface.BOLD);

        title.setText(userFeedArrayList.get(groupPosition).getFeed().getTitle());

        return v;
    }

    @Override
    public boolean isChildSelectable(int i, int i1)
    {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View v = convertView;
        ChannelLocale channelLocale = null;

        if (convertView == null)
        {
            holder = new ViewHolder();

            v = LayoutInflater.from(context).inflate(R.layout.list_item_channel, parent, false);

            holder.textView = (TextView) v.findViewById(R.id.channel_title);
            holder.imageView = (ImageView) v.findViewById(R.id.channel_checkmark);

            v.setTag(holder);
        }

        // The holder is read back from the tag for both new and recycled rows.
        holder = (ViewHolder) v.getTag();

        List<Channel> channelList = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeedArrayList.get(groupPosition).getIdentifier())).orderAsc(ChannelDao.Properties.Order).list();

        // Use the locale matching the chosen language, falling back to the first one
        for (ChannelLocale cfl : channelList.get(childPosition).getChannelLocaleList())
        {
            // The loop does not stop at a match, so if several locales share the chosen language
            // the last one wins.
            if (cfl.getLang() == SharedPreferencesManager.getInstance(context).getLanguageChoice())
            {
                channelLocale = cfl;
            }
        }

        if (channelLocale == null)
        {
            // A channel with an empty locale list would make get(0) throw here.
            channelLocale = channelList.get(childPosition).getChannelLocaleList().get(0);
        }

        holder.textView.setText(channelLocale.getTitle());

        // A visible checkmark marks subscribed channels; INVISIBLE rather than GONE keeps the row
        // layout the same width either way.
        if (channelList.get(childPosition).getSubscribed())
        {
            holder.imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public boolean isEmpty()
    {
        return userFeedArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    public void retrieveChannels()
    {
        userFeedArrayList = new ArrayList<>(daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());

        // Sorting happens before notifyDataSetChanged so the list never redraws with unsorted
        // groups.
        Collections.sort(userFeedArrayList, new FeedComparator(daoSession.getFeedDao()));

        notifyDataSetChanged();
    }

    private static class ViewHolder
    {
        TextView textView;
        ImageView imageView;
    }
}
