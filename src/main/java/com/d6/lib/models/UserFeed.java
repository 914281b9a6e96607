package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity whose relations load lazily through the DaoSession it is attached to. While detached,
 * relation getters and delete/update/refresh throw DaoException.
 */
public class UserFeed implements Serializable {

    public static final String IDENTIFIER = "identifier";
    public static final String UUID = "uuid";
    public static final String USERID = "userID";
    public static final String TOKEN = "token";
    private Long identifier;
    private String uuid;
    private Long userId;
    private Long serial;
    private Boolean synced;
    private Boolean active;
    /**
     * Identifier that the cached feed was loaded for. getFeed reloads whenever this differs from
     * the current identifier.
     */
    private Long feed__resolvedKey;
    private List<FeedItem> feedItemList;
    private List<Channel> channelList;
    private List<Grade> gradeList;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    /**
     * Used for active entity operations.
     */
    private transient UserFeedDao myDao;

    // KEEP FIELDS - put your custom fields here
    private Feed feed;
    // KEEP FIELDS END

    public UserFeed() {
    }

    public UserFeed(Long identifier) {
        this.identifier = identifier;
    }

    public UserFeed(Long identifier, String uuid, Long userId, Long serial, Boolean synced, Boolean active) {
        this.identifier = identifier;
        this.uuid = uuid;
        this.userId = userId;
        this.serial = serial;
        this.synced = synced;
        this.active = active;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, so the entity counts as detached for delete, update
        // and refresh.
        myDao = daoSession != null ? daoSession.getUserFeedDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Feed getFeed() {
        // The feed is keyed by this entity's own identifier, so changing the identifier
        // invalidates the cached feed on the next call.
        Long __key = this.identifier;
        // A null identifier leaves the resolved key null, so every call with a null identifier
        // goes back to the DAO.
        if (feed__resolvedKey == null || !feed__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Feed feedNew = daoSession.getFeedDao().load(__key);
            // The load runs outside the lock. The lock only makes sure feed and its key are stored
            // together.
            synchronized (this) {
                feed = feedNew;
                feed__resolvedKey = __key;
            }
        }
        return feed;
    }

    public void setFeed(Feed feed) {
        synchronized (this) {
            this.feed = feed;
            // Setting a feed rewrites this entity's identifier to the feed's identifier. Passing
            // null clears the identifier too.
            identifier = feed == null ? null : feed.getIdentifier();
            feed__resolvedKey = identifier;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<FeedItem> getFeedItemList() {
        // The list stays cached until resetFeedItemList, even if the identifier changes later.
        if (feedItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<FeedItem> feedItemListNew = daoSession.getFeedItemDao()._queryUserFeed_FeedItemList(identifier);
            synchronized (this) {
                // Two first calls can both run the query. Only the first result is kept, so every
                // caller sees the same list instance.
                if (feedItemList == null) {
                    feedItemList = feedItemListNew;
                }
            }
        }
        return feedItemList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetFeedItemList() {
        feedItemList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Channel> getChannelList() {
        if (channelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Channel> channelListNew = daoSession.getChannelDao()._queryUserFeed_ChannelList(identifier);
            synchronized (this) {
                if (channelList == null) {
                    channelList = channelListNew;
                }
            }
        }
        return channelList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetChannelList() {
        channelList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Grade> getGradeList() {
        if (gradeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Grade> gradeListNew = daoSession.getGradeDao()._queryUserFeed_GradeList(identifier);
            synchronized (this) {
                if (gradeList == null) {
                    gradeList = gradeListNew;
                }
            }
        }
        return gradeList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGradeList() {
        gradeList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is only set through __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    // KEEP METHODS - put your custom methods here

    @Override
    public String toString() {
        // Loads the feed, so this needs an attached session and a Feed stored under this
        // identifier.
        return getFeed().getTitle();
    }
    // KEEP METHODS END

}
