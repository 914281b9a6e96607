/*
 * Maps NewsLocale entities to the NEWS_LOCALE table, whose rows hold a title, detail text and url
 * for one NEWS_ID and integer LANG. createTable and dropTable manage the schema, and bindValues
 * writes the six fields to statement positions 1 to 6. readKey and the readEntity methods read
 * them from cursor columns offset + 0 to offset + 5 in the Properties order. A query built once
 * under the DAO lock and copied per thread lists the rows for one NEWS_ID.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.d6.lib.models.NewsLocale;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "NEWS_LOCALE".
*/
public class NewsLocaleDao extends AbstractDao<NewsLocale, Long> {

    public static final String TABLENAME = "NEWS_LOCALE";

    /**
     * Properties of entity NewsLocale.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        public final static Property NewsId = new Property(1, Long.class, "newsId", false, "NEWS_ID");
        public final static Property Lang = new Property(2, Integer.class, "lang", false, "LANG");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Detail = new Property(4, String.class, "detail", false, "DETAIL");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    };

    /**
     * Lazily built on the first lookup, then shared.
     */
    private Query<NewsLocale> news_NewsLocaleListQuery;

    public NewsLocaleDao(DaoConfig config) {
        super(config);
    }
    
    public NewsLocaleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applied to both CREATE statements, so with ifNotExists true, rerunning this on an
        // existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The following unique index allows one row per (NEWS_ID, LANG): a second row for news 2
        // in language 1 fails with a constraint error, though SQLite does not compare rows with
        // NULL in either column.
        db.execSQL("CREATE TABLE " + constraint + "'NEWS_LOCALE' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'NEWS_ID' INTEGER," + // 1: newsId
                "'LANG' INTEGER," + // 2: lang
                "'TITLE' TEXT," + // 3: title
                "'DETAIL' TEXT," + // 4: detail
                "'URL' TEXT);"); // 5: url
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_NEWS_LOCALE_NEWS_ID_LANG ON NEWS_LOCALE" +
                " (NEWS_ID,LANG);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops its index; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEWS_LOCALE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewsLocale entity) {
        // Clearing is required because the statement is reused; a null title, detail or url is
        // then stored as NULL rather than carried over.
        stmt.clearBindings();
 
        Long identifier = entity.getIdentifier();
        // An unbound identifier lets SQLite assign the rowid, which updateKeyAfterInsert copies
        // back.
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        Long newsId = entity.getNewsId();
        if (newsId != null) {
            stmt.bindLong(2, newsId);
        }
 
        Integer lang = entity.getLang();
        if (lang != null) {
            // The Integer lang is stored through bindLong and read back with getInt.
            stmt.bindLong(3, lang);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(5, detail);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsLocale readEntity(Cursor cursor, int offset) {
        // The column index is offset plus ordinal, so with offset 6 the url is read from column
        // 11; NULL columns give null fields.
        NewsLocale entity = new NewsLocale( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // newsId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lang
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // detail
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsLocale entity, int offset) {
        // Overwrites all six fields, writing null for NULL columns.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLang(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsLocale entity, long rowId) {
        // The SQLite rowid becomes both the identifier and the returned key.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsLocale entity) {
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
    
    /** Internal query to resolve the "newsLocaleList" to-many relationship of News. */
    public List<NewsLocale> _queryNews_NewsLocaleList(Long newsId) {
        // Only the one-time build is locked; later calls just read the cached query.
        synchronized (this) {
            if (news_NewsLocaleListQuery == null) {
                QueryBuilder<NewsLocale> queryBuilder = queryBuilder();
                // eq(null) declares the placeholder that parameter 0 fills on each call.
                queryBuilder.where(Properties.NewsId.eq(null));
                news_NewsLocaleListQuery = queryBuilder.build();
            }
        }
        // A thread-local instance keeps concurrent callers' news ids apart.
        Query<NewsLocale> query = news_NewsLocaleListQuery.forCurrentThread();
        query.setParameter(0, newsId);
        // Returns every locale row for the given news id, at most one per non-null language, or an
        // empty list.
        return query.list();
    }

}
