/*
 * Stores per-language titles of resource categories in RESOURCE_CATEGORY_LOCALE and reads them
 * back through the greenDAO base class. createTable also builds a unique index on the category id
 * and lang pair, so the table holds at most one title per category per lang value. The relation
 * method lists all locale rows of one category id, using a query compiled once and copied per
 * thread.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ResourceCategoryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "RESOURCE_CATEGORY_LOCALE".
*/
public class ResourceCategoryLocaleDao extends AbstractDao<ResourceCategoryLocale, Long> {

    public static final String TABLENAME = "RESOURCE_CATEGORY_LOCALE";

    /**
     * Properties of entity ResourceCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Ordinal 1 means parameter 2 in bindValues and cursor column offset+1 in the read
         * methods.
         */
        public final static Property ResourceCategoryId = new Property(1, Long.class, "resourceCategoryId", false, "RESOURCE_CATEGORY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Null until the relation method first runs; afterwards every thread derives its own copy from
     * it.
     */
    private Query<ResourceCategoryLocale> resourceCategory_ResourceCategoryLocaleListQuery;

    public ResourceCategoryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for the table and for the unique index created after it, so with
        // true both statements pass on an existing schema; with false, an existing table makes the
        // first execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on (RESOURCE_CATEGORY_ID, LANG) makes SQLite reject a second row for,
        // say, category 5 and lang 2; rows where either column is NULL never clash, since SQLite
        // treats NULLs in a unique index as distinct.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'RESOURCE_CATEGORY_ID' INTEGER," + // 1: resourceCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RESOURCE_CATEGORY_LOCALE_RESOURCE_CATEGORY_ID_LANG ON RESOURCE_CATEGORY_LOCALE" +
                " (RESOURCE_CATEGORY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceCategoryLocale entity) {
        // Clearing before binding ensures any null field reaches SQLite as NULL rather than a
        // leftover value from the last row bound.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceCategoryId = entity.getResourceCategoryId();
        if (resourceCategoryId != null) {
            stmt.bindLong(2, resourceCategoryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer widens to long here; the read methods narrow it back with getInt.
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
    public ResourceCategoryLocale readEntity(Cursor cursor, int offset) {
        // Argument order follows the constructor: identifier, category id, lang, title, each read
        // from offset plus its ordinal and left null when the column is NULL.
        ResourceCategoryLocale entity = new ResourceCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceCategoryLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceCategoryLocale entity, long rowId) {
        // If SQLite numbered the new row 12, the identifier becomes 12, since an INTEGER PRIMARY
        // KEY column is the row id.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceCategoryLocale entity) {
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
    
    /** Internal query to resolve the "resourceCategoryLocaleList" to-many relationship of ResourceCategory. */
    public List<ResourceCategoryLocale> _queryResourceCategory_ResourceCategoryLocaleList(Long resourceCategoryId) {
        // Synchronizing on the DAO makes the null check and build one step, so concurrent first
        // calls build the query once.
        synchronized (this) {
            if (resourceCategory_ResourceCategoryLocaleListQuery == null) {
                QueryBuilder<ResourceCategoryLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ResourceCategoryId.eq(null));
                resourceCategory_ResourceCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so binding the category id to parameter 0, the
        // placeholder from eq(null), doesn't race with other callers.
        Query<ResourceCategoryLocale> query = resourceCategory_ResourceCategoryLocaleListQuery.forCurrentThread();
        query.setParameter(0, resourceCategoryId);
        return query.list();
    }

}
