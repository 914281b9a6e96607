package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Media item with per-language GalleryLocale rows. Session and DAO are transient; a loaded locale
 * list is serialized along with the entity.
 */
public class Gallery implements Serializable{
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_SOUND = 3;
    public static final String ID ="identifier";
    public static final String IMAGEURL ="imageURL";

    public static final String CATEGORY="category";
    public static final String SMALLIMAGEURL = "100x100";
    public static final String MEDUIMIMAGEURL = "400x300";
    public static final String LANG = "lang";
    private Long identifier;
    private Long galleryCategoryId;
    private String smallImageUrl;
    private String meduimImageUrl;
    private String largeImageUrl;
    private String videoUrl;
    private Integer galleryType;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    /** Used for active entity operations. */
    private transient GalleryDao myDao;


    private List<GalleryLocale> galleryLocaleList;
    private transient DaoSession daoSession;

    // KEEP OBJECTS - put your custom objects here
    // KEEP OBJECTS END

    public Gallery() {
    }

    public Gallery(Long identifier) {
        this.identifier = identifier;
    }

    public Gallery(Long identifier, Long galleryCategoryId, String smallImageUrl, String meduimImageUrl, String largeImageUrl, String videoUrl, Integer galleryType) {
        this.identifier = identifier;
        this.galleryCategoryId = galleryCategoryId;
        this.smallImageUrl = smallImageUrl;
        this.meduimImageUrl = meduimImageUrl;
        this.largeImageUrl = largeImageUrl;
        this.videoUrl = videoUrl;
        this.galleryType = galleryType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getGalleryDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGalleryCategoryId() {
        return galleryCategoryId;
    }

    public void setGalleryCategoryId(Long galleryCategoryId) {
        this.galleryCategoryId = galleryCategoryId;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getMeduimImageUrl() {
        return meduimImageUrl;
    }

    public void setMeduimImageUrl(String meduimImageUrl) {
        this.meduimImageUrl = meduimImageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getGalleryType() {
        return galleryType;
    }

    public void setGalleryType(Integer galleryType) {
        this.galleryType = galleryType;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GalleryLocale> getGalleryLocaleList() {
        if (galleryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; only the first
            // stored result is kept. Keyed by identifier.
            List<GalleryLocale> galleryLocaleListNew = daoSession.getGalleryLocaleDao()._queryGallery_GalleryLocaleList(identifier);
            synchronized (this) {
                if(galleryLocaleList == null) {
                    galleryLocaleList = galleryLocaleListNew;
                }
            }
        }
        return galleryLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryLocaleList() {
        galleryLocaleList = null;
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
    public String getDefaultTitle(int lang) {

        // Unlike the Calendar lookups, an empty list yields an empty string here, so the get(0)
        // fallback below always has an element. A detached entity with no loaded list still throws
        // DaoException.
        if (getGalleryLocaleList().isEmpty())
            return "";

        // The first locale with a matching lang wins, in the order the query returned them.
        for (GalleryLocale galleryLocale : getGalleryLocaleList()) {

            if (galleryLocale.getLang() == lang) {
                return galleryLocale.getTitle();
            }
        }
        // there is no match for the requested language code so we just take the first one available
        return getGalleryLocaleList().get(0).getTitle();
    }

    // KEEP METHODS END

}
