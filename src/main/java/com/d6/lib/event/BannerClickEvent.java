/*
 * Wraps the tapped banner in an event whose final field fixes it at construction; getBanner
 * returns it unchanged.
 */
package com.d6.lib.event;

import com.d6.lib.ads.AdConfigCache;

/**
 * A regular banner was tapped.
 */
public class BannerClickEvent {

    private final AdConfigCache.Banner banner;

    public BannerClickEvent(AdConfigCache.Banner banner) {
        this.banner = banner;
    }

    public AdConfigCache.Banner getBanner() {
        return banner;
    }
}
