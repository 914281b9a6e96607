/*
 * Maps Feed objects to the ten-column FEED table through greenDAO's AbstractDao, converting each
 * nullable Java field to an SQLite value and back. bindValues writes the fields into a reused
 * statement by position. The two readEntity overloads either build a new entity from a cursor row
 * or refresh an existing one, and updateKeyAfterInsert copies the generated row id into the
 * entity. Property ordinals, the CREATE TABLE column order, bind indexes minus one and cursor
 * offsets all describe the same layout and must change together.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Feed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FEED".
*/
public class FeedDao extends AbstractDao<Feed, Long> {

    public static final String TABLENAME = "FEED";

    /**
     * Properties of entity Feed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property ImageURL = new Property(3, String.class, "imageURL", false, "IMAGE_URL");
        /**
         * Booleans have no SQLite type here, so secure and selected are stored in INTEGER columns
         * as 1 or 0.
         */
        public final static Property Secure = new Property(4, Boolean.class, "secure", false, "SECURE");
        public final static Property Lang = new Property(5, String.class, "lang", false, "LANG");
        public final static Property DefaultLang = new Property(6, Integer.class, "defaultLang", false, "DEFAULT_LANG");
        public final static Property CountryId = new Property(7, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property ProvinceId = new Property(8, Long.class, "provinceId", false, "PROVINCE_ID");
        public final static Property Selected = new Property(9, Boolean.class, "selected", false, "SELECTED");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity passes whatever is stored here
     * to each entity.
     */
    private DaoSession daoSession;


    public FeedDao(DaoConfig config) {
        super(config);
    }
    
    public FeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT columns hold the string fields. INTEGER columns hold the ids, the int and the 0/1
        // booleans, and the trailing comments give each column's property ordinal.
        db.execSQL("CREATE TABLE " + constraint + "'FEED' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'TITLE' TEXT," + // 1: title
                "'TOKEN' TEXT," + // 2: token
                "'IMAGE_URL' TEXT," + // 3: imageURL
                "'SECURE' INTEGER," + // 4: secure
                "'LANG' TEXT," + // 5: lang
                "'DEFAULT_LANG' INTEGER," + // 6: defaultLang
                "'COUNTRY_ID' INTEGER," + // 7: countryId
                "'PROVINCE_ID' INTEGER," + // 8: provinceId
                "'SELECTED' INTEGER);"); // 9: selected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Feed entity) {
        // The statement is reused, so clearing it makes every field skipped below become NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind indexes are 1-based: property ordinal n goes to index n + 1.
            stmt.bindLong(1, identifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(4, imageURL);
        }
 
        Boolean secure = entity.getSecure();
        if (secure != null) {
            // true binds 1 and false binds 0, while a null leaves the column NULL. This keeps
            // three states: true, false and unset.
            stmt.bindLong(5, secure ? 1L: 0L);
        }
 
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(6, lang);
        }
 
        Integer defaultLang = entity.getDefaultLang();
        if (defaultLang != null) {
            // The Integer is widened to long for binding and is read back with getInt at offset 6.
            stmt.bindLong(7, defaultLang);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(8, countryId);
        }
 
        Long provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindLong(9, provinceId);
        }
 
        Boolean selected = entity.getSelected();
        if (selected != null) {
            // selected is the last column, so it binds at index 10 (ordinal 9 plus one).
            stmt.bindLong(10, selected ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Feed entity) {
        super.attachEntity(entity);
        // The session stored at construction is handed to every entity this DAO attaches.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, so it is read at the caller's offset with nothing added.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feed readEntity(Cursor cursor, int offset) {
        // Reads columns relative to offset, so the same code works when this entity's columns
        // follow others in a cursor; offset + n is property ordinal n. isNull is checked first
        // because the getters return 0 or similar defaults for NULL.
        Feed entity = new Feed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageURL
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // secure
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lang
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // defaultLang
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // countryId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // provinceId
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // selected
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feed entity, int offset) {
        // Refreshes an existing instance with the same conversions as the constructor path. Every
        // field is set, including back to null where the column is NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSecure(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setLang(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDefaultLang(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCountryId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setProvinceId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSelected(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Feed entity, long rowId) {
        // Copies the SQLite-generated row id into the entity. For example, rowId 5 sets identifier
        // 5 and returns 5.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feed entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh a cached instance in place through the
        // three-argument readEntity.
        return true;
    }
    
}
