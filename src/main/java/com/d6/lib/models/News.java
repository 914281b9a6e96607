/*
 * News is a greenDAO-style entity for one news item: a date, a to-one link to a FeedItem through
 * rel, a rel_module string, and lazily loaded NewsLocale rows. The DaoSession set by
 * __setDaoSession backs the cached to-one lookup, the cached locale list, and delete, update and
 * refresh, all of which throw DaoException while it is missing. The KEEP METHODS part implements
 * DefaultListViewInterface by choosing url, title and body from the locale row matching a language
 * code, or else from the first row.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.NewsDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class News implements DefaultListViewInterface, Serializable {

    public static final String ID = "identifier";
    public static final String DATE = "date";
    public static final String CHANNEL = "channels";


    private Long identifier;
    /**
     * Foreign key of the FeedItem returned by getFeedItem; changing it through setRel makes the
     * next getFeedItem reload.
     */
    private Long rel;
    private String rel_module;
    private java.util.Date date;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient NewsDao myDao;

    private FeedItem feedItem;
    /**
     * Key that feedItem was loaded or set for; getFeedItem compares it with rel to tell whether
     * the cached item still applies.
     */
    private Long feedItem__resolvedKey;

    private List<NewsLocale> newsLocaleList;

    public News() {
    }

    public News(Long identifier) {
        this.identifier = identifier;
    }

    public News(Long identifier, Long rel, String rel_module, java.util.Date date) {
        this.identifier = identifier;
        this.rel = rel;
        this.rel_module = rel_module;
        this.date = date;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        this.myDao = daoSession!=null ? daoSession.getNewsDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getRel() {
        return rel;
    }

    public void setRel(Long rel) {
        this.rel = rel;
    }

    public String getRel_module() {
        return rel_module;
    }

    public void setRel_module(String rel_module) {
        this.rel_module = rel_module;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    /** To-one relationship, resolved on first access. */
    public FeedItem getFeedItem() {
        // Example: with rel 5, the first call loads FeedItem 5 and records 5. After setRel(7) the
        // keys differ, so the next call loads 7. With rel null the resolved key stays null, so
        // every call goes back to the DAO.
        Long __key = this.rel;
        if (feedItem__resolvedKey == null || !feedItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FeedItem feedItemNew = daoSession.getFeedItemDao().load(__key);
            // Item and key are written together under the lock so another thread never sees a key
            // paired with the wrong item.
            synchronized (this) {
                feedItem = feedItemNew;
            	feedItem__resolvedKey = __key;
            }
        }
        return feedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        synchronized (this) {
            this.feedItem = feedItem;
            // Keeps rel and the cache in step. The given item's identifier becomes the key and is
            // marked resolved, so getFeedItem returns this object without a query; passing null
            // clears both.
            rel = feedItem == null ? null : feedItem.getIdentifier();
            feedItem__resolvedKey = rel;
        }
    }

    public List<NewsLocale> getNewsLocaleList() {
        if (newsLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock and is stored only if no other thread stored a list
            // first; the cached list stays until resetNewsLocaleList.
            List<NewsLocale> newsLocaleListNew = daoSession.getNewsLocaleDao()._queryNews_NewsLocaleList(identifier);
            synchronized (this) {
                if(newsLocaleList == null) {
                    newsLocaleList = newsLocaleListNew;
                }
            }
        }
        return newsLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNewsLocaleList() {
        newsLocaleList = null;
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
    public String getDefaultUrl(int lang) {
        // Returns the url of the first locale whose lang equals the code, or else the url of the
        // first row; an empty locale list makes get(0) throw IndexOutOfBoundsException.
        for (NewsLocale l : getNewsLocaleList()) {
            if (l.getLang() == lang) {
                return l.getUrl();
            }
        }
        return getNewsLocaleList().get(0).getUrl();
    }

    @Override
    public String getDefaultTitle(int lang) {
        for (NewsLocale l : getNewsLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        return getNewsLocaleList().get(0).getTitle();
    }

    @Override
    public int getDefaultImage() {
        return R.drawable.news_default_image;
    }

    @Override
    public String getDefaultBody(int lang) {
        for (NewsLocale l : getNewsLocaleList()) {
            if (l.getLang() == lang) {
                return l.getDetail();
            }
        }
        return getNewsLocaleList().get(0).getDetail();
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        // The application string tab.news, when present, wins over the bundled R.string.news.
        if (app != null && app.hasString("tab.news")) {
            return app.getString("tab.news");
        }
        return app.getString(R.string.news);
    }
    // KEEP METHODS END

}
