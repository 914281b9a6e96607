package com.d6.lib.models;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.ChannelLocaleDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedChannelDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table "CHANNEL".
 */
public class Channel implements Serializable {

    private Long identifier;
    private Integer order;
    private Long feedId;
    private Boolean subscribed;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChannelDao myDao;

    private List<ChannelLocale> channelLocaleList;
    private List<FeedChannel> feedChannelList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Channel() {
    }

    public Channel(Long identifier) {
        this.identifier = identifier;
    }

    public Channel(Long identifier, Integer order, Long feedId, Boolean subscribed) {
        this.identifier = identifier;
        this.order = order;
        this.feedId = feedId;
        this.subscribed = subscribed;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getChannelDao() : null;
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
    public List<ChannelLocale> getChannelLocaleList() {
        if (channelLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChannelLocaleDao targetDao = daoSession.getChannelLocaleDao();
            List<ChannelLocale> channelLocaleListNew = targetDao._queryChannel_ChannelLocaleList(identifier);
            synchronized (this) {
                if(channelLocaleList == null) {
                    channelLocaleList = channelLocaleListNew;
                }
            }
        }
        return channelLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetChannelLocaleList() {
        channelLocaleList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedChannel> getFeedChannelList() {
        if (feedChannelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedChannelDao targetDao = daoSession.getFeedChannelDao();
            List<FeedChannel> feedChannelListNew = targetDao._queryChannel_FeedChannelList(identifier);
            synchronized (this) {
                if(feedChannelList == null) {
                    feedChannelList = feedChannelListNew;
                }
            }
        }
        return feedChannelList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFeedChannelList() {
        feedChannelList = null;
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
