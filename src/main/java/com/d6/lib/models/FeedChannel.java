package com.d6.lib.models;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedChannelDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table "FEED_CHANNEL".
 */
public class FeedChannel implements Serializable {

    private Long identifier;
    private Long feedItemId;
    private Long channelId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FeedChannelDao myDao;

    private Channel channel;
    private Long channel__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public FeedChannel() {
    }

    public FeedChannel(Long identifier) {
        this.identifier = identifier;
    }

    public FeedChannel(Long identifier, Long feedItemId, Long channelId) {
        this.identifier = identifier;
        this.feedItemId = feedItemId;
        this.channelId = channelId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFeedChannelDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getFeedItemId() {
        return feedItemId;
    }

    public void setFeedItemId(Long feedItemId) {
        this.feedItemId = feedItemId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channelId;
        if (channel__resolvedKey == null || !channel__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ChannelDao targetDao = daoSession.getChannelDao();
            Channel channelNew = targetDao.load(__key);
            synchronized (this) {
                channel = channelNew;
            	channel__resolvedKey = __key;
            }
        }
        return channel;
    }

    public void setChannel(Channel channel) {
        synchronized (this) {
            this.channel = channel;
            channelId = channel == null ? null : channel.getIdentifier();
            channel__resolvedKey = channelId;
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
