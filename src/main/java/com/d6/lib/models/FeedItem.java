package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.UserFeedDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Feed entry with a lazily loaded UserFeed and lazily loaded lists of grades and channels. Natural
 * order is by date.
 */
public class FeedItem implements Serializable,Comparable<FeedItem> {

    /**
     * Codes from 0 to 7, contiguous.
     */
    public static final int FEED_TYPE_ALERT = 0;
    public static final int FEED_TYPE_CALENDAR = 1;
    public static final int FEED_TYPE_CONTACT = 2;
    public static final int FEED_TYPE_GALLERY = 3;
    public static final int FEED_TYPE_HOMEWORK = 4;
    public static final int FEED_TYPE_NEWS = 5;
    public static final int FEED_TYPE_RESOURCE = 6;
    public static final int FEED_TYPE_ADVERT = 7;
    private Long identifier;
    private Long userFeedId;
    private Integer itemType;
    private Long date;
    private Long serial;
    private Boolean read;
    private Boolean hasGrades;
    private Boolean hasChannels;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    /** Used for active entity operations. */
    private transient FeedItemDao myDao;


    private List<FeedGrades> feedGradesList;
    private List<FeedChannel> feedChannelList;
    private UserFeed userFeed;
    /**
     * Holds the userFeedId the cached userFeed was loaded for. A mismatch with the current key
     * forces a reload.
     */
    private Long userFeed__resolvedKey;
    private transient DaoSession daoSession;

    // KEEP OBJECTS - put your custom objects here
    // KEEP OBJECTS END

    public FeedItem() {
    }

    public FeedItem(Long identifier) {
        this.identifier = identifier;
    }

    public FeedItem(Long identifier, Long userFeedId, Integer itemType, Long date, Long serial, Boolean read, Boolean hasGrades, Boolean hasChannels) {
        this.identifier = identifier;
        this.userFeedId = userFeedId;
        this.itemType = itemType;
        this.date = date;
        this.serial = serial;
        this.read = read;
        this.hasGrades = hasGrades;
        this.hasChannels = hasChannels;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getFeedItemDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getUserFeedId() {
        return userFeedId;
    }

    public void setUserFeedId(Long userFeedId) {
        this.userFeedId = userFeedId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getHasGrades() {
        return hasGrades;
    }

    public void setHasGrades(Boolean hasGrades) {
        this.hasGrades = hasGrades;
    }

    public Boolean getHasChannels() {
        return hasChannels;
    }

    public void setHasChannels(Boolean hasChannels) {
        this.hasChannels = hasChannels;
    }

    /** To-one relationship, resolved on first access. */
    public UserFeed getUserFeed() {
        Long __key = this.userFeedId;
        // Reloads whenever userFeedId has changed since the last resolve. A null key never counts
        // as resolved, so every call goes back to the DAO.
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
        // Keeps userFeedId and the resolved key equal, so the next getUserFeed returns this object
        // without a load. Null clears both.
        synchronized (this) {
            this.userFeed = userFeed;
            userFeedId = userFeed == null ? null : userFeed.getIdentifier();
            userFeed__resolvedKey = userFeedId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedChannel> getFeedChannelList() {
        if (feedChannelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; only the first
            // stored result is kept. Keyed by identifier.
            List<FeedChannel> feedChannelListNew = daoSession.getFeedChannelDao()._queryFeedItem_FeedChannelList(identifier);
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FeedGrades> getFeedGradesList() {
        if (feedGradesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy pattern as the channel list: the first stored result wins, and
            // resetFeedGradesList forces a new query.
            List<FeedGrades> feedGradesListNew = daoSession.getFeedGradesDao()._queryFeedItem_FeedGradesList(identifier);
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

    /**
     * Ascending by date, so the smaller date sorts first. A null date on either side throws
     * NullPointerException when unboxed.
     */
    @Override
    public int compareTo(FeedItem it) {

        if (this.date > it.getDate())
            return 1;
        else if (this.date == it.getDate())
            return 0;
        else if(this.date < it.getDate())
            return -1;

        return 0;
    }

}
