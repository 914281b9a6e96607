/*
 * Base class for processors that collect JSON objects in an update queue and a delete queue, then
 * apply them when run executes. run hands each non-empty queue to the subclass, deletes first, and
 * then calls exactly one of onCompleted or onError. Subclasses get the DaoSession for writes, a
 * LocalBroadcastManager for reporting back, and shared helpers for optional JSON fields and date
 * parsing.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.d6.lib.daos.DaoSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Processor implements Runnable {
    public static final boolean PROCESSOR_SUCCESS = true;
    public static final boolean PROCESSOR_FAILED = false;
    public static final String PROCESSOR_STATUS = "PROCESSOR_STATUS";
    private static final String TAG = "ABSTRACT PROCESSOR";
    //DAO main Object
    protected DaoSession daoSession;
    //bulk transactions in queue
    private Queue<JSONObject> updateTransactionQueue;
    private Queue<JSONObject> deleteTransactionQueue;
    //local broadcast to update back to main thread and UI
    protected LocalBroadcastManager localBroadcastManager;

    public Processor(Context context, DaoSession daoSession) {
        this.daoSession = daoSession;
        updateTransactionQueue = new LinkedList<JSONObject>();
        deleteTransactionQueue = new LinkedList<JSONObject>();

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void enqueueUpdate(JSONObject objectToSave) {
        updateTransactionQueue.add(objectToSave);
    }

    public void enqueueDelete(JSONObject objectToDelete) {
        deleteTransactionQueue.add(objectToDelete);
    }

    @Override
    public void run() {
        // Both states start as success, so an empty queue counts as a successful step.
        boolean deleteTransactionState = PROCESSOR_SUCCESS;
        boolean updateTransactionState = PROCESSOR_SUCCESS;

        // Deletes are applied before updates.
        if (!deleteTransactionQueue.isEmpty())
            deleteTransactionState = executeDelete(deleteTransactionQueue);

        if (!updateTransactionQueue.isEmpty())
            updateTransactionState = executeUpdate(updateTransactionQueue);

        // Example: no deletes queued and executeUpdate returns false, so onError is called. If
        // both steps pass, or both queues are empty, onCompleted is called.
        if (deleteTransactionState == PROCESSOR_SUCCESS
                && updateTransactionState == PROCESSOR_SUCCESS)
            onCompleted();
        else
            onError();
    }

    /**
     * Returns null for an absent field instead of throwing. A present field is still read by
     * getString, so its JSON errors propagate.
     */
    public String containsString(JSONObject json, String fieldName) throws JSONException {
        if (json.has(fieldName)) {
            return json.getString(fieldName);
        } else {
            return null;
        }
    }

    /**
     * Same rule as containsString, returning null when the field is absent.
     */
    public Long containsLong(JSONObject json, String fieldName) throws JSONException {
        if (json.has(fieldName)) {
            return json.getLong(fieldName);
        } else {
            return null;
        }
    }

    /**
     * Every input maps to "en".
     */
    public String getLanguage(String lang) {
        switch (lang) {
            case "en":
            default:
                return "en";
        }
    }

    public Date dateConverter(String x) throws JSONException, ParseException {
        // A new formatter is built on each call, and the text must begin with the yyyy-MM-dd
        // pattern.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.parse(x);
    }

    // will be used to behave slightly different on subclasses
    protected abstract boolean executeUpdate(Queue<JSONObject> updateTransactionQueue);

    protected abstract boolean executeDelete(Queue<JSONObject> deleteTransactionQueue);

    /**
     * Exactly one of these two callbacks is called at the end of each run.
     */
    protected abstract void onCompleted();

    protected abstract void onError();

}
