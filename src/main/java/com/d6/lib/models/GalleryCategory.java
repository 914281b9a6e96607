package com.d6.lib.models;

import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryCategoryDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity backed by GalleryCategoryDao. The session and DAO fields are transient, so a copy
 * restored from serialization is detached. Its relation getters and delete, update and refresh
 * then throw DaoException until __setDaoSession is called again.
 */
public class GalleryCategory implements Serializable {

    public static final String ID = "identifier";

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GalleryCategoryDao myDao;

    private List<GalleryCategoryLocale> galleryCategoryLocaleList;
    private List<Gallery> galleryList;

    public GalleryCategory() {
    }

    public GalleryCategory(Long identifier) {
        this.identifier = identifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity; myDao always follows the session.
        this.daoSession = daoSession;
        this.myDao = daoSession!=null ? daoSession.getGalleryCategoryDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public List<GalleryCategoryLocale> getGalleryCategoryLocaleList() {
        if (galleryCategoryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. The null re-check inside keeps the first stored
            // list if two threads race, so every caller gets the same instance. The list stays
            // cached until resetGalleryCategoryLocaleList is called.
            List<GalleryCategoryLocale> galleryCategoryLocaleListNew = daoSession.getGalleryCategoryLocaleDao()._queryGalleryCategory_GalleryCategoryLocaleList(identifier);
            synchronized (this) {
                if(galleryCategoryLocaleList == null) {
                    galleryCategoryLocaleList = galleryCategoryLocaleListNew;
                }
            }
        }
        return galleryCategoryLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryCategoryLocaleList() {
        galleryCategoryLocaleList = null;
    }

    public List<Gallery> getGalleryList() {
        if (galleryList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Same lazy caching as the locale list; cleared only by resetGalleryList.
            List<Gallery> galleryListNew = daoSession.getGalleryDao()._queryGalleryCategory_GalleryList(identifier);
            synchronized (this) {
                if(galleryList == null) {
                    galleryList = galleryListNew;
                }
            }
        }
        return galleryList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryList() {
        galleryList = null;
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
    public int getDefaultImage() {
        return R.drawable.multimedia_default_image;
    }

    public String getDefaultName() {
        // Fixed text, the same for every language.
        return "Multimedia";
    }
    // KEEP METHODS END

}
