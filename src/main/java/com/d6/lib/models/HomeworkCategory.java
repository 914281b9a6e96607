package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.HomeworkCategoryDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity backed by HomeworkCategoryDao with three lazily loaded to-many relations. Session and DAO
 * are transient, so a deserialized copy throws DaoException from those getters and from delete,
 * update and refresh until __setDaoSession is called.
 */
public class HomeworkCategory implements Serializable {

    public static final String ID = "identifier";

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient HomeworkCategoryDao myDao;

    private List<HomeworkCategoryLocale> homeworkCategoryLocaleList;
    private List<Homework> homeworkList;
    private List<Resource> resourceList;

    // KEEP FIELDS - put your custom fields here
    private List<Homework> homework;
    // KEEP FIELDS END

    public HomeworkCategory() {
    }

    public HomeworkCategory(Long identifier) {
        this.identifier = identifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        this.myDao = daoSession!=null ? daoSession.getHomeworkCategoryDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public List<HomeworkCategoryLocale> getHomeworkCategoryLocaleList() {
        if (homeworkCategoryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried outside the lock. The null re-check keeps the first stored list, so racing
            // callers share one instance. Cached until resetHomeworkCategoryLocaleList.
            List<HomeworkCategoryLocale> homeworkCategoryLocaleListNew = daoSession.getHomeworkCategoryLocaleDao()._queryHomeworkCategory_HomeworkCategoryLocaleList(identifier);
            synchronized (this) {
                if(homeworkCategoryLocaleList == null) {
                    homeworkCategoryLocaleList = homeworkCategoryLocaleListNew;
                }
            }
        }
        return homeworkCategoryLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHomeworkCategoryLocaleList() {
        homeworkCategoryLocaleList = null;
    }

    public List<Homework> getHomeworkList() {
        if (homeworkList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy caching; cleared only by resetHomeworkList, and independent of the
            // homework field.
            List<Homework> homeworkListNew = daoSession.getHomeworkDao()._queryHomeworkCategory_HomeworkList(identifier);
            synchronized (this) {
                if(homeworkList == null) {
                    homeworkList = homeworkListNew;
                }
            }
        }
        return homeworkList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetHomeworkList() {
        homeworkList = null;
    }

    public List<Resource> getResourceList() {
        if (resourceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy caching; cleared only by resetResourceList.
            List<Resource> resourceListNew = daoSession.getResourceDao()._queryHomeworkCategory_ResourceList(identifier);
            synchronized (this) {
                if(resourceList == null) {
                    resourceList = resourceListNew;
                }
            }
        }
        return resourceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResourceList() {
        resourceList = null;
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
    public void clearHomework() {
        // Sets the list to null rather than emptying it, so getHomework returns null until the
        // next addHomework.
        this.homework = null;
    }

    public void addHomework(Homework h) {
        // Created on first add. Repeated adds of the same Homework are kept as duplicates.
        if (this.homework == null) {
            this.homework = new ArrayList<>();
        }
        this.homework.add(h);
    }

    public List<Homework> getHomework() {
        // Returns the live list, or null if nothing was added since creation or the last
        // clearHomework.
        return homework;
    }
    // KEEP METHODS END

}
