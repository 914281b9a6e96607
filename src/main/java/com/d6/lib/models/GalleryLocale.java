package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "GALLERY_LOCALE".
 */
public class GalleryLocale implements Serializable {

    private Long identifier;
    private Long galleryId;
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public GalleryLocale() {
    }

    public GalleryLocale(Long identifier) {
        this.identifier = identifier;
    }

    public GalleryLocale(Long identifier, Long galleryId, Integer lang, String title) {
        this.identifier = identifier;
        this.galleryId = galleryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(Long galleryId) {
        this.galleryId = galleryId;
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
