/*
 * Maps Homework entities to the HOMEWORK SQLite table. createTable and dropTable manage the
 * schema, bindValues writes the four fields into a statement at positions 1 to 4, and readKey and
 * the readEntity methods read them back from cursor columns in the same order. Dates are stored as
 * epoch milliseconds in an INTEGER column. The DAO keeps its DaoSession and hands it to every
 * entity it attaches, and it caches a query listing the homeworks of one HOMEWORK_CATEGORY_ID.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Homework;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/** 
 * DAO for table "HOMEWORK".
*/
public class HomeworkDao extends AbstractDao<Homework, Long> {

    public static final String TABLENAME = "HOMEWORK";

    /**
     * Properties of entity Homework.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property HomeworkCategoryId = new Property(1, Long.class, "homeworkCategoryId", false, "HOMEWORK_CATEGORY_ID");
        public final static Property Date = new Property(2, Date.class, "date", false, "DATE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    };

    /**
     * Stays null when the one-argument constructor is used, so entities attached afterwards get a
     * null session.
     */
    private DaoSession daoSession;

    private Query<Homework> homeworkCategory_HomeworkListQuery;

    public HomeworkDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike the locale tables, this table has no unique index, so several homeworks may share
        // one category id.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'HOMEWORK_CATEGORY_ID' INTEGER," + // 1: homeworkCategoryId
                "'DATE' INTEGER," + // 2: date
                "'URL' TEXT);"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Homework entity) {
        // Clearing the reused statement makes any null field below go in as NULL rather than the
        // previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long homeworkCategoryId = entity.getHomeworkCategoryId();
        if (homeworkCategoryId != null) {
            stmt.bindLong(2, homeworkCategoryId);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // The date is stored as getTime() milliseconds; for example, a Date 1500 ms after the
            // epoch is stored as 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(3, date.getTime());
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    protected void attachEntity(Homework entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so every entity this DAO attaches also carries this DAO's
        // session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Homework readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their ordinal; a NULL DATE becomes a null date rather
        // than the epoch.
        Homework entity = new Homework( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // homeworkCategoryId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Homework entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Homework entity, long rowId) {
        // Writes the SQLite-assigned rowid back, so an entity inserted with a null identifier
        // holds its new key afterwards.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Homework entity) {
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
    
    /** Internal query to resolve the "homeworkList" to-many relationship of HomeworkCategory. */
    public List<Homework> _queryHomeworkCategory_HomeworkList(Long homeworkCategoryId) {
        // The lock guards only the one-time build of the shared query.
        synchronized (this) {
            if (homeworkCategory_HomeworkListQuery == null) {
                QueryBuilder<Homework> queryBuilder = queryBuilder();
                // eq(null) declares the placeholder that setParameter(0, ...) fills on each call.
                queryBuilder.where(Properties.HomeworkCategoryId.eq(null));
                homeworkCategory_HomeworkListQuery = queryBuilder.build();
            }
        }
        // A per-thread copy lets threads set different category ids without interfering with each
        // other.
        Query<Homework> query = homeworkCategory_HomeworkListQuery.forCurrentThread();
        query.setParameter(0, homeworkCategoryId);
        // Returns all homeworks whose HOMEWORK_CATEGORY_ID equals the argument, in no order set by
        // this query, or an empty list.
        return query.list();
    }

}
