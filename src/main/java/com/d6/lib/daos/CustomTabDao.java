/*
 * Maps CustomTab objects, each holding a key string, a URL, a feed key and a parameter string, to
 * rows of the CUSTOM_TAB table through greenDAO's AbstractDao. The static methods create and drop
 * the table, bindValues writes an entity into a prepared statement, and readKey with the two
 * readEntity methods turn cursor rows back into keys and objects. Property ordinals, column order,
 * cursor offsets and bind indexes (ordinal plus one) share one order. No DaoSession is kept or
 * attached, and nothing here queries by feed.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.CustomTab;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CUSTOM_TAB".
*/
public class CustomTabDao extends AbstractDao<CustomTab, Long> {

    public static final String TABLENAME = "CUSTOM_TAB";

    /**
     * Properties of entity CustomTab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the key used by readKey and getKey.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Key is an ordinary text column with no unique index; the primary key greenDAO uses is
         * Identifier.
         */
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        /**
         * Feed key stored as a plain integer column; no query in this DAO filters on it.
         */
        public final static Property FeedId = new Property(3, Long.class, "feedId", false, "FEED_ID");
        public final static Property Params = new Property(4, String.class, "params", false, "PARAMS");
    };


    public CustomTabDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; none is stored or given to entities.
     */
    public CustomTabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, creating a table that already exists raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a NULL
        // identifier assigns a new number that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'CUSTOM_TAB' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'KEY' TEXT," + // 1: key
                "'URL' TEXT," + // 2: url
                "'FEED_ID' INTEGER," + // 3: feedId
                "'PARAMS' TEXT);"); // 4: params
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOM_TAB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomTab entity) {
        // The statement is reused, so clearing first stores every field skipped below as NULL
        // instead of the previous tab's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind positions are 1-based, so ordinal 0 binds at index 1.
            stmt.bindLong(1, identifier);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(4, feedId);
        }
 
        String params = entity.getParams();
        if (params != null) {
            // Params is bound as one text value, exactly as the entity holds it.
            stmt.bindString(5, params);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomTab readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: identifier, key, url, feedId, params.
        CustomTab entity = new CustomTab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // feedId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // params
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomTab entity, int offset) {
        // Overwrites every field of an existing instance, using null where a column is NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomTab entity, long rowId) {
        // For example, the first tab inserted into an empty table with a null identifier receives
        // rowid 1, which is written back here.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomTab entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, matching the setter-based readEntity overload that refreshes instances in
        // place.
        return true;
    }
    
}
