/*
 * Builds a Channel and its ChannelLocale rows from each queued JSON object, then writes both lists
 * in two transactions after the loop. Each channel's stored subscribed flag is read before the row
 * is replaced, so an update keeps the locally stored value and only previously unknown channels
 * start subscribed. Any exception while parsing returns false before anything is written. Both
 * callbacks broadcast "DATA_INTENT" tagged with DataService.REQUEST_CHANNEL.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor class responsible for Pulling Channel data from Json
 */

public class ChannelProcessor extends Processor {

    /**
     * Default constructor
     *
     * @param context The application context
     */
    public ChannelProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> data) {
        ArrayList<Channel> channels = new ArrayList<>();
        ArrayList<ChannelLocale> channelLocales = new ArrayList<>();

        Channel channelCurrent;
        try {
            while (!data.isEmpty()) {
                JSONObject obj = data.remove();
                // Build new Channel
                long identifier = obj.getLong("identifier");
                // Loaded before replacement because insertOrReplace overwrites the whole row, and
                // the new Channel built below would otherwise reset subscribed. Null means no row
                // is stored with this identifier.
                channelCurrent = daoSession.getChannelDao().load(identifier);

                Channel channel = new Channel(identifier);
                // A missing order makes Integer.valueOf receive null and throw
                // NumberFormatException, which the outer catch turns into a false result; a value
                // of "7" gives 7.
                channel.setOrder(Integer.valueOf(containsString(obj, "order")));
                // getLong throws JSONException when feedId is absent, failing the whole batch.
                channel.setFeedId(obj.getLong("feedId"));

                // Keep the stored subscription state, new channels start subscribed
                if (channelCurrent != null) {
                    channel.setSubscribed(channelCurrent.getSubscribed());
                } else {
                    channel.setSubscribed(true);
                }

                channels.add(channel);
                // Iterate through languages
                if (obj.has("lang")) {
                    try {
                        Iterator<String> keys = obj.getJSONObject("lang").keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            int lang = Lang.decodeLang(key);

                            // Build new ChannelLocale
                            ChannelLocale channelLocale = new ChannelLocale();

                            String channelLang = obj.getJSONObject("lang")
                                    .getJSONObject(key)
                                    .getString("title");

                            channelLocale.setLang(lang);
                            channelLocale.setTitle(channelLang);
                            channelLocale.setChannelId(identifier);

                            channelLocales.add(channelLocale);
                        }
                    } catch (JSONException e) {
                        // Returns false just as the outer catch would; channels already added to
                        // the list are discarded with the rest because no write has happened yet.
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Channels and locales are written in separate transactions, channels first.
        daoSession.getChannelDao().insertOrReplaceInTx(channels);
        daoSession.getChannelLocaleDao().insertOrReplaceInTx(channelLocales);

        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> data) {
        return false;
    }

    @Override
    protected void onCompleted() {

        // PROCESSOR_STATUS is true here and false in onError; DATA_REQUEST identifies the channel
        // processor to receivers.
        Intent returnIntent = new Intent("DATA_INTENT");
            returnIntent.putExtra("PROCESSOR_STATUS", true);
            returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CHANNEL);
        localBroadcastManager.sendBroadcast(returnIntent);
    }

    @Override
    protected void onError() {

        Intent returnIntent = new Intent("DATA_INTENT");
        returnIntent.putExtra("PROCESSOR_STATUS", false);
        returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CHANNEL);
        localBroadcastManager.sendBroadcast(returnIntent);
    }
}
