/*
 * Holds one record of a key, its value, a language and the id of a feed. It is plain serializable
 * state with a getter and setter for each field and no checks of its own, so any field, the
 * identifier included, may stay null.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "STRINGS".
 */
public class Strings implements Serializable {

    /**
     * A boxed Long, so a record made with the no-argument constructor has no identifier until one
     * is set.
     */
    private Long identifier;
    private String key;
    private String value;
    private String language;
    private Long feedId;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Strings() {
    }

    public Strings(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Copies all five values as given, without checking or trimming any of them.
     */
    public Strings(Long identifier, String key, String value, String language, Long feedId) {
        this.identifier = identifier;
        this.key = key;
        this.value = value;
        this.language = language;
        this.feedId = feedId;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
