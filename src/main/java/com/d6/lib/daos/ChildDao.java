/*
 * Maps Child objects, which carry names, a numeric grade and a feed key, to rows of the CHILD
 * table through greenDAO's AbstractDao. The static methods create and drop the table; bindValues
 * writes an entity into a prepared statement for the base class, and readKey and the readEntity
 * pair turn cursor rows back into keys and objects. Property ordinals, column order, cursor
 * offsets and bind indexes (ordinal plus one) share one order. Each attached entity is given the
 * session stored at construction.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.Child;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHILD".
*/
public class ChildDao extends AbstractDao<Child, Long> {

    public static final String TABLENAME = "CHILD";

    /**
     * Properties of entity Child.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the key that readKey and getKey return.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(2, String.class, "surname", false, "SURNAME");
        /**
         * Grade is a Long held in an INTEGER column, not text.
         */
        public final static Property Grade = new Property(3, Long.class, "grade", false, "GRADE");
        /**
         * The feed key is stored as a plain integer column; no query in this DAO filters on it.
         */
        public final static Property UserFeedID = new Property(4, Long.class, "userFeedID", false, "USER_FEED_ID");
    };

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null, and
     * attachEntity then passes null on.
     */
    private DaoSession daoSession;


    public ChildDao(DaoConfig config) {
        super(config);
    }
    
    public ChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, creating a table that already exists fails instead of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IDENTIFIER INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so inserting with
        // a NULL identifier yields a new number that updateKeyAfterInsert writes back.
        db.execSQL("CREATE TABLE " + constraint + "'CHILD' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'NAME' TEXT," + // 1: name
                "'SURNAME' TEXT," + // 2: surname
                "'GRADE' INTEGER," + // 3: grade
                "'USER_FEED_ID' INTEGER);"); // 4: userFeedID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHILD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Child entity) {
        // The statement is reused, so clearing first turns every field skipped below into NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            // Bind positions are 1-based, so ordinal 0 binds at index 1.
            stmt.bindLong(1, identifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(3, surname);
        }
 
        Long grade = entity.getGrade();
        if (grade != null) {
            stmt.bindLong(4, grade);
        }
 
        Long userFeedID = entity.getUserFeedID();
        if (userFeedID != null) {
            // A null feed key leaves position 5 unbound and stores NULL.
            stmt.bindLong(5, userFeedID);
        }
    }

    @Override
    protected void attachEntity(Child entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the child, giving it the session this DAO holds.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL key column gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Child readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: identifier, name, surname, grade, userFeedID.
        Child entity = new Child( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // surname
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // grade
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // userFeedID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Child entity, int offset) {
        // Overwrites all fields of an existing instance, setting each to null where its column is
        // NULL.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSurname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGrade(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserFeedID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Child entity, long rowId) {
        // rowId is the key SQLite assigned on insert; for example, the first child inserted with a
        // null identifier into an empty table receives 1.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Child entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, matching the setter-based readEntity overload that updates instances in
        // place.
        return true;
    }

}
