/*
 * Maps Strings objects, which hold a key, a value, a language and a feed id, to the STRINGS table
 * for the greenDAO base class. The text fields are TEXT columns and the feed id an INTEGER; the
 * table has no index beyond its primary key, so nothing here stops two rows with the same key and
 * language. No relation queries or session handling are added, so the DAO only supplies the column
 * mapping and key hooks.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Strings;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STRINGS".
*/
public class StringsDao extends AbstractDao<Strings, Long> {

    public static final String TABLENAME = "STRINGS";

    /**
     * Properties of entity Strings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals fix column order: Language, ordinal 3, is the fourth column, parameter 4 in
         * bindValues and cursor column offset+3.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property FeedId = new Property(4, Long.class, "feedId", false, "FEED_ID");
    };


    public StringsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO keeps no copy of it.
     */
    public StringsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STRINGS' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'KEY' TEXT," + // 1: key
                "'VALUE' TEXT," + // 2: value
                "'LANGUAGE' TEXT," + // 3: language
                "'FEED_ID' INTEGER);"); // 4: feedId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STRINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Strings entity) {
        // Clearing first means a null key, value, language or feed id is written as NULL instead
        // of a stale binding.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        // Leaving the identifier unbound on insert lets SQLite assign the next row id.
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(5, feedId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Strings readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL before it is read, so a NULL column becomes a null
        // field.
        Strings entity = new Strings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // language
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // feedId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Strings entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFeedId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Strings entity, long rowId) {
        // The row id from the insert is the identifier, since IDENTIFIER is an INTEGER PRIMARY
        // KEY; if SQLite assigns 42, both the entity and the return value hold 42.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Strings entity) {
        // A null entity yields a null key.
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
