package com.d6.lib.models;

import com.d6.lib.daos.ChildDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "CHILD".
 */
public class Child implements Serializable {

    private Long identifier;
    private String name;
    private String surname;
    private Long grade;
    private Long userFeedID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChildDao myDao;

    private UserFeed userFeed;
    private Long userFeed__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Child() {
    }

    public Child(Long identifier) {
        this.identifier = identifier;
    }

    public Child(Long identifier, String name, String surname, Long grade, Long userFeedID) {
        this.identifier = identifier;
        this.name = name;
        this.surname = surname;
        this.grade = grade;
        this.userFeedID = userFeedID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getChildDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public Long getGrade() {
        return grade;
    }

    public void setGrade(Long grade) {
        this.grade = grade;
    }

    public Long getUserFeedID() {
        return userFeedID;
    }

    public void setUserFeedID(Long userFeedID) {
        this.userFeedID = userFeedID;
    }

    /** To-one relationship, resolved on first access. */
    public UserFeed getUserFeed() {
        Long __key = this.userFeedID;
        if (userFeed__resolvedKey == null || !userFeed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserFeedDao targetDao = daoSession.getUserFeedDao();
            UserFeed userFeedNew = targetDao.load(__key);
            synchronized (this) {
                userFeed = userFeedNew;
            	userFeed__resolvedKey = __key;
            }
        }
        return userFeed;
    }

    public void setUserFeed(UserFeed userFeed) {
        synchronized (this) {
            this.userFeed = userFeed;
            userFeedID = userFeed == null ? null : userFeed.getIdentifier();
            userFeed__resolvedKey = userFeedID;
        }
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
    // KEEP METHODS END

}
