/*
 * Maps ChannelLocale objects, which carry a channel key, a numeric language and a title, to rows
 * of the CHANNEL_LOCALE table through greenDAO's AbstractDao. createTable builds the table plus a
 * unique index over channel and language, bindValues writes an entity into a prepared statement,
 * and the read methods rebuild keys and objects from cursor rows. Property ordinals, column order,
 * cursor offsets and bind indexes (ordinal plus one) must stay in step. A cached, lazily built
 * query returns all locales of one channel, and no DaoSession is handed to entities.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ChannelLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "CHANNEL_LOCALE".
*/
public class ChannelLocaleDao extends AbstractDao<ChannelLocale, Long> {

    public static final String TABLENAME = "CHANNEL_LOCALE";

    /**
     * Properties of entity ChannelLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * Holds the channel key that _queryChannel_ChannelLocaleList filters on, and is the first
         * column of the unique index.
         */
        public final static Property ChannelId = new Property(1, Long.class, "channelId", false, "CHANNEL_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Built once on first use and reused for every channel key.
     */
    private Query<ChannelLocale> channel_ChannelLocaleListQuery;

    public ChannelLocaleDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; no copy is kept here, and no attachEntity override
     * gives it to entities.
     */
    public ChannelLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same flag is reused for the index below, so with false an existing table or index is
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER INTEGER PRIMARY KEY aliases SQLite's rowid, so a NULL identifier on insert is
        // given a new number that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'CHANNEL_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'CHANNEL_ID' INTEGER," + // 1: channelId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHANNEL_LOCALE_CHANNEL_ID_LANG ON CHANNEL_LOCALE" +
                " (CHANNEL_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHANNEL_LOCALE'";
        // Dropping the table in SQLite also drops its unique index.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChannelLocale entity) {
        // The statement is reused, so clearing first makes every field left unbound below go in as
        // NULL rather than as the prior entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind positions are 1-based, one more than the property ordinal.
            stmt.bindLong(1, identifier);
        }
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(2, channelId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            // Titles bind as text; every other column here binds as an integer.
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor row; a NULL key yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChannelLocale readEntity(Cursor cursor, int offset) {
        // Argument order must follow the column order: identifier, channelId, lang, title.
        ChannelLocale entity = new ChannelLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // channelId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChannelLocale entity, int offset) {
        // Refreshes an existing instance in place, setting a field to null wherever its column is
        // NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChannelLocale entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity, so a locale inserted without an
        // identifier now has one.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChannelLocale entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, matching the setter-based readEntity overload that overwrites existing
        // instances.
        return true;
    }
    
    /** Internal query to resolve the "channelLocaleList" to-many relationship of Channel. */
    public List<ChannelLocale> _queryChannel_ChannelLocaleList(Long channelId) {
        // Only the lazy build is locked, so concurrent first calls build the query once; binding
        // and listing run unlocked.
        synchronized (this) {
            if (channel_ChannelLocaleListQuery == null) {
                QueryBuilder<ChannelLocale> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder for CHANNEL_ID that setParameter(0, ...) fills per
                // call.
                queryBuilder.where(Properties.ChannelId.eq(null));
                channel_ChannelLocaleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so the parameter set next
        // cannot leak into another thread's run.
        Query<ChannelLocale> query = channel_ChannelLocaleListQuery.forCurrentThread();
        // For example, channelId 3 returns every locale row whose CHANNEL_ID is 3, one per
        // language given the unique index.
        query.setParameter(0, channelId);
        return query.list();
    }

}
