/*
 * Runs LoadActivity against a FeedServer that HostRouting points the app at, and reads the outcome
 * through the application's own DaoSession. One test checks that a first start stores settings row
 * 0 and the countries, then starts RegistrationActivity. The other makes the settings request
 * fail, then checks the error dialog and that dismissing it deletes stored settings and finishes
 * without starting another screen.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FeedServer;
import standin.HostRouting;
import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    /**
     * A new server for each test, serving FeedServer.DATA, stopped in stopFeedServer.
     */
    private FeedServer server;
    private DaoSession daoSession;

    @Before
    public void startFeedServer() throws Exception {
        server = new FeedServer(FeedServer.DATA);
        HostRouting.pointAt(server.port());
        // Taken from the running Application, so it is the same session LoadActivity writes to.
        daoSession = ((D6CommunicatorApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @After
    public void stopFeedServer() {
        // Pending work is settled, for at most 30000, before the server is stopped.
        HostRunner.settle(30000);
        server.stop();
    }

    @Test
    public void firstStartStoresTheSettingsAndOpensRegistration() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

        // Loading runs off the main thread, so the test polls until the activity finishes.
        HostRunner.runUntil(() -> load.isFinishing(), 20000);

        // Key 0 holds the app's own settings; feed settings rows are keyed by feed id, as 10601
        // below.
        Settings settings = daoSession.getSettingsDao().load(0L);
        assertEquals(Long.valueOf(100), settings.getSerial());
        assertEquals("#1565C0", settings.getColor());
        assertEquals(3, daoSession.getCountryDao().count());
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(load).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedAnswerShowsTheErrorAndDismissingItClearsStoredSettings() {
        // A feed settings row stored beforehand shows that dismissing the dialog clears every
        // settings row, since the count must reach 0.
        daoSession.getSettingsDao().insert(new Settings(10601L));
        // Only the next request to /settings.php answers 500.
        server.failNext("/settings.php", 500);
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

        HostRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There was a problem connecting to the server.", shadowOf(dialog).getMessage().toString());
        // The neutral button dismisses the dialog; idling the main looper runs the work its click
        // posts before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, daoSession.getSettingsDao().count());
        assertTrue(load.isFinishing());
        assertNull(shadowOf(load).getNextStartedActivity());
    }
}
