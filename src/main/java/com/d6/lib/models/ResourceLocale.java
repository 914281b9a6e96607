/*
 * Holds one resource's text in one language, made of a title and details, together with a row key,
 * a resource key and a language code. Values are stored by the constructors or setters and
 * returned by the getters with no defaults, copies or checks. It has no DAO session, so loading
 * related rows and saving changes happen outside this class.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "RESOURCE_LOCALE".
 */
public class ResourceLocale implements Serializable {

    private Long identifier;
    private Long resourceId;
    /**
     * Boxed Integer that may be null; no allowed range is checked.
     */
    private Integer lang;
    private String title;
    /**
     * May be null or empty regardless of whether title is set; nothing ties the two fields
     * together.
     */
    private String details;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public ResourceLocale() {
    }

    public ResourceLocale(Long identifier) {
        this.identifier = identifier;
    }

    public ResourceLocale(Long identifier, Long resourceId, Integer lang, String title, String details) {
        this.identifier = identifier;
        this.resourceId = resourceId;
        this.lang = lang;
        this.title = title;
        this.details = details;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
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

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
