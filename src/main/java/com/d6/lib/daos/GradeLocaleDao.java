/*
 * Maps GradeLocale entities to rows of the GRADE_LOCALE SQLite table through AbstractDao, holding
 * one title per gradeId and language under a Long IDENTIFIER key. bindValues and the cursor
 * readers use the same column positions, 0 for identifier up to 3 for title. The bind index is the
 * position plus one, and the cursor index is the offset plus the position. After an insert,
 * updateKeyAfterInsert writes the new rowid into the entity, and a query built once and cached
 * returns every locale row for a gradeId.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.GradeLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GRADE_LOCALE".
*/
public class GradeLocaleDao extends AbstractDao<GradeLocale, Long> {

    public static final String TABLENAME = "GRADE_LOCALE";

    /**
     * Properties of entity GradeLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property GradeId = new Property(1, Long.class, "gradeId", false, "GRADE_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
    };

    /**
     * Created lazily under the DAO's lock by _queryGrade_GradeLocaleList and shared across threads
     * afterwards.
     */
    private Query<GradeLocale> grade_GradeLocaleListQuery;

    public GradeLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public GradeLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix applies to both the table statement and the unique index statement, so
        // repeating createTable with ifNotExists false fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created next permits one row per GRADE_ID and LANG pair, so inserting a
        // second title for grade 5 in the same language fails. Rows with a NULL in either column
        // are not compared as equal.
        db.execSQL("CREATE TABLE " + constraint + "'GRADE_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'GRADE_ID' INTEGER," + // 1: gradeId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT);"); // 3: title
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GRADE_LOCALE_GRADE_ID_LANG ON GRADE_LOCALE" +
                " (GRADE_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRADE_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GradeLocale entity) {
        // The statement is reused, so clearing it makes every null field skipped below bind as
        // NULL.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindLong(2, gradeId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GradeLocale readEntity(Cursor cursor, int offset) {
        // Argument n reads column offset plus n, with NULL mapped to null. For example, with
        // offset 0, gradeId comes from column 1 and title from column 3.
        GradeLocale entity = new GradeLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // gradeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GradeLocale entity, int offset) {
        // Refills an existing instance in place. NULL columns set the matching field to null
        // rather than leaving the old value.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGradeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GradeLocale entity, long rowId) {
        // rowId is the row SQLite just inserted. IDENTIFIER aliases it, so this keeps the entity's
        // key and its row in step.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GradeLocale entity) {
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
    
    /** Internal query to resolve the "gradeLocaleList" to-many relationship of Grade. */
    public List<GradeLocale> _queryGrade_GradeLocaleList(Long gradeId) {
        // Only the build is synchronized. forCurrentThread then gives each thread its own copy, so
        // parameter 0, the eq(null) placeholder, can be set to gradeId without racing.
        synchronized (this) {
            if (grade_GradeLocaleListQuery == null) {
                QueryBuilder<GradeLocale> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GradeId.eq(null));
                grade_GradeLocaleListQuery = queryBuilder.build();
            }
        }
        Query<GradeLocale> query = grade_GradeLocaleListQuery.forCurrentThread();
        query.setParameter(0, gradeId);
        return query.list();
    }

}
