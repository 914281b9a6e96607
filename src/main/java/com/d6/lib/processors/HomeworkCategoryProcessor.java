/*
 * Stores homework categories and their per-language titles from queued JSON messages. Each message
 * gives one HomeworkCategory keyed by identifier plus one HomeworkCategoryLocale per key under
 * lang. Both lists are written in separate transactions inside the try only after every message
 * parses, so a JSON error saves nothing. Deletes are not processed, and the completion or error
 * broadcast carries the homework-category request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCategoryProcessor extends Processor {

    public HomeworkCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> request) {
        try {
            List<HomeworkCategory> categoryList = new ArrayList<HomeworkCategory>();
            List<HomeworkCategoryLocale> localeList = new ArrayList<HomeworkCategoryLocale>();
            while (!request.isEmpty()) {
                JSONObject jsonObject = request.remove();

                // Create new Category here.
                HomeworkCategory item = new HomeworkCategory();
                long identifer = jsonObject.getLong("identifier");
                item.setIdentifier(identifer);
                categoryList.add(item);


                // Parse locales
                if (jsonObject.has("lang")) {
                    // lang maps language codes to objects with a title; each code becomes one
                    // locale row linked by the category identifier, and a missing title throws and
                    // fails the batch.
                    Iterator<String> langCode = jsonObject.getJSONObject("lang").keys();
                    while(langCode.hasNext()) {
                        String code = langCode.next();
                        int lang = Lang.decodeLang(code);
                        HomeworkCategoryLocale local = new HomeworkCategoryLocale();
                        String title = jsonObject.getJSONObject("lang").getJSONObject(code).getString("title");
                        local.setLang(lang);
                        local.setTitle(title);
                        local.setHomeworkCategoryId(identifer);
                        localeList.add(local);
                    }
                }

            }
            // insertOrReplace overwrites rows with the same key, so re-sent categories and titles
            // replace earlier ones.
            daoSession.getHomeworkCategoryDao().insertOrReplaceInTx(categoryList);
            daoSession.getHomeworkCategoryLocaleDao().insertOrReplaceInTx(localeList);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> request) {
        // Deletes are not handled here; the queue is not read and false is returned.
        return false;
    }

    @Override
    protected void onCompleted() {
        // Broadcasts a DATA_INTENT with the status and the homework-category request code; onError
        // sends the same with status false.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", true);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK_CATEGORY);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onError() {
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK_CATEGORY);
        localBroadcastManager.sendBroadcast(intent);
    }
}
