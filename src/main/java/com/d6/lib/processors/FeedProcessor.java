/*
 * Stores or overwrites the catalogue of available feeds from queued JSON messages. Each feed is
 * marked selected when a UserFeed row with the same identifier already exists. executeUpdate
 * builds every Feed in memory and writes the list in one transaction only if all messages parse.
 * executeDelete does nothing and reports success, and onCompleted and onError broadcast the result
 * with the feeds request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedProcessor extends Processor {

    public FeedProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }


    @Override
    protected boolean executeUpdate(Queue<JSONObject> request) {
        try {
            List<Feed> feedList = new ArrayList<Feed>();
            while (!request.isEmpty()) {
                JSONObject jsonObject = request.remove();
                Feed feed = new Feed();
                feed.setIdentifier(Long.valueOf(jsonObject.getInt("identifier")));
                // The default language code is stored as the int from Lang.decodeLang, while
                // languages is kept as the raw string.
                feed.setDefaultLang(Lang.decodeLang(jsonObject.getString("defaultLanguage")));
                feed.setImageURL(jsonObject.getString("imageURL"));
                feed.setLang(jsonObject.getString("languages"));
                feed.setToken(jsonObject.getString("token"));
                // Any nonzero private value, such as 1 or 2, marks the feed secure; only 0 leaves
                // it public.
                feed.setSecure(!(jsonObject.getInt("private") == 0));
                feed.setTitle(jsonObject.getString("title"));
                feed.setCountryId(jsonObject.getLong("countryId"));
                feed.setProvinceId(jsonObject.getLong("province"));
                // Selected mirrors subscription: it is true exactly when a UserFeed row with this
                // identifier exists at processing time.
                if (daoSession.getUserFeedDao().load(feed.getIdentifier()) != null) {
                    feed.setSelected(true);
                } else {
                    feed.setSelected(false);
                }
                feedList.add(feed);
            }
            // Written inside the try, so a JSON error on any message leaves every feed in this
            // batch unsaved.
            daoSession.getFeedDao().insertOrReplaceInTx(feedList);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> request) {
        // Feed removals are not handled; the queue is not read and success is reported.
        return true;
    }

    @Override
    protected void onCompleted() {
        // Broadcasts a DATA_INTENT carrying the status and the feeds request code; onError sends
        // the same with status false.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", true);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onError() {
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        localBroadcastManager.sendBroadcast(intent);
    }
}
