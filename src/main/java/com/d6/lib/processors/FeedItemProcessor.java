/*
 * Turns queued feed-change JSON messages into stored feed items, their channel and grade links,
 * per-tab unread counters, and the feed's latest processed serial. executeUpdate drains the queue
 * and bumps a Tab row's unread count for each recognised item kind. It builds FeedItem,
 * FeedChannel and FeedGrades rows in memory and writes them in three batch transactions once the
 * whole queue has parsed. executeDelete drains a queue of removals, deleting channels, grades,
 * gallery entries or plain feed items together with their link rows. Both methods end by raising
 * the stored UserFeed serial to the highest serial seen, and onCompleted or onError broadcast the
 * outcome tagged with the feed-items request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.TabDao;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.models.Channel;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItemProcessor extends Processor {

    private static final String TAG = "FeedItemProcessor";
    private Context context;

    public FeedItemProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> request) {
        // Rows are gathered here and written only after the loop, so a JSON or date error on any
        // message returns false with nothing from this batch saved; tab counter changes made
        // earlier in the loop have already been written through the DAO, though.
        ArrayList<FeedItem> itemList = new ArrayList<FeedItem>();
        ArrayList<FeedChannel> channelList = new ArrayList<FeedChannel>();
        ArrayList<FeedGrades> gradesList = new ArrayList<FeedGrades>();
        // feedId and feedSerial follow the message with the highest serial; because both start at
        // 0, a batch whose serials are all 0 or below never sets feedId and leaves the UserFeed
        // serial untouched.
        long feedId = 0;
        long feedSerial = 0;
        try {
            while (!request.isEmpty()) {

                String feedName;
                long serial;
                JSONObject jsonObject;
                int item = 0;
                jsonObject = request.remove();
                feedName = jsonObject.getString("feed");
                serial = jsonObject.getLong("serial");
                JSONObject values = jsonObject.getJSONObject("values");

                // Example: serials 5, 9, 7 leave feedSerial at 9 and feedId taken from the
                // serial-9 message; this runs before the feed-name branch, so skipped kinds still
                // count toward the highest serial.
                if (serial > feedSerial) {
                    feedId = values.getLong("feedId");
                    feedSerial = serial;
                }

                // Each recognised kind picks its item type code and the fragment whose tab gets
                // the unread badge; category, channel, grade and unknown feed names hit continue
                // and produce no FeedItem.
                if (feedName.equals("homework")) {
                    item = FeedItem.FEED_TYPE_HOMEWORK;
                    //create tab if doesn't exist
                    String frag = HomeworkFragment.class.getName();
                    // The tab is found by fragment class name; with no match a new tab is inserted
                    // at count 1, otherwise the first match is incremented and capped at 99, so 98
                    // becomes 99 and 99 stays 99. Each branch below repeats this pattern.
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }

                } else if (feedName.equals("homeworkCategory")) {
                    continue;
                } else if (feedName.equals("channel")) {
                    continue;
                } else if (feedName.equals("gallery")) {
                    item = FeedItem.FEED_TYPE_GALLERY;

                    // Gallery feed items are keyed by their category; uncategorised ones by the negated feed id
                    long cId = jsonObject.getJSONObject("values").getLong("category");
                    if (cId == 0) {
                        // feedId here is the value tracked from the highest-serial message so far;
                        // with feedId 12, category 0 gives identifier -12.
                        cId = -feedId;
                    }
                    // Writing identifier back matters because the shared code below reads
                    // values.getLong("identifier") for the item key and its channel links, and
                    // values is this same nested object.
                    jsonObject.getJSONObject("values").put("identifier", cId);

                    //create tab if doesn't exist
                    String frag = MultimediaFragment.class.getName();
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }
                } else if (feedName.equals("galleryCategory")) {
                    continue;
                } else if (feedName.equals("news")) {
                    item = FeedItem.FEED_TYPE_NEWS;
                    //create tab if doesn't exist
                    String frag = NewsFragment.class.getName();
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }
                } else if (feedName.equals("resource")) {
                    item = FeedItem.FEED_TYPE_RESOURCE;
                    //create tab if doesn't exist
                    String frag = ResourceFragment.class.getName();
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }
                } else if (feedName.equals("resourceCategory")) {
                    continue;
                } else if (feedName.equals("calendar")) {
                    item = FeedItem.FEED_TYPE_CALENDAR;
                    //create tab if doesn't exist
                    String frag = NewEventFragment.class.getName();
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }
                } else if (feedName.equals("contact")) {
                    item = FeedItem.FEED_TYPE_CONTACT;
                    //create tab if doesn't exist
                    String frag = "";
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }
                } else if (feedName.equals("grade")) {
                    continue;
                } else if (feedName.equals("alert")) {
                    item = FeedItem.FEED_TYPE_ALERT;
                    //create tab if doesn't exist
                    String frag = "";
                    List<Tab> tabList = daoSession.getTabDao().queryBuilder()
                            .where(TabDao.Properties.FragmentName.eq(frag))
                            .list();
                    if (tabList.size() == 0) {
                        Tab newTab = new Tab();
                        newTab.setFragmentName(frag);
                        newTab.setUnreadCount(1);
                        daoSession.getTabDao().insertWithoutSettingPk(newTab);
                    } else {
                        Tab existingTab = tabList.get(0);
                        existingTab.setUnreadCount(Math.min(existingTab.getUnreadCount() + 1, 99));
                        daoSession.getTabDao().update(existingTab);

                    }
                } else {
                    continue;
                }

                // The date must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
                // zone, then stored as epoch milliseconds; a mismatch throws ParseException, which
                // ends the batch with false.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(values.getString("date"));
                Long timestamp = date.getTime();

                FeedItem feedItem = new FeedItem();
                feedItem.setIdentifier(values.getLong("identifier"));
                feedItem.setUserFeedId(values.getLong("feedId"));
                feedItem.setItemType(item);
                feedItem.setDate(timestamp);
                feedItem.setSerial(serial);
                feedItem.setRead(false);
                feedItem.setHasChannels(false);
                if (values.has("channels")) {
                    JSONArray jsonArray = values.getJSONArray("channels");
                    // A list whose first entry is "0" means no channel links: hasChannels stays
                    // false even if more entries follow. Otherwise every entry, such as [3, 7],
                    // becomes a FeedChannel tying this item's identifier to channels 3 and 7;
                    // Long.decode also reads 0x forms as hex and leading-zero forms as octal.
                    if (jsonArray.length() > 0 && !jsonArray.get(0).toString().equals("0")) {
                        feedItem.setHasChannels(true);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            FeedChannel feedChannel = new FeedChannel();
                            feedChannel.setFeedItemId(values.getLong("identifier"));
                            feedChannel.setChannelId(Long.decode(jsonArray.get(j).toString()));
                            channelList.add(feedChannel);
                        }
                    }
                }
                feedItem.setHasGrades(false);
                // Grade links are read only for items whose type code is 4, with the same leading
                // "0" rule as channels.
                if (item == 4 && values.has("grades")) {
                    JSONArray jsonArray = values.getJSONArray("grades");
                    if (jsonArray.length() > 0 && !jsonArray.get(0).toString().equals("0")) {
                        feedItem.setHasGrades(true);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            FeedGrades feedGrades = new FeedGrades();
                            feedGrades.setFeedItemId(values.getLong("identifier"));
                            feedGrades.setGradeId(Long.decode(jsonArray.get(j).toString()));
                            gradesList.add(feedGrades);
                        }
                    }
                }
                itemList.add(feedItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // Each list is written in its own transaction; insertOrReplace overwrites rows with the
        // same primary key, so a re-sent item replaces its old row instead of duplicating it.
        daoSession.getFeedChannelDao().insertOrReplaceInTx(channelList);
        daoSession.getFeedItemDao().insertOrReplaceInTx(itemList);
        daoSession.getFeedGradesDao().insertOrReplaceInTx(gradesList);
        // The stored serial only moves forward: a null serial counts as -1, so stored 8 with
        // feedSerial 9 is updated, while stored 10 is left alone.
        if (feedId != 0) {
            UserFeed feed = daoSession.getUserFeedDao().load(feedId);
            if (feed.getSerial() == null) {
                feed.setSerial((long) -1);
            }
            if (feed.getSerial() < feedSerial) {
                feed.setSerial(feedSerial);
                daoSession.getUserFeedDao().update(feed);
            }
        }


        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> request) {
        // Same highest-serial tracking as executeUpdate, applied to removal messages.
        long feedId = 0;
        long feedSerial = 0;
        try {
            while (!request.isEmpty()) {
                JSONObject jsonObject = request.remove();
                long serial = jsonObject.getLong("serial");
                JSONObject values = jsonObject.getJSONObject("values");
                if (serial > feedSerial) {
                    feedSerial = serial;
                    feedId = values.getLong("feedId");
                }

                long identifier = values.getLong("identifier");
                // Channels and grades lose their link rows and locale rows before the entity
                // itself, so no FeedChannel or FeedGrades row is left pointing at a removed
                // channel or grade; an identifier with no stored row is ignored.
                if (jsonObject.getString("feed").equals("channel")) {
                    Channel channel = daoSession.getChannelDao().load(identifier);
                    if(channel != null) {
                        daoSession.getFeedChannelDao().deleteInTx(channel.getFeedChannelList());
                        daoSession.getChannelLocaleDao().deleteInTx(channel.getChannelLocaleList());
                        daoSession.getChannelDao().delete(channel);
                    }
                } else if (jsonObject.getString("feed").equals("grade")) {
                    Grade grade = daoSession.getGradeDao().load(identifier);
                    if(grade != null) {
                        daoSession.getFeedGradesDao().deleteInTx(grade.getFeedGradesList());
                        daoSession.getGradeLocaleDao().deleteInTx(grade.getGradeLocaleList());
                        daoSession.getGradeDao().delete(grade);
                    }

                } else if (jsonObject.getString("feed").equals("gallery")) {
                    // The feed item removed is the one keyed by the gallery's category id,
                    // matching how executeUpdate keys gallery feed items by category; the gallery
                    // row goes by its own identifier.
                    if (daoSession.getGalleryDao().load(identifier) != null) {
                        daoSession.getFeedItemDao().deleteByKey(daoSession.getGalleryDao().load(identifier).getGalleryCategoryId());
                        daoSession.getGalleryDao().deleteByKey(identifier);
                    }
                } else {
                    // Any other feed name is treated as a plain feed item keyed by identifier.
                    daoSession.getFeedItemDao().deleteByKey(identifier);
                }
            }
        } catch (JSONException e) {
            // Stop processing, but still record the highest serial seen so far
            e.printStackTrace();
        }

        if (feedId != 0) {
            UserFeed feed = daoSession.getUserFeedDao().load(feedId);
            if (feed.getSerial() == null) {
                feed.setSerial((long) -1);
            }
            if (feed.getSerial() < feedSerial) {
                feed.setSerial(feedSerial);
                daoSession.getUserFeedDao().update(feed);
            }
        }
        // Returns true even when a JSON error stopped the loop early.
        return true;
    }

    @Override
    protected void onCompleted() {
        // Broadcasts a DATA_INTENT carrying success and the feed-items request code so receivers
        // can tell which data set finished.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", true);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEED_ITEMS);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onError() {
        // Same broadcast as onCompleted but with PROCESSOR_STATUS false.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEED_ITEMS);

        localBroadcastManager.sendBroadcast(intent);
    }
}
