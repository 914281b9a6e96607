package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "LANG".
 */
public class Lang implements Serializable {

    private Long identifier;
    private String locale;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Lang() {
    }

    public Lang(Long identifier) {
        this.identifier = identifier;
    }

    public Lang(Long identifier, String locale) {
        this.identifier = identifier;
        this.locale = locale;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
