/*
 * Maps the UserFeed entity to the SQLite table USER_FEED for the greenDAO base class, using the
 * same column order in Properties, bindValues and both readEntity methods, with the two Boolean
 * fields stored as 0 or 1 integers. Beyond single-table loading it offers a deep load that joins
 * each user feed to a FEED row in one query. getSelectDeep builds and caches that joined SELECT;
 * loadCurrentDeep reads the UserFeed from the first columns of a row and its Feed from the columns
 * after them; loadDeep, loadAllDeepFromCursor and queryDeep run the SELECT and turn the cursor
 * into one entity or a list. The deep methods and attachEntity use the DaoSession kept by the
 * two-argument constructor, and the one-argument constructor leaves it null.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.UserFeed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table USER_FEED.
*/
public class UserFeedDao extends AbstractDao<UserFeed, Long> {

    public static final String TABLENAME = "USER_FEED";

    /**
     * Properties of entity UserFeed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property Serial = new Property(3, Long.class, "serial", false, "SERIAL");
        public final static Property Synced = new Property(4, Boolean.class, "synced", false, "SYNCED");
        public final static Property Active = new Property(5, Boolean.class, "active", false, "ACTIVE");
    };

    /**
     * Set only by the two-argument constructor; needed to reach FeedDao for the join and to hand
     * to attached entities.
     */
    private DaoSession daoSession;

    /**
     * Cached deep SELECT text, built on the first call to getSelectDeep.
     */
    private String selectDeep;


    public UserFeedDao(DaoConfig config) {
        super(config);
    }
    
    public UserFeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER_FEED' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'UUID' TEXT," + // 1: uuid
                "'USER_ID' INTEGER," + // 2: userId
                "'SERIAL' INTEGER," + // 3: serial
                "'SYNCED' INTEGER," + // 4: synced
                "'ACTIVE' INTEGER);"); // 5: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_FEED'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserFeed entity) {
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(4, serial);
        }
 
        Boolean synced = entity.getSynced();
        if (synced != null) {
            // Stored as 1 or 0; readEntity reads it back as getShort != 0, so any nonzero stored
            // value reads as true.
            stmt.bindLong(5, synced ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(6, active ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(UserFeed entity) {
        super.attachEntity(entity);
        // After the base class attaches an entity, this DAO's session is also set on it, which is
        // null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserFeed readEntity(Cursor cursor, int offset) {
        UserFeed entity = new UserFeed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serial
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // synced
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserFeed entity, int offset) {
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSerial(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSynced(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserFeed entity, long rowId) {
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserFeed entity) {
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
    
    protected String getSelectDeep() {
        // Built once and reused; the string ends with a space so loadDeep and queryDeep can append
        // their clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // USER_FEED columns come first under alias T, then FEED columns under T0; with the six
            // columns here, FEED's first column is at cursor index 6.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFeedDao().getAllColumns());
            builder.append(" FROM USER_FEED T");
            // LEFT JOIN keeps a user feed even when no FEED row has the same IDENTIFIER; its T0
            // columns are then all NULL.
            builder.append(" LEFT JOIN FEED T0 ON T.'IDENTIFIER'=T0.'IDENTIFIER'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected UserFeed loadCurrentDeep(Cursor cursor, boolean lock) {
        // loadCurrent reads from column 0 and goes through the identity scope when one exists,
        // locking it only if lock is true.
        UserFeed entity = loadCurrent(cursor, 0, lock);
        // The Feed columns start right after this entity's columns, so offset is 6 here.
        int offset = getAllColumns().length;

        entity.setFeed(loadCurrentOther(daoSession.getFeedDao(), cursor, offset));

        return entity;    
    }

    public UserFeed loadDeep(Long key) {
        // Throws unless the entity has exactly one primary key column, since the WHERE below binds
        // a single key.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the placeholder written by
        // appendColumnsEqValue.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No first row yields null; a first row that is not also the last means more than one
            // row, which throws with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passing true lets loadCurrent take the identity-scope lock itself;
            // loadAllDeepFromCursor instead holds the lock for its whole loop and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of UserFeed objects. */
    public List<UserFeed> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count; an empty cursor returns an empty list without
        // touching the identity scope.
        int count = cursor.getCount();
        List<UserFeed> list = new ArrayList<UserFeed>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once and room reserved for every row, and the finally releases
            // the lock even if reading a row throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether or not reading succeeds.
     */
    protected List<UserFeed> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<UserFeed> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT, so it must start with its own keyword
        // such as WHERE and may refer to the aliases T and T0; selectionArg fills its
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
