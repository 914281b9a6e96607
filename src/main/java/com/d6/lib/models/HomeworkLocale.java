/*
 * Holds a homework item's text in one language as two strings, a title and details, next to a row
 * key, a homework key and a language code. Constructors and setters store values as given, and the
 * getters return them with no change or default. With no DAO session of its own, loading related
 * rows and writing changes are left to the caller.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "HOMEWORK_LOCALE".
 */
public class HomeworkLocale implements Serializable {

    private Long identifier;
    private Long homeworkId;
    /**
     * Boxed, so it may be null; this class never compares it with anything.
     */
    private Integer lang;
    private String title;
    private String details;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public HomeworkLocale() {
    }

    public HomeworkLocale(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Stores each argument as given; title and details may each be null or empty independently.
     */
    public HomeworkLocale(Long identifier, Long homeworkId, Integer lang, String title, String details) {
        this.identifier = identifier;
        this.homeworkId = homeworkId;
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

    public Long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(Long homeworkId) {
        this.homeworkId = homeworkId;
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
