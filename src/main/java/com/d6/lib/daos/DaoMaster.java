/*
 * Defines the database schema for a set of greenDAO DAOs: static helpers create or drop every
 * table, and the master object registers each DAO class so that sessions can be opened over one
 * SQLiteDatabase. The nested helpers plug this into Android's SQLiteOpenHelper, which compares the
 * version stored in the database file with SCHEMA_VERSION and then calls onCreate or onUpgrade.
 * Upgrades from versions 46 and 47 alter the existing tables in place and keep their rows, while
 * any other old version loses all its data because every table is rebuilt.
 */
package com.d6.lib.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 48): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the master and OpenHelper pass this to their superclass. Raising it makes
     * SQLiteOpenHelper call onUpgrade with the stored version, so each new value needs a matching
     * case in DevOpenHelper.onUpgrade, or databases at the previous version fall to the default
     * branch and lose their data.
     */
    public static final int SCHEMA_VERSION = 48;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The flag is handed to each DAO unchanged, and the tables are created one after another
        // in this listed order.
        ChannelDao.createTable(db, ifNotExists);
        GradeDao.createTable(db, ifNotExists);
        FeedChannelDao.createTable(db, ifNotExists);
        FeedGradesDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        UserFeedDao.createTable(db, ifNotExists);
        FeedItemDao.createTable(db, ifNotExists);
        RegionDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        ChannelLocaleDao.createTable(db, ifNotExists);
        GradeLocaleDao.createTable(db, ifNotExists);
        NewsLocaleDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        CalendarLocaleDao.createTable(db, ifNotExists);
        CalendarDao.createTable(db, ifNotExists);
        AlertLocaleDao.createTable(db, ifNotExists);
        AlertDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ResourceCategoryDao.createTable(db, ifNotExists);
        ResourceCategoryLocaleDao.createTable(db, ifNotExists);
        GalleryLocaleDao.createTable(db, ifNotExists);
        GalleryDao.createTable(db, ifNotExists);
        GalleryCategoryLocaleDao.createTable(db, ifNotExists);
        GalleryCategoryDao.createTable(db, ifNotExists);
        HomeworkCategoryLocaleDao.createTable(db, ifNotExists);
        HomeworkLocaleDao.createTable(db, ifNotExists);
        HomeworkDao.createTable(db, ifNotExists);
        HomeworkCategoryDao.createTable(db, ifNotExists);
        ResourceLocaleDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        ChildDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
        TabDao.createTable(db, ifNotExists);
        LangDao.createTable(db, ifNotExists);
        StringsDao.createTable(db, ifNotExists);
        CustomTabDao.createTable(db, ifNotExists);
        CalendarREDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // This runs through the same DAOs as createAllTables, in the same order, so a DAO added to
        // one list belongs in the other as well.
        ChannelDao.dropTable(db, ifExists);
        GradeDao.dropTable(db, ifExists);
        FeedChannelDao.dropTable(db, ifExists);
        FeedGradesDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        UserFeedDao.dropTable(db, ifExists);
        FeedItemDao.dropTable(db, ifExists);
        RegionDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        ChannelLocaleDao.dropTable(db, ifExists);
        GradeLocaleDao.dropTable(db, ifExists);
        NewsLocaleDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        CalendarLocaleDao.dropTable(db, ifExists);
        CalendarDao.dropTable(db, ifExists);
        AlertLocaleDao.dropTable(db, ifExists);
        AlertDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        ResourceCategoryDao.dropTable(db, ifExists);
        ResourceCategoryLocaleDao.dropTable(db, ifExists);
        GalleryLocaleDao.dropTable(db, ifExists);
        GalleryDao.dropTable(db, ifExists);
        GalleryCategoryLocaleDao.dropTable(db, ifExists);
        GalleryCategoryDao.dropTable(db, ifExists);
        HomeworkCategoryLocaleDao.dropTable(db, ifExists);
        HomeworkLocaleDao.dropTable(db, ifExists);
        HomeworkDao.dropTable(db, ifExists);
        HomeworkCategoryDao.dropTable(db, ifExists);
        ResourceLocaleDao.dropTable(db, ifExists);
        ResourceDao.dropTable(db, ifExists);
        ChildDao.dropTable(db, ifExists);
        SettingsDao.dropTable(db, ifExists);
        TabDao.dropTable(db, ifExists);
        LangDao.dropTable(db, ifExists);
        StringsDao.dropTable(db, ifExists);
        CustomTabDao.dropTable(db, ifExists);
        CalendarREDao.dropTable(db, ifExists);
    }


    /**
     * Each registerDaoClass call lets AbstractDaoMaster build a configuration for that DAO in
     * daoConfigMap. A DAO missing here is not available from any session created by newSession.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(GradeDao.class);
        registerDaoClass(FeedChannelDao.class);
        registerDaoClass(FeedGradesDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(UserFeedDao.class);
        registerDaoClass(FeedItemDao.class);
        registerDaoClass(RegionDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(ChannelLocaleDao.class);
        registerDaoClass(GradeLocaleDao.class);
        registerDaoClass(NewsLocaleDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(CalendarLocaleDao.class);
        registerDaoClass(CalendarDao.class);
        registerDaoClass(AlertLocaleDao.class);
        registerDaoClass(AlertDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ResourceCategoryDao.class);
        registerDaoClass(ResourceCategoryLocaleDao.class);
        registerDaoClass(GalleryLocaleDao.class);
        registerDaoClass(GalleryDao.class);
        registerDaoClass(GalleryCategoryLocaleDao.class);
        registerDaoClass(GalleryCategoryDao.class);
        registerDaoClass(HomeworkCategoryLocaleDao.class);
        registerDaoClass(HomeworkLocaleDao.class);
        registerDaoClass(HomeworkDao.class);
        registerDaoClass(HomeworkCategoryDao.class);
        registerDaoClass(ResourceLocaleDao.class);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(ChildDao.class);
        registerDaoClass(SettingsDao.class);
        registerDaoClass(TabDao.class);
        registerDaoClass(LangDao.class);
        registerDaoClass(StringsDao.class);
        registerDaoClass(CustomTabDao.class);
        registerDaoClass(CalendarREDao.class);
    }
    
    public DaoSession newSession() {
        // The Session identity scope keeps one in-memory instance per entity key for the lifetime
        // of the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // This passes the caller's scope type instead, and every session shares the same db and
        // daoConfigMap.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * This class is abstract because it gives no onUpgrade, so each subclass decides how an older
     * database is brought up to SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // This passes false because SQLiteOpenHelper only calls onCreate when the database has
            // no schema version yet.
            createAllTables(db, false);
        }
    }
    
    /** Upgrades the schema by applying the migration steps from the old version onwards. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // Cases fall through so every later migration step is applied as well
            switch(oldVersion) {
                // Starting at 46 runs both steps in order, 46 to 47 and then 47 to 48, and
                // starting at 47 runs only the second. Any other old version has no migration
                // steps, so all its tables are dropped and created again for this version.
                case 46:
                    migrateFrom46To47(db);
                case 47:
                    migrateFrom47To48(db);
                    break;
                default:
                    // This passes true because an older schema may lack some current tables, for
                    // example the one made by migrateFrom47To48. onCreate then rebuilds every
                    // table empty.
                    dropAllTables(db, true);
                    onCreate(db);
            }
        }

        private void migrateFrom46To47(SQLiteDatabase db) {
            // ALTER TABLE ADD COLUMN keeps the existing rows, and each of them takes the column's
            // DEFAULT value.
            db.execSQL("ALTER TABLE SETTINGS ADD COLUMN 'THIRD_PARTY_ENABLED' INTEGER DEFAULT(9)");
            db.execSQL("ALTER TABLE SETTINGS ADD COLUMN 'COUPONS_ENABLED' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE CUSTOM_TAB  ADD COLUMN 'PARAMS' STRING DEFAULT('')");
        }

        /**
         * This creates the one table added in version 48. The DAOs that existed before keep their
         * tables and rows untouched.
         */
        private void migrateFrom47To48(SQLiteDatabase db) {
            // This passes true so that the step still succeeds when the table is already there.
            CalendarREDao.createTable(db, true);
        }

    }

}
