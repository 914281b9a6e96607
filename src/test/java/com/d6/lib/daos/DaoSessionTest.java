/*
 * Checks the app's greenDAO session on the application's own database. Its database must have a
 * table for each of the 37 DAOs. Relations must read back after the session cache is cleared.
 * Channel locales must keep one row per channel and language. A database left at schema version 45
 * must open with the current tables and columns. The upgrade test builds its own database file
 * through DaoMaster.DevOpenHelper and closes it at the end.
 */
package com.d6.lib.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.Lang;

import de.greenrobot.dao.AbstractDao;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private DaoSession daoSession;

    @Before
    public void openTheAppsDatabase() {
        daoSession = ((D6CommunicatorApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void theAppsDatabaseHasATableForEveryDao() {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table the database holds.
        Cursor cursor = daoSession.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();

        // Adding or removing a DAO means changing this count.
        assertEquals(37, daoSession.getAllDaos().size());
        for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
            // The table name is the failure message, so a failure names the missing table.
            assertTrue(dao.getTablename(), tables.contains(dao.getTablename()));
        }
    }

    @Test
    public void relationsReadBackWhatWasWritten() {
        daoSession.getFeedDao().insert(new Feed(7L, "Northside", "tok", "https://img.example/7.png", false, "en", Lang.EN, 1L, 2L, true));
        daoSession.getUserFeedDao().insert(new UserFeed(7L, "uuid-7", 5001L, -1L, false, true));
        Settings global = new Settings(0L);
        global.setColor("#336699");
        daoSession.getSettingsDao().insert(global);
        daoSession.getChannelDao().insert(new Channel(31L, 1, 7L, true));
        daoSession.getChannelLocaleDao().insert(new ChannelLocale(null, 31L, Lang.EN, "Sport"));
        daoSession.getCountryDao().insert(new Country(1L, "South Africa"));
        daoSession.getRegionDao().insertInTx(new Region(1L, "Gauteng", 1L), new Region(2L, "Western Cape", 1L));
        // clear() empties the session's identity cache, so the loads below read from the database
        // and not the objects just inserted.
        daoSession.clear();

        assertEquals("Northside", daoSession.getUserFeedDao().load(7L).getFeed().getTitle());
        assertEquals("#336699", daoSession.getSettingsDao().load(0L).getColor());
        assertEquals("Sport", daoSession.getChannelDao().load(31L).getChannelLocaleList().get(0).getTitle());
        // Both regions carry country id 1, so the country's region list finds them through that
        // key.
        assertEquals(2, daoSession.getCountryDao().load(1L).getRegionList().size());
    }

    @Test
    public void writingALocaleAgainReplacesIt() {
        // Even with a null id, the second English row replaces the first, so channel id and
        // language act as a unique pair, and the Lang.AF row is added beside it.
        daoSession.getChannelLocaleDao().insertOrReplace(new ChannelLocale(null, 40L, Lang.EN, "Old"));
        daoSession.getChannelLocaleDao().insertOrReplace(new ChannelLocale(null, 40L, Lang.EN, "New"));
        daoSession.getChannelLocaleDao().insertOrReplace(new ChannelLocale(null, 40L, Lang.AF, "Nuut"));

        assertEquals(2, daoSession.getChannelLocaleDao().queryBuilder()
                .where(ChannelLocaleDao.Properties.ChannelId.eq(40L)).count());
        assertEquals("New", daoSession.getChannelLocaleDao().queryBuilder()
                .where(ChannelLocaleDao.Properties.ChannelId.eq(40L), ChannelLocaleDao.Properties.Lang.eq(Lang.EN))
                .unique().getTitle());
    }

    @Test
    public void aDatabaseOfAnOlderSchemaOpensWithTheTablesOfThisOne() {
        // Version 45 had neither the coupon settings nor the repeating events' table.
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("schema-45", Context.MODE_PRIVATE, null);
        // Builds the current schema. Dropping the column and the table and setting version 45 then
        // make the file look like the older one.
        DaoMaster.createAllTables(old, false);
        old.execSQL("ALTER TABLE SETTINGS DROP COLUMN COUPONS_ENABLED");
        old.execSQL("DROP TABLE CALENDAR_RE");
        old.setVersion(45);
        old.close();

        // The inserts below fail unless opening through DevOpenHelper brings the column and the
        // table back.
        DaoSession upgraded = new DaoMaster(new DaoMaster.DevOpenHelper(context, "schema-45", null)
                .getWritableDatabase()).newSession();
        Settings global = new Settings(0L);
        global.setCouponsEnabled(true);
        upgraded.getSettingsDao().insert(global);
        upgraded.getCalendarREDao().insert(new CalendarRE(1162L));
        upgraded.clear();

        assertTrue(upgraded.getSettingsDao().load(0L).getCouponsEnabled());
        assertEquals(1, upgraded.getCalendarREDao().count());
        upgraded.getDatabase().close();
    }
}
