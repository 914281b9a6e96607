package com.d6.lib.ads;

/**
 * A banner that was shown, and its pool: "m" for the regular pool, "s" for the sponsored one.
 */
public class BannerImpression {

    private final AdConfigCache.Banner banner;
    private final String bannerType;

    public BannerImpression(AdConfigCache.Banner banner, String bannerType) {
        this.banner = banner;
        this.bannerType = bannerType;
    }

    public AdConfigCache.Banner getBanner() {
        return banner;
    }

    public String getBannerType() {
        return bannerType;
    }
}
