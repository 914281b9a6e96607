/*
 * Exercises the app's banner ads under Robolectric, using a Program built fresh for each test that
 * supplies the database, a local server keeping a banner log, and helpers that open MainActivity
 * for registered feeds. Tests first wait for a feed's banner pool to reach the live feed. They
 * then read which banner each ad view shows from its view tags. Finally they compare that with the
 * impression ("i") and click ("c") entries the server logged, checking client, user, banner client
 * and the "pf" field. The @After method stops the program after every test.
 */
package com.d6.lib.activities;

import static com.d6.lib.Program.find;
import static com.d6.lib.Program.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.models.Settings;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    /**
     * Created in start() for each test and stopped in stop(); every helper reads its server, DAO
     * session or app from here.
     */
    private Program program;

    @Before
    public void start() throws Exception {
        program = new Program();
    }

    @After
    public void stop() {
        program.stop();
    }

    /** MainActivity once the selected feed's banner pool has reached the live feed. */
    private static MainActivity withBanners(MainActivity main) {
        // A live-feed row with a non-null tag is taken as the sign that the banner pool has been
        // bound; before that the first row's tag is null, as the first test asserts.
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> liveFeed.getChildCount() > 0 && liveFeed.getChildAt(0).getTag() != null, Program.TIMEOUT);
        return main;
    }

    /** The banner an ad view shows: the GIF's when that is shown, else the image's or the view's own. */
    private static AdConfigCache.Banner shown(View ad) {
        // The GIF view counts only when it is visible and tagged; it must then also have a Fresco
        // controller, so a tagged GIF that was never set up fails here instead of passing.
        View gif = ad.findViewById(R.id.imgAdGif);
        if (gif.getVisibility() == View.VISIBLE && gif.getTag() != null) {
            assertTrue(((SimpleDraweeView) gif).hasController());
            return (AdConfigCache.Banner) gif.getTag();
        }
        NetworkImageView image = ad.findViewById(R.id.imgAd);
        // The image's own tag is preferred and the ad view's tag is the fallback; either way the
        // plain image must be visible.
        AdConfigCache.Banner banner = (AdConfigCache.Banner) (image.getTag() != null ? image.getTag() : ad.getTag());
        assertEquals(View.VISIBLE, image.getVisibility());
        return banner;
    }

    /** The banner rows a list shows, each scrolled into view. */
    private static List<Integer> showBannerRows(ListView list) {
        List<Integer> banners = new ArrayList<>();
        // Rows of view type 7 are treated as banner rows; each is selected and the main looper
        // idled so it is laid out before it is read.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (list.getAdapter().getItemViewType(row) == 7) {
                list.setSelection(row);
                shadowOf(Looper.getMainLooper()).idle();
                // The child index is relative to the first visible row: row 12 with first visible
                // position 10 is child 2.
                banners.add(shown(list.getChildAt(row - list.getFirstVisiblePosition())).getBannerId());
            }
        }
        return banners;
    }

    /** The banner log's entries of this type ("i" impression, "c" click). */
    private List<Map<String, String>> logged(String type) {
        // The whole server log is read on every call, so results reflect only entries that have
        // arrived by then; each entry is a string map with keys such as type, bannerId, clientId,
        // userId, bannerClientId and pf.
        return program.server.bannerLog().stream().filter(e -> type.equals(e.get("type"))).collect(Collectors.toList());
    }

    private List<Integer> impressionsAfter(int expected) {
        HostRunner.runUntil(() -> logged("i").size() >= expected, Program.TIMEOUT);
        // After the expected count is reached, 300 more are run so that any surplus impression
        // also lands, making the list longer than the caller expects.
        HostRunner.run(300);
        // Ids are parsed to integers and sorted so callers can compare them with a sorted list of
        // shown banners.
        return logged("i").stream().map(e -> Integer.valueOf(e.get("bannerId"))).sorted().collect(Collectors.toList());
    }

    private Set<String> sponsoredImpressions() {
        // pf "s" marks impressions from the feeds list's sponsored rows; the set drops repeats,
        // since a row logs again at every bind.
        return logged("i").stream().filter(e -> "s".equals(e.get("pf"))).map(e -> e.get("bannerId")).collect(Collectors.toSet());
    }

    private String userId(long feedId) {
        // Logs carry the user id stored on the feed's UserFeed row, which differs from the feed id
        // passed in.
        return String.valueOf(program.daoSession.getUserFeedDao().load(feedId).getUserId());
    }

    @Test
    public void theFeedsBannerPoolLoadsAndRedrawsTheLiveFeed() {
        program.registeredUser(10601L);
        // The sync the main screen starts fails, so only the arriving banner pool redraws the list.
        program.server.failNext("/content.php", 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        // Before the pool arrives, row 0 already has the banner view type but no banner in its
        // tag.
        assertEquals(7, liveFeed.getAdapter().getItemViewType(0));
        assertNull(liveFeed.getChildAt(0).getTag());

        HostRunner.runUntil(() -> liveFeed.getChildAt(0).getTag() != null, Program.TIMEOUT);
        // Every banner row must show one of the pool's two banners, 301 or 302.
        for (int banner : showBannerRows(liveFeed)) {
            assertTrue(banner == 301 || banner == 302);
        }
    }

    @Test
    public void theListsLogOneImpressionPerBannerRowForTheBannerItShows() {
        MainActivity main = withBanners(program.openMain(10601L));
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        List<Integer> shown = new ArrayList<>(showBannerRows(liveFeed));
        // At least two banner rows are needed so that keeping one banner per row is actually
        // exercised.
        assertTrue(shown.size() >= 2);
        // A banner row keeps its banner when it is drawn again.
        assertEquals(shown, showBannerRows(liveFeed));
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        // The news list shows the pool once it redraws after the sync.
        HostRunner.runUntil(() -> news.getChildAt(0).getTag() != null, Program.TIMEOUT);
        shown.addAll(showBannerRows(news));
        shown.sort(null);

        // Sorted shown ids from both lists must equal the sorted logged ids exactly: one
        // impression per drawn row, and the second pass over the live feed must have added none.
        assertEquals(shown, impressionsAfter(shown.size()));
        // Every impression names client 10601, that feed's user, banner client 31 and pf "m" for
        // banners inside the lists.
        for (Map<String, String> impression : logged("i")) {
            assertEquals("10601", impression.get("clientId"));
            assertEquals(userId(10601L), impression.get("userId"));
            assertEquals("31", impression.get("bannerClientId"));
            assertEquals("m", impression.get("pf"));
        }
    }

    @Test
    public void theSectionTabsAndItemScreensShowAHeaderBannerAndLogIt() {
        program.registeredUser(10601L);
        Settings settings = program.daoSession.getSettingsDao().load(10601L);
        // Coupons are enabled in the stored settings before the main screen opens, so a Coupons
        // tab is among tabs 3 to 7.
        settings.setCouponsEnabled(true);
        program.daoSession.getSettingsDao().update(settings);
        MainActivity main = withBanners(program.openMain());
        // Impressions already logged by the live feed are counted so the wait below covers only
        // the new header banners.
        int before = logged("i").size();

        // Multimedia, Resources, Homework, Contacts and Coupons.
        List<Integer> shown = new ArrayList<>();
        for (int tab = 3; tab <= 7; tab++) {
            // The first child of each tab's root view is read as its header ad view.
            shown.add(shown(((ViewGroup) showTab(main, tab).getView()).getChildAt(0)).getBannerId());
        }
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        // When row 0 is a banner row, the first news item is at row 1.
        int row = news.getAdapter().getItemViewType(0) == 7 ? 1 : 0;
        news.performItemClick(null, row, news.getAdapter().getItemId(row));
        NewsActivity item = Program.next(main, NewsActivity.class);
        shown.add(shown(item.findViewById(android.R.id.content)).getBannerId());

        List<Integer> logged = impressionsAfter(before + shown.size());
        // remove(Integer) removes by value, not index; each shown banner must take one matching
        // logged id, while leftover ids such as the live feed's impressions are allowed.
        for (int banner : shown) {
            assertTrue(logged.remove(Integer.valueOf(banner)));
        }
    }

    @Test
    public void tappingAClickableBannerOpensItsClickLogWhichRedirectsToTheTarget() throws Exception {
        MainActivity main = withBanners(program.openMain(10603L));
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        // Tapping feed 10603's first row starts a view intent whose data is the click-log URL
        // rather than the banner's target.
        liveFeed.performItemClick(liveFeed.getChildAt(0), 0, 0);
        Uri click = shadowOf(main).getNextStartedActivity().getData();
        // Clearing the query checks the endpoint separately from its parameters.
        assertEquals("https://fp.feedhost.example/banners/log.php", click.buildUpon().clearQuery().build().toString());
        assertEquals("10603", click.getQueryParameter("clientId"));
        assertEquals(userId(10603L), click.getQueryParameter("userId"));
        assertEquals("303", click.getQueryParameter("bannerId"));
        assertEquals("c", click.getQueryParameter("type"));
        assertEquals("m", click.getQueryParameter("pf"));

        // The browser opens the log URL: the click is logged and the page moves on to the target.
        HttpURLConnection connection = (HttpURLConnection) new URL(click.toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read;
        // getResponseCode sends the request, and that request is what makes the server log the
        // click.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertEquals("https://shop.feedhost.example/offer/303", connection.getHeaderField("Location"));
        assertEquals("303", logged("c").get(0).get("bannerId"));

        // A GIF header banner shows through Fresco and opens the same way.
        View resources = showTab(main, 4).getView();
        View gif = resources.findViewById(R.id.imgAdGif);
        // Tab 4 (Resources) shows banner 303 through the GIF view, so shown() returns the GIF's
        // tag while the plain image is GONE.
        assertEquals(303, (int) shown(resources).getBannerId());
        assertEquals(View.GONE, resources.findViewById(R.id.imgAd).getVisibility());
        gif.performClick();
        assertEquals("303", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("bannerId"));
    }

    /** The feeds list of the main menu; the row of each feed. */
    private static ListView openFeedsList(MainActivity main) {
        // Waits until the shared AdConfigCache holds sponsored banners before the feeds dialog is
        // built from the menu.
        HostRunner.runUntil(() -> !AdConfigCache.getInstance().getSponsoredBannerList().isEmpty(), Program.TIMEOUT);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_feeds));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper shows the dialog; the first ListView under its decor view is the feeds
        // list.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    private static View sponsored(ListView feeds, long feedId) {
        for (int i = 0; i < feeds.getChildCount(); i++) {
            // Rows are matched by adapter item id, which is the feed id; only laid-out children
            // are searched, and a missing feed throws AssertionError instead of returning null.
            if (feeds.getItemIdAtPosition(i) == feedId) {
                return feeds.getChildAt(i).findViewById(R.id.sponsoredAd);
            }
        }
        throw new AssertionError("no row for feed " + feedId);
    }

    @Test
    public void theFeedsListShowsEachFeedsSponsoredBannerAndATapOpensItsClickLog() {
        MainActivity main = withBanners(program.openMain(10601L, 10603L));
        View banner = sponsored(openFeedsList(main), 10601L);
        assertEquals(401, (int) ((AdConfigCache.Banner) banner.getTag()).getBannerId());
        // Each feed's row shows that feed's sponsored banner and logs it (at every bind).
        HostRunner.runUntil(() -> sponsoredImpressions().size() == 2, Program.TIMEOUT);
        assertEquals(Set.of("401", "403"), sponsoredImpressions());

        banner.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri click = open.getData();
        assertEquals("401", click.getQueryParameter("bannerId"));
        assertEquals(userId(10601L), click.getQueryParameter("userId"));
        assertEquals("c", click.getQueryParameter("type"));
        // The sponsored click goes through the same log URL as feed banners but with pf "s"
        // instead of "m".
        assertEquals("s", click.getQueryParameter("pf"));
    }

    @Test
    public void aFeedsListRowShownAgainForAnotherFeedShowsThatFeedAndItsBanner() {
        program.registeredUser(10601L, 10603L);
        Settings settings = program.daoSession.getSettingsDao().load(10601L);
        // Ads are off for 10601, so Northside's row keeps its sponsored view hidden; that row is
        // found through the view's parent.
        settings.setAdsEnabled(false);
        program.daoSession.getSettingsDao().update(settings);
        ListView feeds = openFeedsList(program.openMain());
        View northside = (View) sponsored(feeds, 10601L).getParent();
        // harbour is whichever of the two positions holds feed 10603.
        int harbour = feeds.getItemIdAtPosition(0) == 10603L ? 0 : 1;

        // The list hands Northside's row back for Harbour College, as when it scrolls.
        View row = feeds.getAdapter().getView(harbour, northside, feeds);
        assertEquals("Harbour College", ((TextView) row.findViewById(R.id.subscribed_feed_name)).getText().toString());
        View banner = row.findViewById(R.id.sponsoredAd);
        // The reused row had its banner hidden for Northside; binding Harbour into it must make
        // the banner visible again and retag it with 403.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(403, (int) ((AdConfigCache.Banner) banner.getTag()).getBannerId());
    }

    @Test
    public void impressionsAndClicksAreLoggedInAsciiDigitsOnADeviceWritingArabicDigits() {
        MainActivity main = withBanners(program.openMain(10603L));
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> news.getChildAt(0).getTag() != null, Program.TIMEOUT);
        // The extra 300 lets the news list's impressions all arrive before the count is taken.
        HostRunner.run(300);
        int before = logged("i").size();

        Locale locale = Locale.getDefault();
        // The Arabic locale is in force only while the item screen opens and its GIF is tapped,
        // and finally restores it even if a step throws, so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        NewsActivity item;
        try {
            int row = news.getAdapter().getItemViewType(0) == 7 ? 1 : 0;
            news.performItemClick(null, row, news.getAdapter().getItemId(row));
            item = Program.next(main, NewsActivity.class);
            item.findViewById(R.id.imgAdGif).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        impressionsAfter(before + 1);
        // The entry at index before is the first one logged after the count: the item screen's
        // header impression.
        Map<String, String> impression = logged("i").get(before);
        assertEquals("10603", impression.get("clientId"));
        assertEquals(userId(10603L), impression.get("userId"));
        // These are exact ASCII strings, so ids formatted with the Arabic locale's digits would
        // not match.
        assertEquals("32", impression.get("bannerClientId"));
        Uri click = shadowOf(item).getNextStartedActivity().getData();
        assertEquals("10603", click.getQueryParameter("clientId"));
        assertEquals("303", click.getQueryParameter("bannerId"));
    }

    @Test
    public void aNonClickableBannerLogsNoClick() {
        MainActivity main = withBanners(program.openMain(10601L, 10603L));
        View banner = sponsored(openFeedsList(main), 10603L);
        assertEquals(403, (int) ((AdConfigCache.Banner) banner.getTag()).getBannerId());
        banner.performClick();
        HostRunner.run(300);
        // Banner 403 is not clickable, so the tap starts nothing, even after 300 more.
        assertNull(shadowOf(main).getNextStartedActivity());

        // An item screen draws its header banner at random from the feed's pool: 301 or 302.
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        int row = news.getAdapter().getItemViewType(0) == 7 ? 1 : 0;
        View header;
        NewsActivity item;
        // The header is drawn at random, so the item is reopened until the non-clickable banner
        // comes up; the loop ends only when it does.
        do {
            news.performItemClick(null, row, news.getAdapter().getItemId(row));
            item = Program.next(main, NewsActivity.class);
            header = item.findViewById(R.id.imgAd);
        } while (((AdConfigCache.Banner) header.getTag()).getClickable());
        header.performClick();
        assertNull(shadowOf(item).getNextStartedActivity());
        HostRunner.run(300);
        // Neither non-clickable banner may have logged a click.
        assertTrue(logged("c").isEmpty());
    }

    @Test
    public void adsDisabledInTheSettingsShowNoBanner() {
        program.registeredUser(10601L);
        Settings settings = program.daoSession.getSettingsDao().load(10601L);
        settings.setAdsEnabled(false);
        program.daoSession.getSettingsDao().update(settings);
        MainActivity main = program.openMain();

        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        for (int row = 0; row < liveFeed.getAdapter().getCount(); row++) {
            // With ads off, no row may have the banner view type 7.
            assertTrue(liveFeed.getAdapter().getItemViewType(row) != 7);
        }
        // Tab 5 has no header image view at all, while the feeds-list row keeps its sponsored view
        // but hides it.
        assertNull(showTab(main, 5).getView().findViewById(R.id.imgAd));
        assertEquals(View.GONE, sponsored(openFeedsList(main), 10601L).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        // Without banner rows, row 0 is a news item.
        news.performItemClick(null, 0, news.getAdapter().getItemId(0));
        NewsActivity item = Program.next(main, NewsActivity.class);
        assertEquals(View.GONE, item.findViewById(R.id.imgAd).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.imgAdGif).getVisibility());
        HostRunner.run(300);
        // Not one impression may be logged from any of these screens.
        assertTrue(program.server.bannerLog().isEmpty());
    }
}
