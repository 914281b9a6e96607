/*
 * Exercises the app's push paths end to end under Robolectric, through a Program harness that is
 * built before each test and stopped after it. The three paths are a Firebase message handled by
 * MyFcmListenerService, a Firebase token refresh handled by MyInstanceIDListenerService, and a
 * legacy broadcast with the "com.google.android.c2dm.intent.RECEIVE" action. Both notification
 * tests require exactly one posted notification on channel "id_channel_notification". Its content
 * intent must be immutable and must start MainActivity. The token test follows the refreshed token
 * into the shared preferences, the server's user record and the next content request.
 */
package com.d6.lib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Program program;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        program = new Program();
        notifications = (NotificationManager) program.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        program.stop();
    }

    private Notification theNotification() {
        // Asserting the count first makes a second posted notification fail the test instead of
        // being hidden behind get(0).
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /** The notification opens the main screen when tapped. */
    private void tapOpensTheMainScreen(PendingIntent contentIntent) throws Exception {
        // The intent must be immutable. It is fired, and the next activity start recorded by the
        // shadow application must name MainActivity. That activity is then built from the same
        // intent through setup(), so a crash while it starts fails the test.
        assertTrue(contentIntent.isImmutable());
        contentIntent.send();
        Intent opened = shadowOf(program.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, opened).setup().get());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheMainScreen() throws Exception {
        // Registers the user for feed 10601, the same id the message's "feedID" extra carries.
        program.registeredUser(10601L);
        program.app.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(program.app, MyFcmListenerService.class)
                .putExtra("title", "Northside Primary")
                .putExtra("alert", "School closes at noon")
                .putExtra("feedID", "10601"));
        HostRunner.runStartedServices();

        Notification notification = theNotification();
        assertEquals("id_channel_notification", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("id_channel_notification"));
        assertEquals(R.drawable.ic_stat_notification_icon, notification.getSmallIcon().getResId());
        assertEquals("Northside Primary", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("School closes at noon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        tapOpensTheMainScreen(notification.contentIntent);
    }

    @Test
    public void aTokenRefreshSendsTheTokenToTheServerAndWithEverySync() {
        program.registeredUser(10601L);
        String uuid = program.daoSession.getUserFeedDao().load(10601L).getUuid();
        // Before the refresh, the server's record for this user has an empty deviceToken. The
        // record is found by feed id and then by the uuid stored in the local UserFeed row.
        assertEquals("", program.server.users().get(10601L).get(uuid).get("deviceToken").getAsString());

        program.app.startService(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)
                .setClass(program.app, MyInstanceIDListenerService.class));
        // The argument 2 is the same request code that DataServiceBroadcastReceiverTest maps to
        // registration.
        assertTrue(program.awaitResult(2));

        // The token Firebase reports must match the one saved locally and the one now stored on
        // the server.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SharedPreferencesManager.getInstance(program.app).getRegistrationId());
        assertEquals(token, program.server.users().get(10601L).get(uuid).get("deviceToken").getAsString());
        program.sync();
        List<JsonObject> content = program.server.contentRequests();
        // Content requests are recorded in arrival order, so the last one is the request made by
        // the sync just above, and it must carry the new token.
        assertEquals(token, content.get(content.size() - 1).get("deviceToken").getAsString());
    }

    @Test
    public void aLegacyPushShowsItsAlertAndReleasesTheWakeLock() throws Exception {
        program.registeredUser(10601L);
        // The category is the app's package name, so the broadcast is addressed to this app's
        // legacy push receiver.
        program.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(program.app.getPackageName())
                .putExtra("alert", "Sports day moved to Friday")
                .putExtra("feedID", "10601"));
        // Idling the main looper delivers the broadcast. The receiver must already hold a wake
        // lock when it returns, before any background work finishes.
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Waits, up to Program.TIMEOUT, until the notification is posted and the wake lock is
        // released. Testing both conditions keeps the test from reading the lock before the work
        // that releases it has ended.
        HostRunner.runUntil(() -> shadowOf(notifications).size() > 0 && !wakeLock.isHeld(), Program.TIMEOUT);
        Notification notification = theNotification();
        assertEquals("id_channel_notification", notification.getChannelId());
        // The legacy message carries no title, so the title comes from the gcm_heading_alert
        // string and the icon is alert_blue, both unlike the Firebase path.
        assertEquals(program.app.getString(R.string.gcm_heading_alert),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sports day moved to Friday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.alert_blue, notification.getSmallIcon().getResId());
        assertFalse(wakeLock.isHeld());
        tapOpensTheMainScreen(notification.contentIntent);
    }
}
