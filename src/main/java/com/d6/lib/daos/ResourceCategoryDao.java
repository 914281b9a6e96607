/*
 * Persists ResourceCategory objects, which have only one field, to the single-column
 * RESOURCE_CATEGORY table; the greenDAO base class drives the insert, load and key hooks below.
 * Unlike a plain DAO it keeps the session it was built with and stores it on every entity it
 * attaches.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.ResourceCategory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "RESOURCE_CATEGORY".
*/
public class ResourceCategoryDao extends AbstractDao<ResourceCategory, Long> {

    public static final String TABLENAME = "RESOURCE_CATEGORY";

    /**
     * Properties of entity ResourceCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then stores null on
     * each entity.
     */
    private DaoSession daoSession;


    public ResourceCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public ResourceCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RESOURCE_CATEGORY' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY );"); // 0: identifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESOURCE_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResourceCategory entity) {
        // With the bindings cleared, a null identifier is bound as SQL NULL, which makes SQLite
        // pick the key on insert.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
    }

    @Override
    protected void attachEntity(ResourceCategory entity) {
        // The base class's own attach step runs first, then the session is stored on the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor, so the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ResourceCategory readEntity(Cursor cursor, int offset) {
        ResourceCategory entity = new ResourceCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ResourceCategory entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ResourceCategory entity, long rowId) {
        // The returned row id is the identifier because IDENTIFIER is an INTEGER PRIMARY KEY; an
        // entity saved with a null identifier gets the id SQLite chose.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ResourceCategory entity) {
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
        return true;
    }
    
}
