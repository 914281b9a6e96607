/*
 * Maps AlertLocale rows, each holding an alert id, a lang number and a title, to the ALERT_LOCALE
 * table through greenDAO's AbstractDao hooks for binding, reading and key handling. Besides the
 * table, createTable adds a unique index on ALERT_ID and LANG, so there is at most one row for
 * each non-null pair. _queryAlert_AlertLocaleList fetches the rows for one alert id with a query
 * built once and reused per thread. Unlike AlertDao, it keeps no session and attaches none to
 * entities.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.AlertLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "ALERT_LOCALE".
*/
public class AlertLocaleDao extends AbstractDao<AlertLocale, Long> {

    public static final String TABLENAME = "ALERT_LOCALE";

    /**
     * Properties of entity AlertLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property AlertId = new Property(1, Long.class, "alertId", false, "ALERT_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Built lazily on the first list lookup and shared from then on; creation is guarded by the
     * lock on this DAO.
     */
    private Query<AlertLocale> alert_AlertLocaleListQuery;

    public AlertLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public AlertLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the unique index as well, so with ifNotExists both statements can
        // run on a database that already has them; SQLite treats NULLs as distinct in that index,
        // so rows with a null alert id or lang are not limited by it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ALERT_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'ALERT_ID' INTEGER," + // 1: alertId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ALERT_LOCALE_ALERT_ID_LANG ON ALERT_LOCALE" +
                " (ALERT_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALERT_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlertLocale entity) {
        // A null alert id, lang or title is left unbound and stored as NULL; the lang Integer is
        // widened to a long for binding.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long alertId = entity.getAlertId();
        if (alertId != null) {
            stmt.bindLong(2, alertId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlertLocale readEntity(Cursor cursor, int offset) {
        AlertLocale entity = new AlertLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // alertId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlertLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlertId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlertLocale entity, long rowId) {
        // Writes the SQLite row id into identifier, the INTEGER PRIMARY KEY column, so the entity
        // holds its key after insert.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlertLocale entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }
    /**
     * Builds the query once with a null placeholder for ALERT_ID; forCurrentThread then gives this
     * thread its own copy, so setting parameter 0 to alertId cannot clash with another thread's
     * lookup. For alertId 7, the list holds every row whose ALERT_ID is 7, and it is empty if
     * there are none.
     */
    public List<AlertLocale> _queryAlert_AlertLocaleList(Long alertId) {
        synchronized (this) {
            if (alert_AlertLocaleListQuery == null) {
                QueryBuilder<AlertLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.AlertId.eq(null));
                alert_AlertLocaleListQuery = queryBuilder.build();
            }
        }
        Query<AlertLocale> query = alert_AlertLocaleListQuery.forCurrentThread();
        query.setParameter(0, alertId);
        return query.list();
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
