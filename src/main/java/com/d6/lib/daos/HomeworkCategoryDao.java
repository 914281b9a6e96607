/*
 * Maps HomeworkCategory entities, which hold only a Long identifier, to the one-column
 * HOMEWORK_CATEGORY SQLite table through AbstractDao. bindValues, readKey and the readEntity
 * methods all work on that single column, and updateKeyAfterInsert writes the rowid SQLite assigns
 * back into the entity. The DAO keeps the DaoSession from its two-argument constructor and gives
 * it to each entity the base class attaches.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.HomeworkCategory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HOMEWORK_CATEGORY".
*/
public class HomeworkCategoryDao extends AbstractDao<HomeworkCategory, Long> {

    public static final String TABLENAME = "HOMEWORK_CATEGORY";

    /**
     * Properties of entity HomeworkCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
    };

    /**
     * Set only by the two-argument constructor; otherwise it is null, and attachEntity passes that
     * null on.
     */
    private DaoSession daoSession;


    public HomeworkCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public HomeworkCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The single column is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid, and a row
        // inserted with NULL there gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'HOMEWORK_CATEGORY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY );"); // 0: identifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOMEWORK_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeworkCategory entity) {
        // Clearing the reused statement makes a null identifier bind as NULL, which lets SQLite
        // pick the key.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
    }

    @Override
    protected void attachEntity(HomeworkCategory entity) {
        // The base class attaches the entity first; the stored session is handed over afterwards.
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
    public HomeworkCategory readEntity(Cursor cursor, int offset) {
        HomeworkCategory entity = new HomeworkCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HomeworkCategory entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HomeworkCategory entity, long rowId) {
        // The rowid from the insert becomes the identifier: if SQLite assigns 3, the identifier
        // becomes 3 and getKey returns 3.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HomeworkCategory entity) {
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh HomeworkCategory entities in place.
        return true;
    }
    
}
