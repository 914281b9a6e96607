/*
 * Stores grades and their per-language titles from queued JSON messages while keeping each
 * existing grade's subscribed flag. Before building a new row it loads any stored grade with the
 * same identifier, so a re-sent grade keeps the user's choice and a new one starts subscribed.
 * Grades and locales are written in one transaction each after the whole queue parses, so a JSON
 * error saves neither. Deletes are not processed, and broadcasts carry the grade request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeProcessor extends Processor {

    public GradeProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> request) {
        try {
            List<Grade> gradeList = new ArrayList<Grade>();
            List<GradeLocale> gradeLocaleList = new ArrayList<GradeLocale>();

            while (!request.isEmpty()) {
                JSONObject jsonObject = request.remove();
                long identifier = jsonObject.getLong("identifier");
                // The lookup runs before the batch write because insertOrReplace replaces the
                // whole row; copying subscribed is what stops a re-sent grade from resetting the
                // user's choice.
                Grade exists = daoSession.getGradeDao().load(identifier);
                Grade grade = new Grade();
                grade.setIdentifier(identifier);
                grade.setOrder(jsonObject.getInt("order"));
                grade.setFeedId(jsonObject.getLong("feedId"));
                if (exists != null) {
                    grade.setSubscribed(exists.getSubscribed());
                } else {
                    grade.setSubscribed(true);
                }
                gradeList.add(grade);

                // Each language code under lang becomes one GradeLocale; an entry without title
                // throws and fails the batch.
                if (jsonObject.has("lang")) {
                    Iterator<String> iterator = jsonObject.getJSONObject("lang").keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        int lang = Lang.decodeLang(key);
                        GradeLocale gradeLocale = new GradeLocale();
                        String title = jsonObject.getJSONObject("lang").getJSONObject(key).getString("title");
                        gradeLocale.setLang(lang);
                        gradeLocale.setTitle(title);
                        // The locale's gradeId is parsed with Long.decode from containsString's
                        // result for identifier, while the grade row uses getLong; Long.decode
                        // reads 0x forms as hex and leading-zero forms as octal.
                        gradeLocale.setGradeId(Long.decode(containsString(jsonObject, "identifier")));
                        gradeLocaleList.add(gradeLocale);
                    }
                }
            }
            // Written inside the try, so a JSON error on any message leaves the whole batch
            // unsaved.
            daoSession.getGradeDao().insertOrReplaceInTx(gradeList);
            daoSession.getGradeLocaleDao().insertOrReplaceInTx(gradeLocaleList);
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
        // Broadcasts a DATA_INTENT with the status and the grade request code so receivers know
        // which data set finished.
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", true);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GRADE);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onError() {
        Intent intent = new Intent("DATA_INTENT");
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GRADE);
        localBroadcastManager.sendBroadcast(intent);
    }
}
