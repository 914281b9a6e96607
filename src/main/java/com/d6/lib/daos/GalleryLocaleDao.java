/*
 * Maps GalleryLocale entities to rows of the GALLERY_LOCALE SQLite table through AbstractDao,
 * keyed by the Long IDENTIFIER column, with at most one row per gallery and language. Entities go
 * into statements through bindValues and come back from cursors through readKey and the two
 * readEntity methods. The Properties ordinals, the CREATE TABLE column order, the bind indexes
 * (ordinal plus one) and the cursor offsets line up. A query built once and cached lists every row
 * for a given galleryId.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.GalleryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GALLERY_LOCALE".
*/
public class GalleryLocaleDao extends AbstractDao<GalleryLocale, Long> {

    public static final String TABLENAME = "GALLERY_LOCALE";

    /**
     * Properties of entity GalleryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Ordinal 1 is the GALLERY_ID column, bound at index 2 and read at offset plus 1.
         */
        public final static Property GalleryId = new Property(1, Long.class, "galleryId", false, "GALLERY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Shared by all threads. It is created on first use inside the synchronized block of
     * _queryGallery_GalleryLocaleList.
     */
    private Query<GalleryLocale> gallery_GalleryLocaleListQuery;

    public GalleryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created next rejects a second row with the same GALLERY_ID and LANG, so
        // inserting a duplicate pair fails. SQLite does not count NULLs as equal, so rows missing
        // either value never clash.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GALLERY_ID' INTEGER," + // 1: galleryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GALLERY_LOCALE_GALLERY_ID_LANG ON GALLERY_LOCALE" +
                " (GALLERY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryLocale entity) {
        // Resets the reused statement so that fields skipped below as null bind as NULL instead of
        // keeping the prior entity's values.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            stmt.bindLong(2, galleryId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // lang is an Integer, widened to long for the INTEGER column.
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
    public GalleryLocale readEntity(Cursor cursor, int offset) {
        // Column offset plus n becomes constructor argument n, with NULL mapped to null; with
        // offset 3, lang comes from column 5.
        GalleryLocale entity = new GalleryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryLocale entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryLocale entity, long rowId) {
        // Copies the rowid from the insert into the entity. A GalleryLocale inserted with a null
        // identifier gets, say, 8 here, which matches IDENTIFIER because that column aliases the
        // rowid.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryLocale entity) {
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
    
    /** Internal query to resolve the "galleryLocaleList" to-many relationship of Gallery. */
    public List<GalleryLocale> _queryGallery_GalleryLocaleList(Long galleryId) {
        // Only the build is locked. forCurrentThread then gives each thread its own instance, so
        // replacing the eq(null) placeholder at parameter 0 with galleryId cannot race with other
        // callers.
        synchronized (this) {
            if (gallery_GalleryLocaleListQuery == null) {
                QueryBuilder<GalleryLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryId.eq(null));
                gallery_GalleryLocaleListQuery = queryBuilder.build();
            }
        }
        Query<GalleryLocale> query = gallery_GalleryLocaleListQuery.forCurrentThread();
        query.setParameter(0, galleryId);
        return query.list();
    }

}
