package com.d6.lib.models;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.ResourceCategoryDao;
import com.d6.lib.daos.ResourceCategoryLocaleDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "RESOURCE_CATEGORY".
 */
public class ResourceCategory implements Serializable {

    private Long identifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ResourceCategoryDao myDao;

    private List<ResourceCategoryLocale> resourceCategoryLocaleList;

    // KEEP FIELDS - put your custom fields here
    private List<Resource> resources;
    // KEEP FIELDS END

    public ResourceCategory() {
    }

    public ResourceCategory(Long identifier) {
        this.identifier = identifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getResourceCategoryDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ResourceCategoryLocale> getResourceCategoryLocaleList() {
        if (resourceCategoryLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ResourceCategoryLocaleDao targetDao = daoSession.getResourceCategoryLocaleDao();
            List<ResourceCategoryLocale> resourceCategoryLocaleListNew = targetDao._queryResourceCategory_ResourceCategoryLocaleList(identifier);
            synchronized (this) {
                if(resourceCategoryLocaleList == null) {
                    resourceCategoryLocaleList = resourceCategoryLocaleListNew;
                }
            }
        }
        return resourceCategoryLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResourceCategoryLocaleList() {
        resourceCategoryLocaleList = null;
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
    public void clearResources() {
        this.resources = null;
    }

    public void addResource(Resource r) {
        if (this.resources == null) {
            this.resources = new ArrayList<>();
        }
        this.resources.add(r);
    }

    public List<Resource> getResources() {
        return resources;
    }
    // KEEP METHODS END

}
