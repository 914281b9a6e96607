/*
 * Holds one gallery category title in one language as a plain serializable value. The constructors
 * and setters store each value exactly as given, and the getters return it unchanged. Unlike Grade
 * in this package, it keeps no DAO session, so it has no lazy relation lookups and no delete,
 * update or refresh calls of its own.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "GALLERY_CATEGORY_LOCALE".
 */
public class GalleryCategoryLocale implements Serializable {

    private Long identifier;
    private Long galleryCategoryId;
    /**
     * Boxed Integer, so it may be null; nothing here checks it against a set of allowed values.
     */
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public GalleryCategoryLocale() {
    }

    public GalleryCategoryLocale(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Stores each argument as passed, with no checks, so a null argument leaves that field null.
     */
    public GalleryCategoryLocale(Long identifier, Long galleryCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.galleryCategoryId = galleryCategoryId;
        this.lang = lang;
        this.title = title;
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
