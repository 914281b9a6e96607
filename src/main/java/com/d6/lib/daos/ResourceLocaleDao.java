/*
 * Keeps per-language title and details text for resources in RESOURCE_LOCALE and converts between
 * those rows and ResourceLocale objects for the greenDAO base class. A unique index on the
 * resource id and lang pair allows only one row per resource per lang value. The relation method
 * returns every locale row of one resource, compiling its query once and giving each thread a
 * private copy to bind.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ResourceLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "RESOURCE_LOCALE".
*/
public class ResourceLocaleDao extends AbstractDao<ResourceLocale, Long> {

    public static final String TABLENAME = "RESOURCE_LOCALE";

    /**
     * Properties of entity ResourceLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Every property's ordinal k is column k in createTable, parameter k+1 in bindValues and
         * cursor column offset+k when reading; Details, ordinal 4, is parameter 5.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property ResourceId = new Property(1, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(4, String.class, "details", false, "DETAILS");
    };

    /**
     * Shared compiled template; parameters are only ever set on per-thread copies from
     * forCurrentThread.
     */
    private Query<ResourceLocale> resource_ResourceLocaleListQuery;

    public ResourceLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Used for both CREATE statements, so with true neither fails when the table and index
        // already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Inserting a second row for resource 3 with lang 1 violates the unique index and fails; a
        // NULL in either column never conflicts, since SQLite counts NULLs as distinct in unique
        // indexes.
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'RESOURCE_ID' INTEGER," + // 1: resourceId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAILS' TEXT);"); // 4: details
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RESOURCE_LOCALE_RESOURCE_ID_LANG ON RESOURCE_LOCALE" +
                " (RESOURCE_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceLocale entity) {
        // The statement is reused across entities, so clearing stops a value bound for the
        // previous entity from staying in place of a null field.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(2, resourceId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The lang Integer is bound with bindLong, matching the INTEGER column.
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
    public ResourceLocale readEntity(Cursor cursor, int offset) {
        // Reads five columns starting at offset, in ordinal order, turning each NULL into a null
        // field.
        ResourceLocale entity = new ResourceLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // resourceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // details
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceLocale entity, int offset) {
        // Overwrites every field of an existing object, including setting fields to null where the
        // row holds NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetails(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceLocale entity, long rowId) {
        // With IDENTIFIER as INTEGER PRIMARY KEY the new row id is the key, so row 20 makes the
        // identifier 20.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceLocale entity) {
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
    
    /** Internal query to resolve the "resourceLocaleList" to-many relationship of Resource. */
    public List<ResourceLocale> _queryResource_ResourceLocaleList(Long resourceId) {
        // The lock makes sure only one thread builds and caches the query.
        synchronized (this) {
            if (resource_ResourceLocaleListQuery == null) {
                QueryBuilder<ResourceLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ResourceId.eq(null));
                resource_ResourceLocaleListQuery = queryBuilder.build();
            }
        }
        // The resource id replaces the eq(null) placeholder at parameter 0 on this thread's copy,
        // leaving other threads' copies untouched.
        Query<ResourceLocale> query = resource_ResourceLocaleListQuery.forCurrentThread();
        query.setParameter(0, resourceId);
        return query.list();
    }

}
