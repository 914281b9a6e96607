/*
 * Holds one resource category title in one language as a serializable value.
 * ResourceCategory.getResourceCategoryLocaleList returns lists of this type, fetched through its
 * DAO using the category's identifier and cached until resetResourceCategoryLocaleList is called.
 * This class has no session of its own, so its setters change only the object in memory.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "RESOURCE_CATEGORY_LOCALE".
 */
public class ResourceCategoryLocale implements Serializable {

    private Long identifier;
    private Long resourceCategoryId;
    /**
     * Boxed Integer, so it may be null; it is not checked here.
     */
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public ResourceCategoryLocale() {
    }

    public ResourceCategoryLocale(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Stores each argument as passed; a null category id is accepted.
     */
    public ResourceCategoryLocale(Long identifier, Long resourceCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.resourceCategoryId = resourceCategoryId;
        this.lang = lang;
        this.title = title;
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

    public Integer getLang() {
        return lang;
    }

    public void setLang(Integer lang) {
        this.lang = lang;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
