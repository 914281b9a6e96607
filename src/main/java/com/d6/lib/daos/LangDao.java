/*
 * Maps Lang entities to the two-column LANG table: an integer IDENTIFIER primary key and a LOCALE
 * text. createTable and dropTable manage the schema, bindValues writes both fields to statement
 * positions 1 and 2, and readKey and the readEntity methods read them from cursor columns offset +
 * 0 and offset + 1. It has no relation queries and keeps no session.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Lang;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LANG".
*/
public class LangDao extends AbstractDao<Lang, Long> {

    public static final String TABLENAME = "LANG";

    /**
     * Properties of entity Lang.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Ordinal 1 is also the cursor offset that readEntity uses for locale.
         */
        public final static Property Locale = new Property(1, String.class, "locale", false, "LOCALE");
    };


    public LangDao(DaoConfig config) {
        super(config);
    }
    
    public LangDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCALE has no unique constraint, so the same locale text can appear in several rows.
        db.execSQL("CREATE TABLE " + constraint + "'LANG' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'LOCALE' TEXT);"); // 1: locale
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LANG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Lang entity) {
        // Clearing the reused statement ensures a null locale is stored as NULL instead of an
        // earlier entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // A null identifier is left unbound so SQLite assigns a rowid, which
            // updateKeyAfterInsert copies back.
            stmt.bindLong(1, identifier);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(2, locale);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Lang readEntity(Cursor cursor, int offset) {
        // With offset 2, the identifier comes from column 2 and the locale from column 3; NULL
        // columns give null fields.
        Lang entity = new Lang( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // locale
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Lang entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocale(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Lang entity, long rowId) {
        // Example: a rowid of 3 from SQLite becomes the entity's identifier and the returned key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Lang entity) {
        // A null entity gives a null key, with no exception.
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
