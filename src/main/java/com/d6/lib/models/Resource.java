/*
 * Resource is a greenDAO-style entity for one resource item with a category id, date and url. Its
 * ResourceLocale rows are loaded once through the attached DaoSession and cached until
 * resetResourceLocaleList. The relation getter and delete, update and refresh throw DaoException
 * unless __setDaoSession has supplied a session first. The KEEP METHODS part implements
 * DefaultListViewInterface, choosing title and body from the locale matching a language code and
 * falling back to the first row. Unlike in Homework and News, both fallbacks check for an empty
 * list first.
 */
package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceDao;
import com.d6.lib.views.DefaultListViewInterface;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

public class Resource implements DefaultListViewInterface, Serializable {

    public static final String ID = "identifier";
    public static final String CATEGORY = "category";
    public static final String URL = "url";
    public static final String DATE = "date";
    public static final String CHANNEL = "channels";

    private Long identifier;
    /**
     * Category key is stored as a plain value, with no resolving getter in this class.
     */
    private Long resourceCategoryId;
    private java.util.Date date;
    private String url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ResourceDao myDao;

    private List<ResourceLocale> resourceLocaleList;

    public Resource() {
    }

    public Resource(Long identifier) {
        this.identifier = identifier;
    }

    public Resource(Long identifier, Long resourceCategoryId, java.util.Date date, String url) {
        this.identifier = identifier;
        this.resourceCategoryId = resourceCategoryId;
        this.date = date;
        this.url = url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // These are transient references, so after deserialization both are null until this is
        // called again.
        this.daoSession = daoSession;
        this.myDao = daoSession!=null ? daoSession.getResourceDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getResourceCategoryId() {
        return resourceCategoryId;
    }

    public void setResourceCategoryId(Long resourceCategoryId) {
        this.resourceCategoryId = resourceCategoryId;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ResourceLocale> getResourceLocaleList() {
        if (resourceLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loaded outside the lock; the inner null check keeps whichever list was stored first,
            // so concurrent first callers end up sharing one list.
            List<ResourceLocale> resourceLocaleListNew = daoSession.getResourceLocaleDao()._queryResource_ResourceLocaleList(identifier);
            synchronized (this) {
                if(resourceLocaleList == null) {
                    resourceLocaleList = resourceLocaleListNew;
                }
            }
        }
        return resourceLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResourceLocaleList() {
        resourceLocaleList = null;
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
        // Example: with locales for lang 1 and 2, a request for 2 returns the second row's title,
        // while a request for 3 falls back to the first row.
        for (ResourceLocale l : getResourceLocaleList()) {
            if (l.getLang() == lang) {
                return l.getTitle();
            }
        }
        // With no locale rows, the method returns the literal below instead of indexing into an
        // empty list.
        List<ResourceLocale> locales = getResourceLocaleList();
        if (locales.size() == 0) {
            return "WTF";
        } else {
            return locales.get(0).getTitle();
        }
    }

    @Override
    public int getDefaultImage() {
        return R.drawable.resoource_default_image;
    }

    @Override
    public String getDefaultBody(int lang) {
        // Same lookup as getDefaultTitle. With no locale rows there are no details.
        for (ResourceLocale l : getResourceLocaleList()) {
            if (l.getLang() == lang) {
                return l.getDetails();
            }
        }
        // Returns null rather than throwing when the list is empty. Once loaded, each
        // getResourceLocaleList call here returns the cached list, so no extra query runs.
        return getResourceLocaleList().isEmpty() ? null : getResourceLocaleList().get(0).getDetails();
    }

    @Override
    public String getDefaultName(D6CommunicatorApplication app) {
        // The application string tab.resources, when present, wins over the bundled
        // R.string.resources.
        if (app != null && app.hasString("tab.resources")) {
            return app.getString("tab.resources");
        }
        return app.getString(R.string.resources);
    }
    // KEEP METHODS END

}
