package com.d6.lib.models;

import java.io.Serializable;

/**
 * Entity mapped to table "CHANNEL_LOCALE".
 */
public class ChannelLocale implements Serializable {

    private Long identifier;
    private Long channelId;
    private Integer lang;
    private String title;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public ChannelLocale() {
    }

    public ChannelLocale(Long identifier) {
        this.identifier = identifier;
    }

    public ChannelLocale(Long identifier, Long channelId, Integer lang, String title) {
        this.identifier = identifier;
        this.channelId = channelId;
        this.lang = lang;
        this.title = title;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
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
