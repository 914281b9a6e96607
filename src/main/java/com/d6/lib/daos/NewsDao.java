/*
 * Maps News entities to the NEWS table, with columns IDENTIFIER, REL, REL_MODULE and DATE.
 * createTable and dropTable manage the schema, bindValues writes the fields to statement positions
 * 1 to 4, and readKey and the readEntity methods read them back from cursor columns offset + 0 to
 * offset + 3. Dates are stored as epoch milliseconds. The DAO keeps its DaoSession so that
 * attachEntity can hand it to each entity it attaches.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.News;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "NEWS".
*/
public class NewsDao extends AbstractDao<News, Long> {

    public static final String TABLENAME = "NEWS";

    /**
     * Properties of entity News.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Rel = new Property(1, Long.class, "rel", false, "REL");
        public final static Property Rel_module = new Property(2, String.class, "rel_module", false, "REL_MODULE");
        public final static Property Date = new Property(3, Date.class, "date", false, "DATE");
    };

    /**
     * Null when the one-argument constructor is used, in which case attached entities receive a
     * null session.
     */
    private DaoSession daoSession;


    public NewsDao(DaoConfig config) {
        super(config);
    }
    
    public NewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // REL and REL_MODULE are plain columns with no index or constraint, so this table enforces
        // no link between them and other tables.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'REL' INTEGER," + // 1: rel
                "'REL_MODULE' TEXT," + // 2: rel_module
                "'DATE' INTEGER);"); // 3: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, News entity) {
        // Clearing the reused statement makes null fields below go in as NULL instead of the
        // previous entity's values.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long rel = entity.getRel();
        if (rel != null) {
            stmt.bindLong(2, rel);
        }
 
        String rel_module = entity.getRel_module();
        if (rel_module != null) {
            stmt.bindString(3, rel_module);
        }
 
        Date date = entity.getDate();
        if (date != null) {
            // Stored as getTime() milliseconds: a Date of 86400000 ms, one day after the epoch, is
            // stored as 86400000 and read back with new Date(86400000).
            stmt.bindLong(4, date.getTime());
        }
    }

    @Override
    protected void attachEntity(News entity) {
        super.attachEntity(entity);
        // Called after the base attach, so every entity this DAO attaches carries the session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public News readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus their ordinal; a NULL DATE gives a null date, not the
        // epoch.
        News entity = new News( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // rel
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rel_module
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, News entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRel(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRel_module(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Every field is overwritten, with null for NULL columns, so the refreshed entity keeps
        // none of its old values.
        entity.setDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(News entity, long rowId) {
        // Copies the rowid SQLite assigned to an entity inserted without an identifier.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(News entity) {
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
