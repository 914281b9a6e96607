/*
 * Checks that data left by the old app is carried over on first start. oldInstall writes a School
 * table into the d6school database at version 2 and puts the user's details into the old
 * preferences file, then LoadActivity is launched and the test waits until it finishes. Schools
 * with a nonzero user id must become active UserFeed rows registered at the server under their old
 * UUIDs. The one with user id 0 must not. The test then walks from registration to the main screen
 * and checks that the first content sync asks for exactly the two registered feeds.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.d6.lib.Program;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class LegacyInstallTest {

    /**
     * Built fresh for each test in start and stopped in stop; the tests reach the application, its
     * DaoSession and the feed server through it.
     */
    private Program program;

    @Before
    public void start() throws Exception {
        program = new Program();
    }

    @After
    public void stop() {
        program.stop();
    }

    /** The old app's School table: SELECT * gives the columns InstallationService reads at these positions. */
    private void oldInstall() {
        // The columns are read by position, so the array must keep 27 entries. Unused positions
        // get placeholder names C0 to C26, and only the named ones receive values; the rest stay
        // NULL in every row.
        String[] columns = new String[27];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = "C" + i;
        }
        columns[0] = "AUTH";
        columns[2] = "COUNTRYID";
        columns[6] = "IDENTIFIER";
        columns[7] = "IMAGE";
        columns[8] = "LANG";
        columns[23] = "TITLE";
        columns[24] = "TOKEN";
        columns[25] = "USERID";
        columns[26] = "UUID";
        // The database name and version 2 are what the install check must find. The handle is
        // closed here, before LoadActivity starts and opens the file itself.
        SQLiteDatabase db = program.app.openOrCreateDatabase("d6school", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE School (" + String.join(", ", columns) + ")");
        // Two schools carry user ids (77 and 78) and one carries 0; the test later expects no
        // UserFeed for the school with 0.
        school(db, 10601, "Northside Primary", "tok-10601", 77);
        school(db, 10603, "Harbour College", "tok-10603", 78);
        school(db, 10604, "Desert Valley School", "tok-10604", 0);
        db.setVersion(2);
        db.close();

        // The old preferences file, named as it stands here. commit writes synchronously, so the
        // values are stored before LoadActivity reads them.
        program.app.getSharedPreferences("com.ds6.lib.pref", Context.MODE_PRIVATE).edit()
                .putLong("user.country", 1L)
                .putString("user.email", "sam@example.org")
                .putString("user.name", "Sam")
                .commit();
    }

    /**
     * Inserts one School row; the image URL and UUID are built from the id, so id 10601 gets UUID
     * "old-uuid-10601", the key later looked up in server.users().
     */
    private static void school(SQLiteDatabase db, long id, String title, String token, long userId) {
        ContentValues row = new ContentValues();
        row.put("AUTH", 0);
        row.put("COUNTRYID", 1);
        row.put("IDENTIFIER", id);
        row.put("IMAGE", "https://img.feedhost.example/img/feed/" + id + ".png");
        row.put("LANG", "en");
        row.put("TITLE", title);
        row.put("TOKEN", token);
        row.put("USERID", userId);
        row.put("UUID", "old-uuid-" + id);
        db.insert("School", null, row);
    }

    @Test
    public void anOldInstallsSchoolsBecomeRegisteredSubscriptionsAndSync() {
        oldInstall();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Two results are awaited before anything is checked; the checks below expect two
        // registered feeds.
        assertTrue(program.awaitResult(2));
        // Polls until LoadActivity finishes, bounded by Program.TIMEOUT.
        HostRunner.runUntil(load::isFinishing, Program.TIMEOUT);

        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(program.app);
        assertEquals("sam@example.org", preferences.getUserEmail());
        assertEquals("Sam", preferences.getUserName());
        assertEquals(1L, preferences.getCountryId().longValue());
        // School 10604 had USERID 0, so it must not have been turned into a subscription.
        assertNull(program.daoSession.getUserFeedDao().load(10604L));
        Feed feed = program.daoSession.getFeedDao().load(10603L);
        assertEquals("Harbour College", feed.getTitle());
        assertTrue(feed.getSelected());
        for (long id : new long[]{10601L, 10603L}) {
            UserFeed userFeed = program.daoSession.getUserFeedDao().load(id);
            assertTrue(userFeed.getActive());
            // The server records users by feed id and then UUID. The recorded body must carry the
            // email from the old preferences, and the stored userId must equal the userID the
            // server holds.
            JsonObject user = program.server.users().get(id).get("old-uuid-" + id);
            assertEquals("sam@example.org", user.get("userEmailAddress").getAsString());
            assertEquals(user.get("userID").getAsLong(), userFeed.getUserId().longValue());
        }

        // Program.next returns the next screen the given activity started, as the named class.
        RegistrationActivity registration = Program.next(load, RegistrationActivity.class);
        Program.next(registration, MainActivity.class);
        assertTrue(program.awaitResult(1));
        Map<Long, String> synced = new HashMap<>();
        // Requests are keyed by feed id, so a repeated request for one feed would overwrite rather
        // than add. The map comparison checks which feeds were synced and with which UUID, not how
        // often.
        for (JsonObject request : program.server.contentRequests()) {
            synced.put(request.get("feedID").getAsLong(), request.get("uuid").getAsString());
        }
        assertEquals(Map.of(10601L, "old-uuid-10601", 10603L, "old-uuid-10603"), synced);
        // Only 10601 is checked for the synced flag; news rows must exist after the sync.
        assertTrue(program.daoSession.getUserFeedDao().load(10601L).getSynced());
        assertFalse(program.daoSession.getNewsDao().queryBuilder().list().isEmpty());
    }
}
