/*
 * Checks that AdConfigCache turns a banner JSON into banners. Each banner's URL joins
 * config.urls.dl with its file name, and its log URL and size come from config. A later parse
 * replaces the regular pool, and the second test shows a banners value that is an object rather
 * than an array empties that pool while the sponsored pool filled by parseSponsored stays.
 */
package com.d6.lib.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigCacheTest {

    /**
     * Config fragment spliced into each JSON body. It gives the download base, the log URL and the
     * 320 by 50 size.
     */
    private static final String CONFIG =
            "\"config\":{\"urls\":{\"dl\":\"https://fp.feedhost.example/b\",\"log\":\"https://fp.feedhost.example/log.php\"},"
                    + "\"size\":{\"w\":320,\"h\":50}}";

    @Test
    public void bannerListFillsThePoolWithUrlsSizeAndClickability() throws Exception {
        AdConfigCache cache = AdConfigCache.getInstance();
        cache.parse(new JSONObject("{" + CONFIG + ",\"banners\":["
                + "{\"bcId\":7,\"bId\":70,\"cId\":3,\"c\":0,\"f\":\"a.png\"}]}"));

        AdConfigCache.Banner banner = cache.getRandomBanner();
        assertEquals("https://fp.feedhost.example/b/a.png", banner.getAdUrl());
        assertEquals("https://fp.feedhost.example/log.php", banner.getAdLogUrl());
        assertEquals(320, banner.getWidth());
        assertEquals(50, banner.getHeight());
        assertEquals(Integer.valueOf(70), banner.getBannerId());
        // A c value of 0 gives a banner that is not clickable, and the value 1 below gives a
        // clickable one.
        assertFalse(banner.getClickable());

        cache.parse(new JSONObject("{" + CONFIG + ",\"banners\":["
                + "{\"bcId\":8,\"bId\":80,\"cId\":3,\"c\":1,\"f\":\"b.gif\"}]}"));
        assertTrue(cache.getRandomBanner().getClickable());
        // Only banner 80 is left after the second parse, so the first pool was replaced and not
        // added to.
        assertEquals(Integer.valueOf(80), cache.getRandomBanner().getBannerId());
    }

    @Test
    public void aListWithoutBannersEmptiesTheRegularPoolOnly() throws Exception {
        AdConfigCache cache = AdConfigCache.getInstance();
        cache.parseSponsored(new JSONObject("{" + CONFIG + ",\"banners\":["
                + "{\"bcId\":9,\"bId\":90,\"cId\":4,\"c\":1,\"f\":\"s.png\"}]}"));
        // Clears the regular pool while leaving the sponsored banner 90 in place.
        cache.parse(new JSONObject("{" + CONFIG + ",\"banners\":{}}"));

        assertNull(cache.getRandomBanner());
        assertEquals(Integer.valueOf(90), cache.getRandomSponsoredBanner().getBannerId());
    }
}
