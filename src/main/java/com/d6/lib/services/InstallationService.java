/*
 * Migrates an older installation's data. onHandleIntent runs on the IntentService worker thread
 * and reads every School row through OldDBHelper, building a matching Feed and UserFeed for each
 * row. After the cursor and helper are closed, it copies the preference values, writes both lists
 * in transactions, and only then passes the user feeds to DataServiceHelper for registration.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * Copies every feed from the legacy "d6school" database into the DAO session as an active
 * subscription, carries three user values over from the legacy preferences file, then registers
 * the copied feeds with the server.
 */
public class InstallationService extends IntentService {

    public static final String INSTALLATION_DATA = "INSTALLATION_DATA";
    public static final String REQUEST_REGISTER = "REQUEST_REGISTER";

    /**
     * Column positions in the result of SELECT * on School, so each read depends on the table's
     * column order.
     */
    private static final int AUTH = 0;
    private static final int COUNTRYID = 2;
    private static final int IDENTIFIER = 6;
    private static final int IMAGE = 7;
    private static final int LANG = 8;
    private static final int TITLE = 23;
    private static final int TOKEN = 24;
    private static final int USERID = 25;
    private static final int UUID = 26;

    public InstallationService() {
        super(INSTALLATION_DATA);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read old feeds from the legacy d6school database
        OldDBHelper dbHelper = new OldDBHelper(this.getApplicationContext());
        // Opening by name d6school; if no such file exists, an empty database is created, since
        // onCreate adds no tables.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SharedPreferencesManager mSharedPreferences = SharedPreferencesManager.getInstance(this.getApplicationContext());

        // Rows with USERID 0 are left out.
        String sql = "SELECT * FROM School WHERE USERID <> 0 ";

        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<UserFeed> userFeeds = new ArrayList<>();
        ArrayList<Feed> feeds = new ArrayList<>();

        // On an empty result, isAfterLast is already true, so empty lists are inserted and
        // registered.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            // UserFeed
            UserFeed userFeed = new UserFeed();
            // The same identifier keys both the UserFeed and the Feed built from this row, which
            // links them.
            userFeed.setIdentifier(Long.valueOf(cursor.getInt(IDENTIFIER)));
            userFeed.setUuid(cursor.getString(UUID));
            userFeed.setUserId(cursor.getLong(USERID));
            // Each copied subscription starts unsynced, with serial -1.
            userFeed.setSerial(-1L);
            userFeed.setActive(true);
            userFeed.setSynced(false);

            userFeeds.add(userFeed);

            Feed feed = new Feed(Long.valueOf(cursor.getInt(IDENTIFIER)));

            // The province is reset to 0 and the default language to EN, whatever the row holds.
            feed.setCountryId((long) cursor.getInt(COUNTRYID));
            feed.setToken(cursor.getString(TOKEN));
            feed.setDefaultLang(Lang.EN);
            // Only an AUTH value of 1 marks the feed secure.
            feed.setSecure(cursor.getInt(AUTH) == 1 ? true:false);
            feed.setImageURL(cursor.getString(IMAGE));
            feed.setSelected(true);
            feed.setTitle(cursor.getString(TITLE));
            feed.setProvinceId(0L);
            feed.setLang(cursor.getString(LANG));

            feeds.add(feed);

            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();

        // Missing keys fall back to country 1, email "unknown" and name "name".
        SharedPreferences sharedPreferences = getSharedPreferences("com.ds6.lib.pref", Context.MODE_PRIVATE);

        mSharedPreferences.setCountryId(sharedPreferences.getLong("user.country", 1));
        mSharedPreferences.setUserEmail(sharedPreferences.getString("user.email", "unknown"));
        mSharedPreferences.setUserName(sharedPreferences.getString("user.name", "name"));

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        // insertOrReplace overwrites rows with the same key, so running the service again does not
        // duplicate feeds.
        application.getDaoSession().getFeedDao().insertOrReplaceInTx(feeds);
        application.getDaoSession().getUserFeedDao().insertOrReplaceInTx(userFeeds);
        // Registration comes after both inserts, so the feeds are stored before the server is
        // contacted.
        DataServiceHelper.getInstance(getApplicationContext()).registerFeeds(userFeeds);
    }

    // Opens the legacy database only for reading; schema changes are ignored
    private class OldDBHelper extends SQLiteOpenHelper {

        public static final String DATABASE_NAME = "d6school";
        /**
         * When the file's stored version differs from 2, the empty upgrade or downgrade hook runs,
         * so the tables stay as they are.
         */
        public static final int DATABASE_VERSION = 2;

        public OldDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
