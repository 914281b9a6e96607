/*
 * Turns a pushed message into a system notification. GoogleCloudReciver hands it a wakeful Intent,
 * and onHandleIntent runs on the IntentService worker thread, one Intent at a time. It builds a
 * notification only when the Intent has a non-empty alert extra and its feedID matches a stored
 * Feed. Afterwards it releases the wake lock held for that Intent.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.receivers.GoogleCloudReciver;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.List;

public class GoogleCloudService extends IntentService {

    public String message;

    private ImageLoader imageLoader;
    private static String TAG = "GoogleCloudService";
    private static final String contentProvider = "alert";
    private static final String FEEDID = "feedID";

    private PendingIntent contentIntent;
    private Uri notificationTone;
    private SharedPreferencesManager pref;

    /**
     * The system needs this no-argument constructor to create the service; TAG also names the
     * worker thread.
     */
    public GoogleCloudService() { this(TAG); }

    public GoogleCloudService(String s) {
        super(s);
        Log.i(TAG, "GOOGLE CLOUD SERVICE CONSTRUCTOR CALLED");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "ONHANDLE INTENT CALLED");
        showNotification(intent);
        // Runs after the notification work, so the wake lock taken by the receiver is released
        // only once that work is done.
        GoogleCloudReciver.completeWakefulIntent(intent);
    }

    /**
     * A null intent, missing extras, or a null or empty alert text each end without a
     * notification.
     */
    private void showNotification(Intent i) {
        if (i != null) {
            if (i.getExtras() == null) {}
            else {
                if (i.getExtras().getString("alert") == null) {}
                else {
                    if (i.getExtras().getString("alert").isEmpty()) {
                    }
                    else {
                        buildAlert(i);
                    }
                }
            }
        }
    }

    public void buildAlert(Intent i){

        message = i.getExtras().getString("alert");
        // feedID is read as a String and matched against the Feed identifier, and only the first
        // match is used.
        String feedID = i.getExtras().getString(FEEDID);

        DaoSession daoSession = ((D6CommunicatorApplication)getApplication()).getDaoSession();
        List<Feed> feedList =  daoSession.getFeedDao().queryBuilder().where(FeedDao.Properties.Identifier.eq(feedID)).list();

        // No notification is shown when no stored feed has that ID.
        if(!feedList.isEmpty()){
            Feed feed = feedList.get(0);

            String imageURL = feed.getImageURL();

            // Request code 0 means the same PendingIntent to MainActivity is reused for every alert.
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            notificationTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Posted on the id_channel_notification channel; auto-cancel removes it when it is
            // tapped.
            Notification n  = new NotificationCompat.Builder(this, "id_channel_notification")
                    .setContentTitle(getResources().getString(R.string.gcm_heading_alert))
                    .setContentText(message)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.alert_blue)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.alert_blue))
                    .setSound(notificationTone)
                    .setAutoCancel(true).build();


            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification id 0 is shared, so each alert replaces the one still shown instead of
            // adding another.
            notificationManager.notify(0, n);
        }
    }
}
