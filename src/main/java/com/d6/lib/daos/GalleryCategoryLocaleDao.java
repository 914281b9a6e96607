/*
 * Maps GalleryCategoryLocale entities to rows of the GALLERY_CATEGORY_LOCALE SQLite table through
 * AbstractDao, keyed by the Long IDENTIFIER column. createTable and dropTable manage the schema.
 * bindValues copies an entity into a prepared statement, readKey and the two readEntity methods
 * copy a cursor row back, and updateKeyAfterInsert stores the rowid SQLite assigned. Four things
 * must stay in step: the Properties ordinals 0 to 3, the column order in CREATE TABLE, the bind
 * indexes (each ordinal plus one) and the cursor offsets. A query built once and then cached
 * returns every row for one galleryCategoryId.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.GalleryCategoryLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GALLERY_CATEGORY_LOCALE".
*/
public class GalleryCategoryLocaleDao extends AbstractDao<GalleryCategoryLocale, Long> {

    public static final String TABLENAME = "GALLERY_CATEGORY_LOCALE";

    /**
     * Properties of entity GalleryCategoryLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, with the primary-key flag set. Each ordinal here is the column's position in
         * createTable and its cursor offset, and is one less than its bind index.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GalleryCategoryId = new Property(1, Long.class, "galleryCategoryId", false, "GALLERY_CATEGORY_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    private Query<GalleryCategoryLocale> galleryCategory_GalleryCategoryLocaleListQuery;

    public GalleryCategoryLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryCategoryLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into both the table statement and the unique index statement, so
        // with ifNotExists false a second call fails on whichever object already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER, declared INTEGER PRIMARY KEY, aliases the SQLite rowid. The unique index
        // created next allows one row per GALLERY_CATEGORY_ID and LANG pair, so inserting a second
        // title for the same category and language fails. SQLite does not treat NULLs as equal, so
        // rows with a NULL in either column never collide.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_CATEGORY_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GALLERY_CATEGORY_ID' INTEGER," + // 1: galleryCategoryId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GALLERY_CATEGORY_LOCALE_GALLERY_CATEGORY_ID_LANG ON GALLERY_CATEGORY_LOCALE" +
                " (GALLERY_CATEGORY_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_CATEGORY_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryCategoryLocale entity) {
        // The statement is reused across entities, so it is cleared first. Each field skipped
        // below as null then binds as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long galleryCategoryId = entity.getGalleryCategoryId();
        if (galleryCategoryId != null) {
            stmt.bindLong(2, galleryCategoryId);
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
    public GalleryCategoryLocale readEntity(Cursor cursor, int offset) {
        // Column offset plus n feeds constructor argument n; with offset 4, for example, title is
        // read from column 7. Each column is checked with isNull first so that SQL NULL becomes
        // Java null rather than 0.
        GalleryCategoryLocale entity = new GalleryCategoryLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryCategoryLocale entity, int offset) {
        // Refills an existing instance in place. NULL columns set the matching field to null, so
        // no stale value survives a reload.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryCategoryLocale entity, long rowId) {
        // rowId is what SQLite returned for the insert. Because IDENTIFIER aliases the rowid,
        // writing it back makes the entity's key match its row, e.g. 12 after an insert with a
        // null identifier.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryCategoryLocale entity) {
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
    
    /** Internal query to resolve the "galleryCategoryLocaleList" to-many relationship of GalleryCategory. */
    public List<GalleryCategoryLocale> _queryGalleryCategory_GalleryCategoryLocaleList(Long galleryCategoryId) {
        // Only the one-time build is locked. Each call then takes the per-thread instance from
        // forCurrentThread, so setting parameter 0 on one thread cannot change another thread's
        // query.
        synchronized (this) {
            if (galleryCategory_GalleryCategoryLocaleListQuery == null) {
                QueryBuilder<GalleryCategoryLocale> queryBuilder = queryBuilder();
                // eq(null) is a placeholder; parameter 0 is replaced with the caller's
                // galleryCategoryId on every call.
                queryBuilder.where(Properties.GalleryCategoryId.eq(null));
                galleryCategory_GalleryCategoryLocaleListQuery = queryBuilder.build();
            }
        }
        Query<GalleryCategoryLocale> query = galleryCategory_GalleryCategoryLocaleListQuery.forCurrentThread();
        query.setParameter(0, galleryCategoryId);
        return query.list();
    }

}
