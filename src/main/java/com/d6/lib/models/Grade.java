package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.GradeLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "GRADE".
 */
public class Grade implements Serializable {

    private Long identifier;
    private Integer order;
    private Long feedId;
    private Boolean subscribed;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GradeDao myDao;

    private List<GradeLocale> gradeLocaleList;
    private List<FeedGrades> feedGradesList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Grade() {
    }

    public Grade(Long identifier) {
        this.identifier = identifier;
    }

    public Grade(Long identifier, Integer order, Long feedId, Boolean subscribed) {
        this.identifier = identifier;
        this.order = order;
        this.feedId = feedId;
        this.subscribed = subscribed;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGradeDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GradeLocale> getGradeLocaleList() {
        if (gradeLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GradeLocaleDao targetDao = daoSession.getGradeLocaleDao();
            List<GradeLocale> gradeLocaleListNew = targetDao._queryGrade_GradeLocaleList(identifier);
            synchronized (this) {
                if(gradeLocaleList == null) {
                    gradeLocaleList = gradeLocaleListNew;
                }
            }
        }
        return gradeLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGradeLocaleList() {
        gradeLocaleList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedGrades> getFeedGradesList() {
        if (feedGradesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedGradesDao targetDao = daoSession.getFeedGradesDao();
            List<FeedGrades> feedGradesListNew = targetDao._queryGrade_FeedGradesList(identifier);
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
    // KEEP METHODS END

}
