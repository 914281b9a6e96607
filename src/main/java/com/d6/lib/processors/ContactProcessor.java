/*
 * Maps each queued JSON object to a Contact built from its identifier, holding the batch in memory
 * and storing it with one insertOrReplaceInTx after the loop, so a contact whose key is already
 * stored is overwritten. A missing or non-numeric identifier fails the batch before any write.
 * onCompleted and onError broadcast "DATA_INTENT" tagged with DataService.REQUEST_CONTACT.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.services.DataService;

import java.util.ArrayList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processor class responsible for Pulling Contact data from Json
 */

public class ContactProcessor extends Processor {


    private static final String TAG = "CONTACTPROCESSOR";
    /**
     * The context is kept on this class as well as being passed to the superclass constructor.
     */
    private Context context;

    /**
     * Default constructor
     *
     * @param context The application context
     */
    public ContactProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    /**
     * Only JSONException is caught here, and it fails the whole batch.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> data) {

        ArrayList<Contact> contactArrayList = new ArrayList<>();

        try {
            while (!data.isEmpty()) {
                // remove() drains the queue item by item; items consumed before an exception are
                // not restored.
                JSONObject obj = data.remove();

                //Set Contact
                long identifier = obj.getLong("identifier");
                Contact contact = new Contact(identifier);

                // Every field except identifier and order may be null when absent.
                String details = containsString(obj, "details");
                contact.setDetails(details);

                // A contact without a numeric order sorts after the ordered ones.
                contact.setOrder(obj.optInt("order", Integer.MAX_VALUE));

                String title = containsString(obj, "title");
                contact.setTitle(title);

                String phone = containsString(obj, "phone");
                contact.setPhone(phone);

                String email = containsString(obj, "email");
                contact.setEmail(email);

                // Nothing is stored until the loop ends, so this list holds every contact parsed
                // in the batch.
                contactArrayList.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // A single transaction for the whole batch; an empty queue writes an empty list and still
        // returns true.
        daoSession.getContactDao().insertOrReplaceInTx(contactArrayList);

        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> data) {
        return false;
    }

    @Override
    protected void onCompleted() {

        // PROCESSOR_STATUS is true here and false in onError; DATA_REQUEST identifies the contact
        // processor to receivers.
        Intent returnIntent = new Intent("DATA_INTENT");
            returnIntent.putExtra("PROCESSOR_STATUS", true);
            returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTACT);
        localBroadcastManager.sendBroadcast(returnIntent);
    }

    @Override
    protected void onError() {

        Intent returnIntent = new Intent("DATA_INTENT");
        returnIntent.putExtra("PROCESSOR_STATUS", false);
        returnIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTACT);
        localBroadcastManager.sendBroadcast(returnIntent);
    }
}
