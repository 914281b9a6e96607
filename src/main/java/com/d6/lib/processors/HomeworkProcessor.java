/*
 * Turns queued homework JSON objects into Homework rows and per-language HomeworkLocale rows, then
 * announces the outcome with a local broadcast. The base Processor's run method calls
 * executeUpdate with the queued items, then calls onCompleted or onError. executeUpdate drains the
 * queue into two lists and writes each list in bulk only after every item has parsed. Homework
 * with no category is assigned category 0. That category row and its English "Uncategorised" title
 * are created the first time they are needed.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkCategoryDao;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.HomeworkLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkProcessor extends Processor {

    Context context;

    public HomeworkProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    /**
     * Returns PROCESSOR_FAILED on the first JSON or date parse error. The bulk writes sit at the
     * end of the try block, so a failed batch writes no homework or locale rows. A default
     * category inserted earlier in the loop stays in the database.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {

        try {

            ArrayList<Homework> Homeworks = new ArrayList<Homework>();
            ArrayList<HomeworkLocale> HomeworkLocales = new ArrayList<HomeworkLocale>();
            ArrayList<HomeworkCategory> HomeworkCategories = new ArrayList<HomeworkCategory>();

            // check to see if there are any results still in the queue
            while (!updateTransactionQueue.isEmpty()) {
                JSONObject HomeworkJSON = updateTransactionQueue.remove();
                // The identifier is required: getLong throws JSONException when it is missing, and
                // that fails the whole batch.
                long postId = HomeworkJSON.getLong("identifier");
                Homework p_HomeworkObject = new Homework(postId);

                p_HomeworkObject.setUrl(containsString(HomeworkJSON, "url"));
                // The date is read as text and parsed as yyyy-MM-dd by dateConverter. A string
                // that does not fit that pattern raises ParseException.
                p_HomeworkObject.setDate(dateConverter(containsString(HomeworkJSON, "date")));
                // The category is optional here; homework without one goes to category 0,
                // "Uncategorised".
                Long category = containsLong(HomeworkJSON, "category");
                // Example: an object without a "category" key gives null from containsLong, so the
                // homework gets category 0. An object with "category": 5 keeps 5.
                p_HomeworkObject.setHomeworkCategoryId(category != null ? category : 0L);
                Homeworks.add(p_HomeworkObject);

                // test the DB for category id 0
                if (p_HomeworkObject.getHomeworkCategoryId() == 0
                        && daoSession.getHomeworkCategoryDao().queryBuilder().where(HomeworkCategoryDao.Properties.Identifier.eq(0)).list().size() == 0) {

                    // define the category object
                    HomeworkCategory productCategoryObject = new HomeworkCategory();
                    // Id 0 is the id that every uncategorised homework points to. The row is
                    // inserted at once rather than batched, so later items in the same loop find
                    // it in the query and do not insert it again.
                    productCategoryObject.setIdentifier((long) 0);

                    HomeworkCategoryLocale callLocale = new HomeworkCategoryLocale();
                    callLocale.setTitle("Uncategorised");
                    callLocale.setLang(Lang.EN);

                    // The locale is tied to the category through the identifier just set, which is
                    // 0.
                    callLocale.setHomeworkCategoryId(productCategoryObject.getIdentifier());

                    // insert the default category to the database
                    daoSession.getHomeworkCategoryDao().insert(productCategoryObject);
                    daoSession.getHomeworkCategoryLocaleDao().insert(callLocale);

                }
                // do the HomeworkLocale objects
                if (HomeworkJSON.has("lang")) {
                    JSONObject languages = HomeworkJSON.getJSONObject("lang");
                    Iterator<String> keys = languages.keys();

                    while (keys.hasNext()) {
                        HomeworkLocale p_HomeworkLocale = new HomeworkLocale();
                        String key = keys.next();
                        int language = Lang.decodeLang(key);
                        // The title is required per language and getString throws when it is
                        // absent. Details are optional and stay null when missing.
                        String title = HomeworkJSON.getJSONObject("lang").getJSONObject(key).getString("title");
                        String details = containsString(HomeworkJSON.getJSONObject("lang").getJSONObject(key), "details");

                        p_HomeworkLocale.setLang(language);
                        p_HomeworkLocale.setTitle(title);
                        p_HomeworkLocale.setDetails(details);
                        // Each locale points back to its homework through the same identifier used
                        // as the Homework key.
                        p_HomeworkLocale.setHomeworkId(postId);

                        HomeworkLocales.add(p_HomeworkLocale);
                    }
                }
            }

            // insert the Homeworks in bulk to the database, each list in one transaction
            daoSession.getHomeworkDao().insertOrReplaceInTx(Homeworks);
            daoSession.getHomeworkLocaleDao().insertOrReplaceInTx(HomeworkLocales);

        } catch (JSONException e) {
            e.printStackTrace();
            // A false result here makes run call onError instead of onCompleted.
            return Processor.PROCESSOR_FAILED;
        } catch (ParseException e) {
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        }

        return Processor.PROCESSOR_SUCCESS;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> deleteTransactionQueue) {
        // Iterates without removing anything, so the queued objects remain in the queue. The
        // method only logs them and always returns true, so queued deletes never cause a failure
        // report.
        for (JSONObject object : deleteTransactionQueue) {

            Log.i("TEST DELETE", object.toString());
        }

        return true;
    }

    @Override
    protected void onCompleted() {
        // Receivers of "DATA_INTENT" tell the processors apart by the DATA_REQUEST extra. Here it
        // is the homework request, with a success status.
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_SUCCESS);
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK);
        localBroadcastManager.sendBroadcast(responseIntent);
    }

    @Override
    protected void onError() {
        Intent responseIntent = new Intent("DATA_INTENT");
        // Same broadcast shape as onCompleted, but with the failed status.
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK);
        localBroadcastManager.sendBroadcast(responseIntent);
    }
}
