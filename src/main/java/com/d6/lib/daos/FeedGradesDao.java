/*
 * Maps FeedGrades objects to a three-column link table that pairs a grade id with a feed item id,
 * using greenDAO's AbstractDao. Writes go through bindValues into a reused statement, reads
 * rebuild entities from cursor columns at a caller-supplied offset, and inserts copy the generated
 * row id back into the entity. Three queries list the rows matching one id; each is built on first
 * use under the DAO's lock and cached in its own field. Two of them filter on the same
 * FEED_ITEM_ID column.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.FeedGrades;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "FEED_GRADES".
*/
public class FeedGradesDao extends AbstractDao<FeedGrades, Long> {

    public static final String TABLENAME = "FEED_GRADES";

    /**
     * Properties of entity FeedGrades.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GradeId = new Property(1, Long.class, "gradeId", false, "GRADE_ID");
        /**
         * Ordinal 2 means this value binds at statement index 3 and is read at cursor offset + 2.
         */
        public final static Property FeedItemId = new Property(2, Long.class, "feedItemId", false, "FEED_ITEM_ID");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity hands this value to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use under the lock on this instance, then reused for every later call.
     */
    private Query<FeedGrades> grade_FeedGradesListQuery;
    private Query<FeedGrades> feedItem_FeedGradesListQuery;
    /**
     * Filters on FEED_ITEM_ID like feedItem_FeedGradesListQuery, but is built and cached in its
     * own field.
     */
    private Query<FeedGrades> homework_FeedGradesListQuery;

    public FeedGradesDao(DaoConfig config) {
        super(config);
    }
    
    public FeedGradesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on (GRADE_ID, FEED_ITEM_ID) makes inserting a second row with the same
        // non-null pair fail. It uses the same IF NOT EXISTS choice as the table.
        db.execSQL("CREATE TABLE " + constraint + "'FEED_GRADES' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GRADE_ID' INTEGER," + // 1: gradeId
                "'FEED_ITEM_ID' INTEGER);"); // 2: feedItemId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FEED_GRADES_GRADE_ID_FEED_ITEM_ID ON FEED_GRADES" +
                " (GRADE_ID,FEED_ITEM_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEED_GRADES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FeedGrades entity) {
        // Because the statement is reused, clearing it makes each null field skipped below bind as
        // NULL rather than keep the previous value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // A null identifier leaves the key unbound, so SQLite assigns the row id on insert.
            stmt.bindLong(1, identifier);
        }
 
        Long gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindLong(2, gradeId);
        }
 
        Long feedItemId = entity.getFeedItemId();
        if (feedItemId != null) {
            stmt.bindLong(3, feedItemId);
        }
    }

    @Override
    protected void attachEntity(FeedGrades entity) {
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
    public FeedGrades readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getLong, since getLong returns 0 for NULL and would invent
        // an id of 0.
        FeedGrades entity = new FeedGrades( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // gradeId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // feedItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedGrades entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGradeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFeedItemId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FeedGrades entity, long rowId) {
        // Copies the generated row id into the entity. For example, rowId 9 sets identifier 9 and
        // returns 9.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedGrades entity) {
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
    
    /** Internal query to resolve the "feedGradesList" to-many relationship of Grade. */
    public List<FeedGrades> _queryGrade_FeedGradesList(Long gradeId) {
        // Only creating the shared template is locked; eq(null) is a placeholder that setParameter
        // fills in on each call.
        synchronized (this) {
            if (grade_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GradeId.eq(null));
                grade_FeedGradesListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so concurrent callers do not overwrite each
        // other's parameter.
        Query<FeedGrades> query = grade_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, gradeId);
        return query.list();
    }

    /** Internal query to resolve the "feedGradesList" to-many relationship of FeedItem. */
    public List<FeedGrades> _queryFeedItem_FeedGradesList(Long feedItemId) {
        synchronized (this) {
            if (feedItem_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FeedItemId.eq(null));
                feedItem_FeedGradesListQuery = queryBuilder.build();
            }
        }
        Query<FeedGrades> query = feedItem_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }

    /** Internal query to resolve the "feedGradesList" to-many relationship of Homework. */
    public List<FeedGrades> _queryHomework_FeedGradesList(Long feedItemId) {
        synchronized (this) {
            if (homework_FeedGradesListQuery == null) {
                QueryBuilder<FeedGrades> queryBuilder = queryBuilder();
                // Matches the feedItemId argument against FEED_ITEM_ID. A call with 7 returns the
                // rows whose FEED_ITEM_ID is 7, the same rows _queryFeedItem_FeedGradesList(7)
                // returns.
                queryBuilder.where(Properties.FeedItemId.eq(null));
                homework_FeedGradesListQuery = queryBuilder.build();
            }
        }
        Query<FeedGrades> query = homework_FeedGradesListQuery.forCurrentThread();
        query.setParameter(0, feedItemId);
        return query.list();
    }

}
