/*
 * Maps the Tab entity to the SQLite table TAB for the greenDAO AbstractDao base class, which calls
 * these hooks when it saves and loads rows. Properties fixes each field's column index, and
 * bindValues, readKey and both readEntity methods use that same order: identifier, fragment name,
 * unread count, feed id. createTable and dropTable are static, so schema setup can run them on a
 * database before any TabDao exists. After an insert the base class passes the new row id to
 * updateKeyAfterInsert, which stores it in the entity so getKey can find the row for later updates
 * and deletes.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Tab;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TAB.
*/
public class TabDao extends AbstractDao<Tab, Long> {

    public static final String TABLENAME = "TAB";

    /**
     * Properties of entity Tab.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key; each ordinal is also the column's
         * offset within this entity's cursor columns.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FragmentName = new Property(1, String.class, "fragmentName", false, "FRAGMENT_NAME");
        public final static Property UnreadCount = new Property(2, Integer.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property FeedId = new Property(3, Long.class, "feedId", false, "FEED_ID");
    };


    public TabDao(DaoConfig config) {
        super(config);
    }
    
    public TabDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER declared INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted
        // without an identifier gets one assigned. FRAGMENT_NAME is UNIQUE, so inserting a second
        // row with the same non-null name fails with a constraint error, while several null names
        // are allowed.
        db.execSQL("CREATE TABLE " + constraint + "'TAB' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'FRAGMENT_NAME' TEXT UNIQUE ," + // 1: fragmentName
                "'UNREAD_COUNT' INTEGER," + // 2: unreadCount
                "'FEED_ID' INTEGER);"); // 3: feedId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tab entity) {
        // The statement is reused across entities, and null fields are skipped below, so without
        // this clear a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind positions start at 1, so position n carries the column whose Property ordinal
            // is n-1.
            stmt.bindLong(1, identifier);
        }
 
        String fragmentName = entity.getFragmentName();
        if (fragmentName != null) {
            stmt.bindString(2, fragmentName);
        }
 
        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(3, unreadCount);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(4, feedId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: 0 for a plain select, larger
        // when the row is part of a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Tab readEntity(Cursor cursor, int offset) {
        // A SQL NULL in any column becomes a null field rather than 0 or an empty string.
        Tab entity = new Tab( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fragmentName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // unreadCount
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // feedId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tab entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFragmentName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnreadCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFeedId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tab entity, long rowId) {
        // rowId is the rowid SQLite reports for the insert, which for this table equals
        // IDENTIFIER.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Tab entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
