/*
 * Homework is a greenDAO-style entity for one homework item: a category id, a date and a url, with
 * its localized texts and feed grades loaded lazily through the attached DaoSession.
 * __setDaoSession must run before any relation getter or before delete, update or refresh, because
 * each of them throws DaoException while the session or DAO is null. The KEEP METHODS part serves
 * DefaultListViewInterface. It picks title and body from the HomeworkLocale rows by language,
 * falling back to the first row, and takes the list name from the application's strings.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Homework implements DefaultListViewInterface, Serializable {

    public static final String ID = "identifier";
    public static final String CATEGORY = "category";
    public static final String DATE = "date";
    public static final String URL = "url";

    public static final String GRADES = "grades";

    private Long identifier;
    /**
     * Category key is kept as a plain value; nothing in this class resolves it to a
     * HomeworkCategory object.
     */
    private Long homeworkCategoryId;
    private java.util.Date date;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient HomeworkDao myDao;

    private List<HomeworkLocale> homeworkLocaleList;
    private List<FeedGrades> feedGradesList;

    public Homework() {
    }

    public Homework(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Fills every persisted column but leaves the session unset, so relation getters throw until
     * __setDaoSession is called.
     */
    public Homework(Long identifier, Long homeworkCategoryId, java.util.Date date, String url) {
        this.identifier = identifier;
        this.homeworkCategoryId = homeworkCategoryId;
        this.date = date;
        this.url = url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both references are transient, so a deserialized Homework has neither and needs this
        // call again before lazy loads or DAO operations.
        this.daoSession = daoSession;
        this.myDao = daoSession!=null ? daoSession.getHomeworkDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getHomeworkCategoryId() {
        return homeworkCategoryId;
    }

    public void setHomeworkCategoryId(Long homeworkCategoryId) {
        this.homeworkCategoryId = homeworkCategoryId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<HomeworkLocale> getHomeworkLocaleList() {
        if (homeworkLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query on first access. The
            // null check inside the block keeps only the first result, so every later caller sees
            // the same list object. Later database changes stay unseen until
            // resetHomeworkLocaleList clears the cache.
            List<HomeworkLocale> homeworkLocaleListNew = daoSession.getHomeworkLocaleDao()._queryHomework_HomeworkLocaleList(identifier);
            synchronized (this) {
                if(homeworkLocaleList == null) {
                    homeworkLocaleList = homeworkLocaleListNew;
                }
            }
        }
        return homeworkLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHomeworkLocaleList() {
        homeworkLocaleList = null;
    }

    public List<FeedGrades> getFeedGradesList() {
        if (feedGradesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same once-only caching as the locale list, keyed on this entity's identifier;
            // resetFeedGradesList forces a fresh query.
            List<FeedGrades> feedGradesListNew = daoSession.getFeedGradesDao()._queryHomework_FeedGradesList(identifier);
            synchronized (this) {
                if(feedGradesList == null) {
                    feedGradesList = feedGradesListNew;
                }
            }
        }
        return feedGradesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFeedGradesList() {
        feedGradesList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public String getDefaultTitle(int lang) {
        // Linear scan for the locale whose lang equals the requested code. Example: with rows for
        // lang 1 and 2, a request for 3 falls through to the first row's title. With no rows at
        // all, get(0) throws IndexOutOfBoundsException.
        for (HomeworkLocale l : getHomeworkLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        return getHomeworkLocaleList().get(0).getTitle();
    }

    @Override
    public int getDefaultImage() {
        return R.drawable.homework_default_image;
    }

    @Override
    public String getDefaultBody(int lang) {
        // Same language lookup as getDefaultTitle, returning the details text instead.
        for (HomeworkLocale l : getHomeworkLocaleList()) {
            if (l.getLang() == lang) {
                return l.getDetails();
            }
        }
        return getHomeworkLocaleList().get(0).getDetails();
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        // An app string under the key tab.homework takes precedence over the bundled
        // R.string.homework resource.
        if (app != null && app.hasString("tab.homework")) {
            return app.getString("tab.homework");
        }
        return app.getString(R.string.homework);
    }
    // KEEP METHODS END

}
