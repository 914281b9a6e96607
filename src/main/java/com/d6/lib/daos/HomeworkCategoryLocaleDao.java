/*
 * Maps HomeworkCategoryLocale entities to rows of the HOMEWORK_CATEGORY_LOCALE SQLite table for
 * greenDAO. The static createTable and dropTable methods build and remove the schema. bindValues
 * writes an entity's four fields into a prepared statement at positions 1 to 4, and readKey and
 * the readEntity methods read them back from cursor columns offset + 0 to offset + 3 in the same
 * order, which the Properties ordinals also follow. A lazily built, cached query returns all rows
 * whose HOMEWORK_CATEGORY_ID equals a given id.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.HomeworkCategoryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "HOMEWORK_CATEGORY_LOCALE".
*/
public class HomeworkCategoryLocaleDao extends AbstractDao<HomeworkCategoryLocale, Long> {

    public static final String TABLENAME = "HOMEWORK_CATEGORY_LOCALE";

    /**
     * Properties of entity HomeworkCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkCategoryId = new Property(1, Long.class, "homeworkCategoryId", false, "HOMEWORK_CATEGORY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Null until the first relation lookup builds it, then reused by every later call on this DAO.
     */
    private Query<HomeworkCategoryLocale> homeworkCategory_HomeworkCategoryLocaleListQuery;

    public HomeworkCategoryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its index use IF NOT EXISTS, so a repeat call
        // does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created next allows one row per (HOMEWORK_CATEGORY_ID, LANG) pair, so a
        // second title for the same category and language fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'HOMEWORK_CATEGORY_ID' INTEGER," + // 1: homeworkCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_HOMEWORK_CATEGORY_LOCALE_HOMEWORK_CATEGORY_ID_LANG ON HOMEWORK_CATEGORY_LOCALE" +
                " (HOMEWORK_CATEGORY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkCategoryLocale entity) {
        // The statement is reused, so clearing it keeps a null field below from inheriting the
        // previous entity's value; unbound fields are written as NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        // A null identifier stays unbound, so SQLite assigns a rowid on insert, and
        // updateKeyAfterInsert then copies it into the entity.
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkCategoryId = entity.getHomeworkCategoryId();
        if (homeworkCategoryId != null) {
            stmt.bindLong(2, homeworkCategoryId);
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
    public HomeworkCategoryLocale readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its Properties ordinal, so with offset 4 the title
        // comes from column 7; NULL columns become null fields, not 0.
        HomeworkCategoryLocale entity = new HomeworkCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkCategoryLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkCategoryLocale entity, long rowId) {
        // Example: an insert that SQLite gives rowid 5 sets the entity's identifier to 5 and
        // returns 5 as its key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkCategoryLocale entity) {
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
    
    /** Internal query to resolve the "homeworkCategoryLocaleList" to-many relationship of HomeworkCategory. */
    public List<HomeworkCategoryLocale> _queryHomeworkCategory_HomeworkCategoryLocaleList(Long homeworkCategoryId) {
        // The lock covers only the lazy build, so concurrent first calls still create the shared
        // query once.
        synchronized (this) {
            if (homeworkCategory_HomeworkCategoryLocaleListQuery == null) {
                QueryBuilder<HomeworkCategoryLocale> queryBuilder = queryBuilder();
                // eq(null) only declares a placeholder; the real category id is set on each call
                // below.
                queryBuilder.where(Properties.HomeworkCategoryId.eq(null));
                homeworkCategory_HomeworkCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so setting the parameter does not disturb
        // another thread using the shared query.
        Query<HomeworkCategoryLocale> query = homeworkCategory_HomeworkCategoryLocaleListQuery.forCurrentThread();
        // For id 7 the result holds every row with HOMEWORK_CATEGORY_ID 7, at most one per
        // non-null language, or is empty when none match.
        query.setParameter(0, homeworkCategoryId);
        return query.list();
    }

}
