package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.daos.GradeDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Row linking a grade and a feed item, with a lazily resolved to-one Grade. Session and DAO are
 * transient, so a deserialized copy is detached.
 */
public class FeedGrades implements Serializable {

    private Long identifier;
    private Long gradeId;
    private Long feedItemId;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    /** Used for active entity operations. */
    private transient FeedGradesDao myDao;

    private Grade grade;
    private Long grade__resolvedKey;
    private transient DaoSession daoSession;

    // KEEP OBJECTS - put your custom objects here
    // KEEP OBJECTS END

    public FeedGrades() {
    }

    public FeedGrades(Long identifier) {
        this.identifier = identifier;
    }

    public FeedGrades(Long identifier, Long gradeId, Long feedItemId) {
        this.identifier = identifier;
        this.gradeId = gradeId;
        this.feedItemId = feedItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getFeedGradesDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getFeedItemId() {
        return feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    /** To-one relationship, resolved on first access. */
    public Grade getGrade() {
        // The Grade is loaded using gradeId as its key. It reloads whenever that key differs
        // from the last resolved one; a null key never counts as resolved, so each call goes back
        // to the DAO.
        Long __key = this.gradeId;
        if (grade__resolvedKey == null || !grade__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GradeDao targetDao = daoSession.getGradeDao();
            Grade gradeNew = targetDao.load(__key);
            synchronized (this) {
                grade = gradeNew;
            	grade__resolvedKey = __key;
            }
        }
        return grade;
    }

    public void setGrade(Grade grade) {
        // Writes the grade's identifier into gradeId, the field getGrade reads, and marks it
        // resolved, so the next getGrade returns this object without a load. Null clears both the
        // key and the resolved key.
        synchronized (this) {
            this.grade = grade;
            gradeId = grade == null ? null : grade.getIdentifier();
            grade__resolvedKey = gradeId;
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
