/*
 * Turns Firebase Cloud Messaging data messages into system notifications. onMessageReceived acts
 * only when the data map is non-empty. On Android 8 and later, buildNotfication posts the title
 * and alert values under a random id. On earlier versions, buildAlert posts only when the
 * message's feedID matches a locally stored Feed, and always reuses id 0. Notification payloads
 * are only logged. The contentIntent and notificationTone fields are overwritten on each
 * buildAlert call.
 */
package com.d6.lib.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Data key holding the message text shown by buildAlert; buildNotfication reads the same
     * "alert" key directly.
     */
    private static final String contentProvider = "alert";
    private static final String FEEDID = "feedID";

    public String message;
    private PendingIntent contentIntent;
    private Uri notificationTone;
    private ImageLoader imageLoader;

    private SharedPreferencesManager pref;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data map never produces a notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Android 8 and later require a channel, so the builder in that branch names one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // new system
                buildNotfication(remoteMessage);
            }
            else{// older system
                buildAlert(remoteMessage.getData());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


    }

    private void buildNotfication(RemoteMessage remoteMessage) {
        int sdk = Build.VERSION.SDK_INT;
        Random r = new Random();
        // A random id in [0, 60000) lets successive notifications stack instead of replacing each
        // other, although two can draw the same id.
        int any = r.nextInt(60000);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later, the system shows this only if a channel with id
        // "id_channel_notification" exists.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "id_channel_notification")
                        .setColor(getResources().getColor(R.color.colorAccent))
                        .setSmallIcon(R.drawable.ic_stat_notification_icon)
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setContentText(remoteMessage.getData().get("alert"))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                        .setSound(alarmSound);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(any /* ID of notification */, notificationBuilder.build());
    }

    public void buildAlert(Map<String, String> data) {

        String message = data.get(contentProvider);
        String firebaseFeedID = data.get(FEEDID);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();

        // The feedID value is compared with stored Feed identifiers, and a message for a feed not
        // stored locally is dropped without notice.
        if(!application.getDaoSession().getFeedDao().queryBuilder()
                .where(FeedDao.Properties.Identifier.eq(firebaseFeedID))
                .list().isEmpty()){

            contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), 0);

            notificationTone = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The builder without a channel id, used only on pre-8 devices.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getResources().getString(R.string.gcm_heading_alert))
                    .setContentText(message).setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.alert_blue)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.alert_blue))
                    .setSound(notificationTone).setAutoCancel(true).build();

            // The fixed id 0 makes each new alert replace the previous one in the notification
            // shade.
            final int NOTIFY_MEDIUM_ID = 0;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFY_MEDIUM_ID, notification);
        }
    }
}
