/*
 * Stores one custom tab row: a key, a url, the feedId of the feed it belongs to and a params
 * string, each kept exactly as passed with no parsing or checks.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "CUSTOM_TAB".
 */
public class CustomTab implements Serializable {

    private Long identifier;
    private String key;
    private String url;
    private Long feedId;
    /**
     * Kept as one raw string; nothing here splits or decodes it, so any format is up to the code
     * that reads it.
     */
    private String params;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public CustomTab() {
    }

    public CustomTab(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Full constructor; feedId may be null since it is a boxed Long.
     */
    public CustomTab(Long identifier, String key, String url, Long feedId, String params) {
        this.identifier = identifier;
        this.key = key;
        this.url = url;
        this.feedId = feedId;
        this.params = params;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    // KEEP METHODS - put your custom methods here
    // KEEP METHODS END

}
