/*
 * Carries the tapped AdConfigCache.Banner in a final field, set once by the constructor and read
 * through getBanner.
 */
package com.d6.lib.event;

import com.d6.lib.ads.AdConfigCache;

/**
 * A sponsored banner was tapped.
 */
public class SponsoredBannerClickEvent {

    private final AdConfigCache.Banner banner;

    public SponsoredBannerClickEvent(AdConfigCache.Banner banner) {
        this.banner = banner;
    }

    public AdConfigCache.Banner getBanner() {
        return banner;
    }
}
