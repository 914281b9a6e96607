package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "GRADE_LOCALE".
 */
public class GradeLocale implements Serializable {

    private Long identifier;
    private Long gradeId;
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public GradeLocale() {
    }

    public GradeLocale(Long identifier) {
        this.identifier = identifier;
    }

    public GradeLocale(Long identifier, Long gradeId, Integer lang, String title) {
        this.identifier = identifier;
        this.gradeId = gradeId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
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
