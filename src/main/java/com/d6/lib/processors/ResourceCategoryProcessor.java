/*
 * Turns queued resource-category JSON objects into ResourceCategory rows and per-language
 * ResourceCategoryLocale rows. It writes both lists in bulk once every object has parsed, then
 * reports through the broadcast callbacks. Each category row carries only its identifier, and all
 * titles live in the locale rows. This processor has no date fields, so only JSON errors can fail
 * a batch.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceCategoryProcessor extends Processor {

    public ResourceCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {
        // Both lists are filled while the queue drains and written only after the loop completes.
        // A parse error therefore leaves the database untouched.
        ArrayList<ResourceCategory> ResourceCategorys = new ArrayList<ResourceCategory>();
        ArrayList<ResourceCategoryLocale> ResourceCategoryLocales = new ArrayList<ResourceCategoryLocale>();

        try {

            // check to see if there are any results still in the queue
            while (!updateTransactionQueue.isEmpty()) {
                JSONObject ResourceCategoryJSON = updateTransactionQueue.remove();
                // A missing identifier throws JSONException and fails the batch.
                long postId = ResourceCategoryJSON.getLong("identifier");
                ResourceCategory ResourceCategoryObject = new ResourceCategory(postId);

                ResourceCategorys.add(ResourceCategoryObject);

                // do the ResourceCategoryLocale objects
                if (ResourceCategoryJSON.has("lang")) {
                    JSONObject languages = ResourceCategoryJSON.getJSONObject("lang");
                    Iterator<String> keys = languages.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each key of the "lang" object yields one locale row, with the key
                        // converted by Lang.decodeLang.
                        int language = Lang.decodeLang(key);

                        ResourceCategoryLocale p_ResourceCategoryLocale = new ResourceCategoryLocale();
                        // The title is required for every language and getString throws when it is
                        // missing.
                        String title = ResourceCategoryJSON.getJSONObject("lang").getJSONObject(key).getString("title");

                        p_ResourceCategoryLocale.setLang(language);
                        p_ResourceCategoryLocale.setTitle(title);
                        // The locale is linked to its category through the category's identifier.
                        p_ResourceCategoryLocale.setResourceCategoryId(postId);

                        ResourceCategoryLocales.add(p_ResourceCategoryLocale);
                    }
                }
            }

            // insert the ResourceCategorys in bulk to the database, each list in one transaction
            daoSession.getResourceCategoryDao().insertOrReplaceInTx(ResourceCategorys);
            daoSession.getResourceCategoryLocaleDao().insertOrReplaceInTx(ResourceCategoryLocales);

        } catch (JSONException e) {
            e.printStackTrace();
            // Returning failure here makes run send the failed broadcast.
            return Processor.PROCESSOR_FAILED;
        }


        return Processor.PROCESSOR_SUCCESS;
    }

    @Override
    protected void onCompleted() {
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_SUCCESS);
        // The DATA_REQUEST extra marks this broadcast as the answer to the resource-category
        // request.
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE_CATEGORY);
        localBroadcastManager.sendBroadcast(responseIntent);
    }

    @Override
    protected void onError() {
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE_CATEGORY);
        localBroadcastManager.sendBroadcast(responseIntent);
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> deleteTransactionQueue) {
        // Always false, so any queued delete makes run report failure through onError.
        return false;
    }
}
