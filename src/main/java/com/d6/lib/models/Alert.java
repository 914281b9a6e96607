package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.AlertDao;
import com.d6.lib.daos.AlertLocaleDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "ALERT".
 */
public class Alert implements DefaultListViewInterface, Serializable {

    private Long identifier;
    private java.util.Date date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AlertDao myDao;

    private List<AlertLocale> alertLocaleList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Alert() {
    }

    public Alert(Long identifier) {
        this.identifier = identifier;
    }

    public Alert(Long identifier, java.util.Date date) {
        this.identifier = identifier;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAlertDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AlertLocale> getAlertLocaleList() {
        if (alertLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AlertLocaleDao targetDao = daoSession.getAlertLocaleDao();
            List<AlertLocale> alertLocaleListNew = targetDao._queryAlert_AlertLocaleList(identifier);
            synchronized (this) {
                if(alertLocaleList == null) {
                    alertLocaleList = alertLocaleListNew;
                }
            }
        }
        return alertLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAlertLocaleList() {
        alertLocaleList = null;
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
        for (AlertLocale l : getAlertLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        return getAlertLocaleList().get(0).getTitle();
    }

    @Override
    public int getDefaultImage() {
        return R.drawable.alert_default_image;
    }

    @Override
    public String getDefaultBody(int lang) {
        return getDefaultTitle(lang);
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        return app.getString(R.string.gcm_heading_alert);
    }
    // KEEP METHODS END

}
