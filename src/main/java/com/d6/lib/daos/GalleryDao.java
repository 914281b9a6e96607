/*
 * Maps Gallery entities to rows of the seven-column GALLERY SQLite table through AbstractDao,
 * keyed by the Long IDENTIFIER column. bindValues writes fields into a reused prepared statement,
 * readKey and readEntity read them back from a cursor at a given offset, and updateKeyAfterInsert
 * copies the assigned rowid into the entity. The DAO also keeps the DaoSession from its
 * two-argument constructor and hands it to each entity the base class attaches. A cached query
 * lists all galleries that share one galleryCategoryId.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Gallery;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GALLERY".
*/
public class GalleryDao extends AbstractDao<Gallery, Long> {

    public static final String TABLENAME = "GALLERY";

    /**
     * Properties of entity Gallery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 follow the column order in createTable. Each bind index in bindValues is
         * the ordinal plus one, and each cursor read adds the ordinal to the starting offset.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GalleryCategoryId = new Property(1, Long.class, "galleryCategoryId", false, "GALLERY_CATEGORY_ID");
        public final static Property SmallImageUrl = new Property(2, String.class, "smallImageUrl", false, "SMALL_IMAGE_URL");
        public final static Property MeduimImageUrl = new Property(3, String.class, "meduimImageUrl", false, "MEDUIM_IMAGE_URL");
        public final static Property LargeImageUrl = new Property(4, String.class, "largeImageUrl", false, "LARGE_IMAGE_URL");
        public final static Property VideoUrl = new Property(5, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property GalleryType = new Property(6, Integer.class, "galleryType", false, "GALLERY_TYPE");
    };

    /**
     * Set only by the two-argument constructor. After the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    private Query<Gallery> galleryCategory_GalleryListQuery;

    public GalleryDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index is created, so the GALLERY_CATEGORY_ID lookup in the relation query scans the
        // whole table. Several galleries may share one category.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GALLERY_CATEGORY_ID' INTEGER," + // 1: galleryCategoryId
                "'SMALL_IMAGE_URL' TEXT," + // 2: smallImageUrl
                "'MEDUIM_IMAGE_URL' TEXT," + // 3: meduimImageUrl
                "'LARGE_IMAGE_URL' TEXT," + // 4: largeImageUrl
                "'VIDEO_URL' TEXT," + // 5: videoUrl
                "'GALLERY_TYPE' INTEGER);"); // 6: galleryType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Gallery entity) {
        // The statement is reused, so clearing it matters. Each null field below is skipped, and
        // only the cleared binding makes it NULL rather than the last entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // When identifier is null, index 1 stays NULL. Because IDENTIFIER is an INTEGER
            // PRIMARY KEY, SQLite then assigns a fresh rowid on insert.
            stmt.bindLong(1, identifier);
        }
 
        Long galleryCategoryId = entity.getGalleryCategoryId();
        if (galleryCategoryId != null) {
            stmt.bindLong(2, galleryCategoryId);
        }
 
        String smallImageUrl = entity.getSmallImageUrl();
        if (smallImageUrl != null) {
            stmt.bindString(3, smallImageUrl);
        }
 
        String meduimImageUrl = entity.getMeduimImageUrl();
        if (meduimImageUrl != null) {
            stmt.bindString(4, meduimImageUrl);
        }
 
        String largeImageUrl = entity.getLargeImageUrl();
        if (largeImageUrl != null) {
            stmt.bindString(5, largeImageUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }
 
        Integer galleryType = entity.getGalleryType();
        if (galleryType != null) {
            stmt.bindLong(7, galleryType);
        }
    }

    @Override
    protected void attachEntity(Gallery entity) {
        // The base class's attach step runs first; then the entity receives the session held in
        // daoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Gallery readEntity(Cursor cursor, int offset) {
        // Constructor argument n comes from column offset plus n. With offset 0, videoUrl is read
        // from column 5 and galleryType from column 6. isNull is checked first, so a NULL column
        // yields null rather than 0.
        Gallery entity = new Gallery( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // galleryCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // smallImageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // meduimImageUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // largeImageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // videoUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // galleryType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Gallery entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields to
        // null where their columns are NULL, so no stale value survives a reload.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGalleryCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSmallImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeduimImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLargeImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGalleryType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Gallery entity, long rowId) {
        // Writes back the rowid SQLite assigned. IDENTIFIER aliases the rowid, so the entity's key
        // now matches its row.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Gallery entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh Gallery entities in place.
        return true;
    }
    
    /** Internal query to resolve the "galleryList" to-many relationship of GalleryCategory. */
    public List<Gallery> _queryGalleryCategory_GalleryList(Long galleryCategoryId) {
        // The lock guards only the one-time build. The query is then copied per thread by
        // forCurrentThread, so setting parameter 0 is not seen by other threads. The eq(null)
        // condition is a placeholder that setParameter replaces with galleryCategoryId on each
        // call.
        synchronized (this) {
            if (galleryCategory_GalleryListQuery == null) {
                QueryBuilder<Gallery> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryCategoryId.eq(null));
                galleryCategory_GalleryListQuery = queryBuilder.build();
            }
        }
        Query<Gallery> query = galleryCategory_GalleryListQuery.forCurrentThread();
        query.setParameter(0, galleryCategoryId);
        return query.list();
    }

}
