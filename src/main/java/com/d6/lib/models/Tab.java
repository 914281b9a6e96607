/*
 * Holds one record of a fragment name, its unread count and the id of its feed. It is plain
 * serializable state with a getter and setter for each field and no checks of its own.
 */
package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "TAB".
 */
public class Tab implements Serializable {

    private Long identifier;
    private String fragmentName;
    /**
     * A boxed Integer, so it is null rather than zero until set, and unboxing it without a check
     * would throw.
     */
    private Integer unreadCount;
    private Long feedId;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Tab() {
    }

    public Tab(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Stores the values as given; a null or negative count is not rejected here.
     */
    public Tab(Long identifier, String fragmentName, Integer unreadCount, Long feedId) {
        this.identifier = identifier;
        this.fragmentName = fragmentName;
        this.unreadCount = unreadCount;
        this.feedId = feedId;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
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
