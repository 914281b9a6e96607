/*
 * Holds one news item's text in one language, made of a title, a detail body and a URL string,
 * together with its row key, news key and language code. Constructors and setters store values as
 * given, and the getters return them unchanged. It has no DAO session, so nothing here loads or
 * saves related rows.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "NEWS_LOCALE".
 */
public class NewsLocale implements Serializable {

    private Long identifier;
    private Long newsId;
    /**
     * Boxed Integer that may be null; no range is enforced.
     */
    private Integer lang;
    private String title;
    private String detail;
    /**
     * Kept as a plain String; nothing here parses or checks it, so an empty or malformed value is
     * returned exactly as stored.
     */
    private String url;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public NewsLocale() {
    }

    public NewsLocale(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Assigns all six arguments directly in declaration order, with no copying or checks.
     */
    public NewsLocale(Long identifier, Long newsId, Integer lang, String title, String detail, String url) {
        this.identifier = identifier;
        this.newsId = newsId;
        this.lang = lang;
        this.title = title;
        this.detail = detail;
        this.url = url;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getNewsId() {
        return newsId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
