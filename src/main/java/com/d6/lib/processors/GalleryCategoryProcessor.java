/*
 * Stores gallery categories and their per-language titles from queued JSON messages. Each message
 * yields one GalleryCategory keyed by identifier and one GalleryCategoryLocale per key under lang.
 * Both lists are written in separate transactions after the whole queue parses, so a JSON error
 * saves none of them. Deletes are not processed, and the completion or error broadcast carries the
 * gallery-category request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryCategoryProcessor extends Processor {

    public GalleryCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> request) {
        ArrayList<GalleryCategory> itemList = new ArrayList<GalleryCategory>();
        ArrayList<GalleryCategoryLocale> localList = new ArrayList<GalleryCategoryLocale>();

        try {
            while (!request.isEmpty()) {
                // Create base gallery category
                JSONObject jsonObject = request.remove();
                GalleryCategory item = new GalleryCategory();
                long identifer = jsonObject.getLong("identifier");
                item.setIdentifier(identifer);
                itemList.add(item);

                // Parse locales
                if (jsonObject.has("lang")) {
                    // lang is an object keyed by language code, each holding a title; every code
                    // becomes one locale row linked by the category identifier, and an entry
                    // without title throws and fails the whole batch.
                    Iterator<String> langCode = jsonObject.getJSONObject("lang").keys();
                    while(langCode.hasNext()) {
                        String code = langCode.next();
                        int lang = Lang.decodeLang(code);
                        GalleryCategoryLocale local = new GalleryCategoryLocale();
                        String title = jsonObject.getJSONObject("lang").getJSONObject(code).getString("title");
                        local.setLang(lang);
                        local.setTitle(title);
                        local.setGalleryCategoryId(identifer);
                        localList.add(local);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // insertOrReplace overwrites rows with the same key, so re-sent categories and titles
        // replace earlier ones.
        daoSession.getGalleryCategoryDao().insertOrReplaceInTx(itemList);
        daoSession.getGalleryCategoryLocaleDao().insertOrReplaceInTx(localList);
        return true;
    }

    @Override
    protected void onCompleted() {
        // Broadcasts a DATA_INTENT with the status and the gallery-category request code so
        // receivers know which data set finished.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", true);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY_CATEGORY);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onError() {
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY_CATEGORY);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> request) {
        // Deletes are not handled here; the queue is not read and false is returned.
        return false;
    }
}
