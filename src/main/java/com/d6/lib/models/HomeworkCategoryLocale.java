/*
 * Holds one homework category title in one language as a serializable value with four boxed or
 * String fields. Values go in through the constructors or setters and come back from the getters
 * untouched. It has no DAO session, so it cannot load related rows or delete, update or refresh
 * itself the way Grade does.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "HOMEWORK_CATEGORY_LOCALE".
 */
public class HomeworkCategoryLocale implements Serializable {

    private Long identifier;
    private Long homeworkCategoryId;
    /**
     * Integer code that may be null; no validation or lookup of it happens in this class.
     */
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public HomeworkCategoryLocale() {
    }

    public HomeworkCategoryLocale(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Assigns every argument directly; nothing here requires the category id or title to be
     * non-null.
     */
    public HomeworkCategoryLocale(Long identifier, Long homeworkCategoryId, Integer lang, String title) {
        this.identifier = identifier;
        this.homeworkCategoryId = homeworkCategoryId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getHomeworkCategoryId() {
        return homeworkCategoryId;
    }

    public void setHomeworkCategoryId(Long homeworkCategoryId) {
        this.homeworkCategoryId = homeworkCategoryId;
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
