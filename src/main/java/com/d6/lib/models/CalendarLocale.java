/*
 * Holds one row of calendar text in a single language: title, details, location and url, tied to a
 * calendar by calendarId and to a language by lang. Every field is a boxed or reference type with
 * plain getters and setters and no checks, so any value, including null, is stored as given.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "CALENDAR_LOCALE".
 */
public class CalendarLocale implements Serializable {

    private Long identifier;
    private Long calendarId;
    /**
     * Integer rather than int, so a row can lack a language; unboxing a null here into an int
     * would throw NullPointerException.
     */
    private Integer lang;
    private String title;
    private String details;
    private String location;
    private String url;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public CalendarLocale() {
    }

    /**
     * Sets only the key; every other field stays null until its setter runs.
     */
    public CalendarLocale(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Stores the arguments in the order given, with no copying or validation.
     */
    public CalendarLocale(Long identifier, Long calendarId, Integer lang, String title, String details, String location, String url) {
        this.identifier = identifier;
        this.calendarId = calendarId;
        this.lang = lang;
        this.title = title;
        this.details = details;
        this.location = location;
        this.url = url;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(Long calendarId) {
        this.calendarId = calendarId;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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
