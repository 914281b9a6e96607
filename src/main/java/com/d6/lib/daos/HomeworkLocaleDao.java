/*
 * Maps HomeworkLocale entities to the HOMEWORK_LOCALE table, where each row holds a title and
 * details for one HOMEWORK_ID and integer LANG. createTable and dropTable manage the schema, and
 * bindValues writes the five fields to statement positions 1 to 5. readKey and both readEntity
 * methods read cursor columns offset + 0 to offset + 4 in the same order, which the Properties
 * ordinals also follow. A lazily built, cached query returns every row for one HOMEWORK_ID.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.HomeworkLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "HOMEWORK_LOCALE".
*/
public class HomeworkLocaleDao extends AbstractDao<HomeworkLocale, Long> {

    public static final String TABLENAME = "HOMEWORK_LOCALE";

    /**
     * Properties of entity HomeworkLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkId = new Property(1, Long.class, "homeworkId", false, "HOMEWORK_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
    };

    /**
     * Built on first use and shared by all later calls on this DAO.
     */
    private Query<HomeworkLocale> homework_HomeworkLocaleListQuery;

    public HomeworkLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the index, so with ifNotExists true a
        // second call does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index that follows permits one row per (HOMEWORK_ID, LANG): inserting a
        // second row for homework 3 in language 1 fails, while SQLite does not compare rows that
        // have NULL in either column.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'HOMEWORK_ID' INTEGER," + // 1: homeworkId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAILS' TEXT);"); // 4: details
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_HOMEWORK_LOCALE_HOMEWORK_ID_LANG ON HOMEWORK_LOCALE" +
                " (HOMEWORK_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkLocale entity) {
        // Without this, a null field below would keep the value bound for the previous entity
        // instead of being written as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        // Leaving identifier unbound lets SQLite choose the rowid on insert.
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkId = entity.getHomeworkId();
        if (homeworkId != null) {
            stmt.bindLong(2, homeworkId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // lang is bound as a long and read back with getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(5, details);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HomeworkLocale readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 to offset + 4; with offset 0, details is column 4, and any NULL
        // column becomes a null field.
        HomeworkLocale entity = new HomeworkLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // details
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkLocale entity, int offset) {
        // Sets every field, writing null for NULL columns, so nothing from the entity's earlier
        // state remains.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkLocale entity, long rowId) {
        // The rowid SQLite assigned becomes the entity's identifier and key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkLocale entity) {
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
    
    /** Internal query to resolve the "homeworkLocaleList" to-many relationship of Homework. */
    public List<HomeworkLocale> _queryHomework_HomeworkLocaleList(Long homeworkId) {
        // Synchronizing on the DAO makes the lazy build happen once, even when first calls run
        // concurrently.
        synchronized (this) {
            if (homework_HomeworkLocaleListQuery == null) {
                QueryBuilder<HomeworkLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.HomeworkId.eq(null));
                homework_HomeworkLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query owned by this thread, so its parameter can be set
        // without affecting others.
        Query<HomeworkLocale> query = homework_HomeworkLocaleListQuery.forCurrentThread();
        query.setParameter(0, homeworkId);
        // Returns the locale rows for the given homework, at most one per non-null language
        // because of the unique index, or an empty list.
        return query.list();
    }

}
