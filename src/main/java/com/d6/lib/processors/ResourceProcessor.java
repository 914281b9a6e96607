/*
 * Turns queued resource JSON objects into Resource rows and per-language ResourceLocale rows, then
 * writes both lists in bulk. It broadcasts the outcome tagged with the resource request. A
 * resource whose category is 0 triggers creation of category 0 with an English "Uncategorised"
 * title, if the database does not already hold it. Parsing happens inside the try block, and the
 * bulk writes follow it.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceCategoryDao;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.ResourceLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceProcessor extends Processor {

    Context context;

    public ResourceProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {
        // Filled while the queue drains. Nothing is written if any item fails to parse.
        ArrayList<Resource> Resources = new ArrayList<Resource>();
        ArrayList<ResourceLocale> ResourceLocales = new ArrayList<ResourceLocale>();

        try {
            // check to see if there are any results still in the queue
            while (!updateTransactionQueue.isEmpty()) {
                JSONObject ResourceJSON = updateTransactionQueue.remove();

                long postId = ResourceJSON.getLong("identifier");
                Resource p_ResourceObject = new Resource(postId);

                // Unlike date and url, the category is required: getLong throws JSONException when
                // it is missing. A value of 0 selects the default category below.
                p_ResourceObject.setResourceCategoryId(ResourceJSON.getLong("category"));
                p_ResourceObject.setDate(dateConverter(containsString(ResourceJSON, "date")));
                p_ResourceObject.setUrl(containsString(ResourceJSON, "url"));
                Resources.add(p_ResourceObject);

                // test the DB for category id 0
                if (p_ResourceObject.getResourceCategoryId() == 0
                        && daoSession.getResourceCategoryDao().queryBuilder().where(ResourceCategoryDao.Properties.Identifier.eq(0)).list().size() == 0) {

                    // define the category object
                    ResourceCategory productCategoryObject = new ResourceCategory();
                    // Identifier 0 matches the category id set on the resource above.
                    productCategoryObject.setIdentifier((long) 0);

                    ResourceCategoryLocale callLocale = new ResourceCategoryLocale();
                    callLocale.setTitle("Uncategorised");
                    callLocale.setLang(Lang.EN);

                    callLocale.setResourceCategoryId(productCategoryObject.getIdentifier());

                    // insert the default category to the database
                    daoSession.getResourceCategoryDao().insert(productCategoryObject);
                    // These single inserts happen inside the loop. If a later item fails to parse,
                    // they remain even though no resources are written.
                    daoSession.getResourceCategoryLocaleDao().insert(callLocale);

                }
                // do the ResourceLocale objects
                if (ResourceJSON.has("lang")) {
                    JSONObject languages = ResourceJSON.getJSONObject("lang");
                    Iterator<String> keys = languages.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        int language = Lang.decodeLang(key);
                        ResourceLocale p_ResourceLocale;
                        p_ResourceLocale = new ResourceLocale();
                        p_ResourceLocale.setLang(language);
                        // Title and details are both optional and become null when absent.
                        p_ResourceLocale.setTitle(containsString(ResourceJSON.getJSONObject("lang").getJSONObject(key), "title"));
                        p_ResourceLocale.setDetails(containsString(ResourceJSON.getJSONObject("lang").getJSONObject(key), "details"));
                        // Each locale points back to its resource through the same identifier.
                        p_ResourceLocale.setResourceId(postId);

                        ResourceLocales.add(p_ResourceLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On JSON or date parse errors the method returns before reaching the bulk writes.
            return Processor.PROCESSOR_FAILED;
        } catch (ParseException e) {
            e.printStackTrace();
            return Processor.PROCESSOR_FAILED;
        }
        // insert the Resources in bulk to the database, each list in one transaction
        daoSession.getResourceDao().insertOrReplaceInTx(Resources);
        // The bulk writes sit after the try block, so an exception they raise leaves this method
        // instead of becoming PROCESSOR_FAILED. Resources and locales are written in separate
        // transactions.
        daoSession.getResourceLocaleDao().insertOrReplaceInTx(ResourceLocales);

        return Processor.PROCESSOR_SUCCESS;
    }

    @Override
    protected void onCompleted() {
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_SUCCESS);
        // Receivers use the DATA_REQUEST extra to match this result to the resource request.
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE);
        localBroadcastManager.sendBroadcast(responseIntent);
    }

    @Override
    protected void onError() {
        Intent responseIntent = new Intent("DATA_INTENT");
        responseIntent.putExtra(Processor.PROCESSOR_STATUS, Processor.PROCESSOR_FAILED);
        responseIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE);
        localBroadcastManager.sendBroadcast(responseIntent);
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> deleteTransactionQueue) {
        // Always false, so any queued delete leads run to call onError.
        return false;
    }
}
