/*
 * Stores gallery entries with their image or video URLs and per-language titles from queued JSON
 * messages. An entry without a category is assigned to a per-feed placeholder category whose
 * identifier is the negated feedId, created on demand with an English "Uncategorised" title.
 * Gallery and locale rows are collected and written in two transactions after the queue parses,
 * while placeholder categories are inserted immediately. Deletes are not processed, and broadcasts
 * carry the gallery request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryCategoryDao;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.GalleryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryProcessor extends Processor {

    Context context;

    public GalleryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> request) {
        ArrayList<Gallery> itemList = new ArrayList<Gallery>();
        ArrayList<GalleryLocale> localList = new ArrayList<GalleryLocale>();

        try {
            while (!request.isEmpty()) {
                // Create base gallery item
                JSONObject jsonObject = request.remove();
                long identifer = jsonObject.getLong("identifier");
                Gallery item = new Gallery(identifer);
                item.setGalleryCategoryId(Long.valueOf(containsString(jsonObject, "category")));
                // Category 0 means uncategorised: feedId 12 maps to category -12, the same
                // negative key FeedItemProcessor gives uncategorised gallery feed items.
                if (item.getGalleryCategoryId() == 0) {
                    item.setGalleryCategoryId(-jsonObject.getLong("feedId"));
                    //check if gallery category exists
                    List<GalleryCategory> list = daoSession.getGalleryCategoryDao().queryBuilder().where(GalleryCategoryDao.Properties.Identifier.eq(-jsonObject.getLong("feedId"))).list();
                    // The placeholder is inserted at once instead of batched, so a later message
                    // from the same feed in this batch finds it and does not insert it twice; it
                    // stays stored even if the batch later fails.
                    if (list.size() == 0) {
                        //create
                        GalleryCategory item1 = new GalleryCategory();
                        item1.setIdentifier(-jsonObject.getLong("feedId"));
                        GalleryCategoryLocale galleryCategoryLocale = new GalleryCategoryLocale();
                        galleryCategoryLocale.setTitle("Uncategorised");
                        galleryCategoryLocale.setLang(Lang.EN);
                        galleryCategoryLocale.setGalleryCategoryId(item1.getIdentifier());
                        daoSession.getGalleryCategoryDao().insert(item1);
                        daoSession.getGalleryCategoryLocaleDao().insert(galleryCategoryLocale);
                    }

                }


                // The imageURL object must carry all three size keys (100x100, 400x300 and
                // hi-res); any one missing throws JSONException and fails the batch.
                if (jsonObject.has("imageURL")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("imageURL");
                    item.setSmallImageUrl(jsonObject1.getString("100x100"));
                    item.setGalleryType(Gallery.TYPE_IMAGE);
                }

                if (jsonObject.has("imageURL")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("imageURL");
                    item.setMeduimImageUrl(jsonObject1.getString("400x300"));
                    item.setGalleryType(Gallery.TYPE_IMAGE);
                }

                if (jsonObject.has("imageURL")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("imageURL");
                    item.setLargeImageUrl(jsonObject1.getString("hi-res"));
                    item.setGalleryType(Gallery.TYPE_IMAGE);
                }

                // This check runs after the image checks, so a message with both imageURL and url
                // ends up TYPE_VIDEO with its image URLs still set.
                if (jsonObject.has("url")) {
                    String url = jsonObject.getString("url");
                    item.setVideoUrl(url);
                    String filename = url.split("/")[(url.split("/").length)-1];

                    item.setGalleryType(Gallery.TYPE_VIDEO);
                }

                itemList.add(item);


                // Parse locales
                if (jsonObject.has("lang")) {
                    // Each language code under lang becomes one GalleryLocale linked by the
                    // gallery identifier; an entry without title fails the batch.
                    Iterator<String> langCode = jsonObject.getJSONObject("lang").keys();
                    while(langCode.hasNext()) {
                        String code = langCode.next();
                        int lang = Lang.decodeLang(code);
                        GalleryLocale local = new GalleryLocale();
                        String title = jsonObject.getJSONObject("lang").getJSONObject(code).getString("title");
                        local.setLang(lang);
                        local.setTitle(title);
                        local.setGalleryId(identifer);
                        localList.add(local);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // insertOrReplace overwrites existing rows with the same key, so re-sent entries replace
        // their old data.
        daoSession.getGalleryDao().insertOrReplaceInTx(itemList);
        daoSession.getGalleryLocaleDao().insertOrReplaceInTx(localList);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> request) {
        // Deletes are not handled here; the queue is not read and false is returned.
        return false;
    }

    @Override
    protected void onCompleted() {
        // Broadcasts a DATA_INTENT with the status and the gallery request code; onError sends the
        // same with status false.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", true);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onError() {
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY);
        localBroadcastManager.sendBroadcast(intent);
    }
}
