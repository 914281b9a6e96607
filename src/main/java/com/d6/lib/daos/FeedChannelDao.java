/*
 * Maps FeedChannel objects to rows of a three-column SQLite link table that pairs a feed item id
 * with a channel id, using greenDAO's AbstractDao. The Properties ordinals, the CREATE TABLE
 * column order, the 1-based bind indexes in bindValues and the 0-based cursor offsets in
 * readEntity all describe the same layout, so a column change must touch all four. Two queries,
 * built on first use and then cached, list the rows for one channel id or one feed item id.
 * attachEntity hands the session given at construction to every entity the DAO manages.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.FeedChannel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "FEED_CHANNEL".
*/
public class FeedChannelDao extends AbstractDao<FeedChannel, Long> {

    public static final String TABLENAME = "FEED_CHANNEL";

    /**
     * Properties of entity FeedChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true primary-key flag make this the column that readKey, getKey and
         * updateKeyAfterInsert work with.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property FeedItemId = new Property(1, Long.class, "feedItemId", false, "FEED_ITEM_ID");
        public final static Property ChannelId = new Property(2, Long.class, "channelId", false, "CHANNEL_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to its query method and reused after that; creation is guarded by
     * the lock on this DAO instance.
     */
    private Query<FeedChannel> channel_FeedChannelListQuery;
    private Query<FeedChannel> feedItem_FeedChannelListQuery;

    public FeedChannelDao(DaoConfig config) {
        super(config);
    }
    
    public FeedChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on (FEED_ITEM_ID, CHANNEL_ID) makes inserting a second row with the
        // same non-null pair fail, so each item–channel link is stored once. The same IF NOT
        // EXISTS choice also applies to the index, so a repeated create with ifNotExists true does
        // not fail on it.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_CHANNEL' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'FEED_ITEM_ID' INTEGER," + // 1: feedItemId
                "'CHANNEL_ID' INTEGER);"); // 2: channelId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FEED_CHANNEL_FEED_ITEM_ID_CHANNEL_ID ON FEED_CHANNEL" +
                " (FEED_ITEM_ID,CHANNEL_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes its unique index, so no separate index drop
        // is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_CHANNEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedChannel entity) {
        // The statement is reused between entities, and a null field below is skipped rather than
        // bound. Without this clear, a skipped column would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Statement indexes start at 1, so column ordinal n binds at n + 1. A null identifier
            // leaves the key NULL, and SQLite then assigns the row id.
            stmt.bindLong(1, identifier);
        }
 
        Long feedItemId = entity.getFeedItemId();
        if (feedItemId != null) {
            stmt.bindLong(2, feedItemId);
        }
 
        Long channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindLong(3, channelId);
        }
    }

    @Override
    protected void attachEntity(FeedChannel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it is read at the caller's offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedChannel readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong returns 0 for NULL, which would
        // turn a missing id into a real-looking 0.
        FeedChannel entity = new FeedChannel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // feedItemId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // channelId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedChannel entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChannelId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedChannel entity, long rowId) {
        // Copies the row id SQLite generated into the entity. For example, rowId 42 sets
        // identifier 42 and also returns 42 as the key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedChannel entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh an already cached instance in place through the
        // three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "feedChannelList" to-many relationship of Channel. */
    public List<FeedChannel> _queryChannel_FeedChannelList(Long channelId) {
        // Only building the shared template is locked; eq(null) is a placeholder that each call
        // fills in.
        synchronized (this) {
            if (channel_FeedChannelListQuery == null) {
                QueryBuilder<FeedChannel> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ChannelId.eq(null));
                channel_FeedChannelListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy of the template, so setParameter cannot
        // overwrite a value another thread is using.
        Query<FeedChannel> query = channel_FeedChannelListQuery.forCurrentThread();
        query.setParameter(0, channelId);
        return query.list();
    }

    /** Internal query to resolve the "feedChannelList" to-many relationship of FeedItem. */
    public List<FeedChannel> _queryFeedItem_FeedChannelList(Long feedItemId) {
        synchronized (this) {
            if (feedItem_FeedChannelListQuery == null) {
                QueryBuilder<FeedChannel> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedItemId.eq(null));
                feedItem_FeedChannelListQuery = queryBuilder.build();
            }
        }
        Query<FeedChannel> query = feedItem_FeedChannelListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }

}
