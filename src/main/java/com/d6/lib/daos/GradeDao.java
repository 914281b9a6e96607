/*
 * Maps Grade entities to rows of the GRADE SQLite table through AbstractDao, keyed by the Long
 * IDENTIFIER column, with an order number, a feedId and a subscribed flag. bindValues stores the
 * Boolean flag as INTEGER 1 or 0, and the cursor readers turn it back into a Boolean. The DAO
 * keeps the DaoSession from its two-argument constructor and hands it to each entity the base
 * class attaches. A cached query lists every Grade with a given feedId.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Grade;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GRADE".
*/
public class GradeDao extends AbstractDao<Grade, Long> {

    public static final String TABLENAME = "GRADE";

    /**
     * Properties of entity Grade.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * ORDER is an SQL keyword, so any hand-written SQL naming this column needs it quoted, as
         * createTable does.
         */
        public final static Property Order = new Property(1, Integer.class, "order", false, "ORDER");
        public final static Property FeedId = new Property(2, Long.class, "feedId", false, "FEED_ID");
        public final static Property Subscribed = new Property(3, Boolean.class, "subscribed", false, "SUBSCRIBED");
    };

    /**
     * Null unless the two-argument constructor ran; attachEntity passes it on as it is.
     */
    private DaoSession daoSession;

    private Query<Grade> userFeed_GradeListQuery;

    public GradeDao(DaoConfig config) {
        super(config);
    }
    
    public GradeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No index is created, so the FEED_ID lookup in _queryUserFeed_GradeList scans the table.
        db.execSQL("CREATE TABLE " + constraint + "'GRADE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'ORDER' INTEGER," + // 1: order
                "'FEED_ID' INTEGER," + // 2: feedId
                "'SUBSCRIBED' INTEGER);"); // 3: subscribed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRADE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Grade entity) {
        // Clears the reused statement so each null field skipped below binds as NULL rather than
        // keeping the previous Grade's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(2, order);
        }
 
        Long feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindLong(3, feedId);
        }
 
        Boolean subscribed = entity.getSubscribed();
        if (subscribed != null) {
            // true is stored as 1 and false as 0; a null Boolean leaves the column NULL.
            stmt.bindLong(4, subscribed ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Grade entity) {
        // The base-class attach runs first; then the Grade receives the stored session.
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
    public Grade readEntity(Cursor cursor, int offset) {
        // Argument n comes from column offset plus n. The subscribed column is read as a short and
        // compared with 0, so 1 gives true, 0 gives false, and any other nonzero value such as 2
        // also gives true. NULL gives null.
        Grade entity = new Grade( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // order
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // feedId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // subscribed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Grade entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrder(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFeedId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // Applies the same short-to-Boolean rule as the constructor path, to an existing instance
        // in place.
        entity.setSubscribed(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Grade entity, long rowId) {
        // Stores the rowid SQLite assigned. With IDENTIFIER as INTEGER PRIMARY KEY, the two are
        // the same value.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Grade entity) {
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
    
    /** Internal query to resolve the "gradeList" to-many relationship of UserFeed. */
    public List<Grade> _queryUserFeed_GradeList(Long feedId) {
        // Only the one-time build of the shared query is locked. The per-thread copy from
        // forCurrentThread then takes feedId in place of the eq(null) placeholder.
        synchronized (this) {
            if (userFeed_GradeListQuery == null) {
                QueryBuilder<Grade> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedId.eq(null));
                userFeed_GradeListQuery = queryBuilder.build();
            }
        }
        Query<Grade> query = userFeed_GradeListQuery.forCurrentThread();
        query.setParameter(0, feedId);
        return query.list();
    }

}
