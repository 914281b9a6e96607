/*
 * Maps FeedItem objects to the eight-column FEED_ITEM table through greenDAO's AbstractDao,
 * converting nullable Long, Integer and Boolean fields to SQLite INTEGER columns and back.
 * bindValues fills a reused statement by position, and the two readEntity overloads build a new
 * entity from a cursor row or refresh an existing one. updateKeyAfterInsert copies the generated
 * row id into the entity. One query, built on first use and cached, lists the items for a given
 * user feed id.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.FeedItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "FEED_ITEM".
*/
public class FeedItemDao extends AbstractDao<FeedItem, Long> {

    public static final String TABLENAME = "FEED_ITEM";

    /**
     * Properties of entity FeedItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * The user feed id column that _queryUserFeed_FeedItemList filters on.
         */
        public final static Property UserFeedId = new Property(1, Long.class, "userFeedId", false, "USER_FEED_ID");
        public final static Property ItemType = new Property(2, Integer.class, "itemType", false, "ITEM_TYPE");
        public final static Property Date = new Property(3, Long.class, "date", false, "DATE");
        public final static Property Serial = new Property(4, Long.class, "serial", false, "SERIAL");
        /**
         * Read, HasGrades and HasChannels are Booleans stored in INTEGER columns as 1 or 0.
         */
        public final static Property Read = new Property(5, Boolean.class, "read", false, "READ");
        public final static Property HasGrades = new Property(6, Boolean.class, "hasGrades", false, "HAS_GRADES");
        public final static Property HasChannels = new Property(7, Boolean.class, "hasChannels", false, "HAS_CHANNELS");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity hands this value to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use under the lock on this DAO instance, then reused for later calls.
     */
    private Query<FeedItem> userFeed_FeedItemListQuery;

    public FeedItemDao(DaoConfig config) {
        super(config);
    }
    
    public FeedItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is INTEGER: ids, the item type, date and serial are stored as numbers, and
        // the three flags as 0/1. The trailing comments give each column's property ordinal.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_ITEM' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'USER_FEED_ID' INTEGER," + // 1: userFeedId
                "'ITEM_TYPE' INTEGER," + // 2: itemType
                "'DATE' INTEGER," + // 3: date
                "'SERIAL' INTEGER," + // 4: serial
                "'READ' INTEGER," + // 5: read
                "'HAS_GRADES' INTEGER," + // 6: hasGrades
                "'HAS_CHANNELS' INTEGER);"); // 7: hasChannels
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedItem entity) {
        // The statement is reused, so clearing it makes each field skipped below bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind indexes are 1-based, so property ordinal n goes to index n + 1. A null
            // identifier lets SQLite assign the row id.
            stmt.bindLong(1, identifier);
        }
 
        Long userFeedId = entity.getUserFeedId();
        if (userFeedId != null) {
            stmt.bindLong(2, userFeedId);
        }
 
        Integer itemType = entity.getItemType();
        if (itemType != null) {
            // The Integer item type is widened to long for binding and is read back with getInt at
            // offset 2.
            stmt.bindLong(3, itemType);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(5, serial);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // true binds 1 and false binds 0, while null leaves the column NULL. This keeps true,
            // false and unset distinct.
            stmt.bindLong(6, read ? 1L: 0L);
        }
 
        Boolean hasGrades = entity.getHasGrades();
        if (hasGrades != null) {
            stmt.bindLong(7, hasGrades ? 1L: 0L);
        }
 
        Boolean hasChannels = entity.getHasChannels();
        if (hasChannels != null) {
            // hasChannels is the last column, at index 8 (ordinal 7 plus one).
            stmt.bindLong(8, hasChannels ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(FeedItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column, so it is read at offset with nothing added.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedItem readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the same code works when this entity's columns
        // come after others in a cursor. isNull is checked first because getLong and getInt return
        // 0 for NULL.
        FeedItem entity = new FeedItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userFeedId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // serial
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // read
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // hasGrades
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // hasChannels
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedItem entity, int offset) {
        // Refreshes an existing instance with the same conversions as the constructor path,
        // setting every field, including back to null.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserFeedId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setItemType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSerial(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHasGrades(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setHasChannels(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedItem entity, long rowId) {
        // Copies the generated row id into the entity. For example, rowId 12 sets identifier 12
        // and returns 12.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedItem entity) {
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
    
    /** Internal query to resolve the "feedItemList" to-many relationship of UserFeed. */
    public List<FeedItem> _queryUserFeed_FeedItemList(Long userFeedId) {
        // Only creating the shared template is locked; eq(null) is a placeholder that setParameter
        // fills in on each call.
        synchronized (this) {
            if (userFeed_FeedItemListQuery == null) {
                QueryBuilder<FeedItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserFeedId.eq(null));
                userFeed_FeedItemListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so concurrent callers cannot overwrite each
        // other's parameter before list runs.
        Query<FeedItem> query = userFeed_FeedItemListQuery.forCurrentThread();
        query.setParameter(0, userFeedId);
        return query.list();
    }

}
