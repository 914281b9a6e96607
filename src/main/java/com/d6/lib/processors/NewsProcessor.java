/*
 * Turns queued news JSON objects into News rows and per-language NewsLocale rows, then writes both
 * lists in bulk. The outcome goes out as a "DATA_INTENT" broadcast tagged with the news request.
 * Processing follows the base Processor's run order: queued deletes, then queued updates, then one
 * callback.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.News;
import com.d6.lib.models.NewsLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsProcessor extends Processor {

    Context context;

    public NewsProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {

        // The lists live outside the try block, but they are only written inside it, after the
        // whole queue has parsed.
        ArrayList<News> Newss = new ArrayList<News>();
        ArrayList<NewsLocale> NewsLocales = new ArrayList<NewsLocale>();

        try {

            // check to see if there are any results still in the queue
            while (!updateTransactionQueue.isEmpty()) {
                JSONObject NewsJSON = updateTransactionQueue.remove();
                // The identifier is required; a missing one throws JSONException and the whole
                // batch returns PROCESSOR_FAILED.
                long postId = NewsJSON.getLong("identifier");
                News p_NewsObject = new News(postId);

                p_NewsObject.setDate(dateConverter(containsString(NewsJSON, "date")));

                Newss.add(p_NewsObject);

                // When "rel_id" is present, "rel_module" is required as well, and getString throws
                // if it is missing. Example: an object without "rel_id" gets rel 0 and leaves
                // rel_module unset.
                if (NewsJSON.has("rel_id")) {
                    p_NewsObject.setRel(NewsJSON.getLong("rel_id"));
                    p_NewsObject.setRel_module(NewsJSON.getString("rel_module"));
                } else {
                    p_NewsObject.setRel(Long.valueOf(0));
                }

                // do the NewsLocale objects
                if (NewsJSON.has("lang")) {
                    JSONObject languages = NewsJSON.getJSONObject("lang");
                    Iterator<String> keys = languages.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        int language = Lang.decodeLang(key);
                        NewsLocale p_NewsLocale;
                        p_NewsLocale = new NewsLocale();
                        p_NewsLocale.setLang(language);
                        // Every locale field is optional here. containsString yields null for a
                        // missing title, details or url instead of throwing.
                        p_NewsLocale.setTitle(containsString(NewsJSON.getJSONObject("lang").getJSONObject(key), "title"));
                        p_NewsLocale.setDetail(containsString(NewsJSON.getJSONObject("lang").getJSONObject(key), "details"));
                        p_NewsLocale.setUrl(containsString(NewsJSON.getJSONObject("lang").getJSONObject(key), "url"));
                        p_NewsLocale.setNewsId(postId);

                        NewsLocales.add(p_NewsLocale);
                    }
                }

            }

            // insert the Newss in bulk to the database, each list in one transaction
            daoSession.getNewsDao().insertOrReplaceInTx(Newss);
            daoSession.getNewsLocaleDao().insertOrReplaceInTx(NewsLocales);

        } catch (JSONException e) {
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        } catch (ParseException e) {
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        }


        return Processor.PROCESSOR_SUCCESS;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> deleteTransactionQueue) {
        // Always reports failure, so any queued delete makes run call onError even when the
        // updates succeed.
        return false;
    }

    @Override
    protected void onCompleted() {
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_SUCCESS);
        // The DATA_REQUEST extra tells receivers that this result belongs to the news request.
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_NEWS);
        localBroadcastManager.sendBroadcast(responseIntent);
    }

    @Override
    protected void onError() {
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_NEWS);
        localBroadcastManager.sendBroadcast(responseIntent);
    }
}
