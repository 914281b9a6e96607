package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "ALERT_LOCALE".
 */
public class AlertLocale implements Serializable {

    private Long identifier;
    private Long alertId;
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public AlertLocale() {
    }

    public AlertLocale(Long identifier) {
        this.identifier = identifier;
    }

    public AlertLocale(Long identifier, Long alertId, Integer lang, String title) {
        this.identifier = identifier;
        this.alertId = alertId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getAlertId() {
        return alertId;
    }

    public void setAlertId(Long alertId) {
        this.alertId = alertId;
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
