/*
 * Drives MainActivity against the feed server's data through the Program helpers. openMain opens
 * the main screen for the given feeds, showTab selects a pager page and returns its fragment, and
 * items and tap read and click list rows by item id. The tests cover the tab strip built from each
 * feed's settings, the live feed's row types and the screens they open, lists grouped by category,
 * search, pull to refresh, overlapping reloads, the events calendar, a web-page tab and switching
 * feeds. Loading finishes off the main thread, so several tests add items with server.putItem and
 * then wait with HostRunner.runUntil or idle the main looper.
 */
package com.d6.lib.activities;

import static com.d6.lib.Program.items;
import static com.d6.lib.Program.showTab;
import static com.d6.lib.Program.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.d6.lib.Program.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.fragments.PullToRefreshFragment;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Program program;

    @Before
    public void start() throws Exception {
        program = new Program();
    }

    @After
    public void stop() {
        program.stop();
    }

    /**
     * Reads each tab's title in strip order; the other test classes can use it too.
     */
    static List<String> tabTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        LinearLayout strip = main.findViewById(R.id.tab_strip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.tab_title)).getText().toString());
        }
        return titles;
    }

    /**
     * setQuery with submit false changes only the query text; the tab filters on that change, with
     * no submit.
     */
    private static void search(MainActivity main, String query) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                shadowOf(main).getOptionsMenu().findItem(R.id.action_search));
        searchView.setQuery(query, false);
    }

    /** The live-feed rows of one kind, drawn as the list draws them. */
    private static List<Integer> rowsOfType(ListView list, int type) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is drawn before its type is read; the list returned holds positions, not
            // item ids.
            list.getAdapter().getView(i, null, list);
            if (list.getAdapter().getItemViewType(i) == type) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Test
    public void theTabsFollowTheFeedsSettingsAndShowUnreadCounts() {
        // Northside's settings rename the news tab to "Northside news" and enable every section,
        // ending with Coupons and the custom Portal page.
        MainActivity main = program.openMain(10601L);
        assertEquals(List.of("Live feed", "Northside news", "Events", "Multimedia", "Resources", "Homework",
                "Contacts", "Coupons", "Portal"), tabTitles(main));

        View newsTab = ((LinearLayout) main.findViewById(R.id.tab_strip)).getChildAt(1);
        TextView badge = newsTab.findViewById(R.id.tab_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two unread news items; opening the tab moves the pager to page 1 and hides the badge.
        assertEquals("2", badge.getText().toString());
        newsTab.performClick();
        // The page change and the badge update are posted to the main looper, so it must be idled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aSwitchedOffSectionHasNoTabAndUntranslatedNamesComeFromTheApp() {
        // Harbour College's settings switch off Homework, Coupons and the Portal page, and its
        // news tab keeps the app's own name "News".
        MainActivity main = program.openMain(10603L);
        assertEquals(List.of("Live feed", "News", "Events", "Multimedia", "Resources", "Contacts"), tabTitles(main));
    }

    @Test
    public void theLiveFeedShowsEveryKindAndOpensEachItem() {
        MainActivity main = program.openMain(10601L);
        // Row type 1 is the event row.
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        // The settings leave events out of the live feed.
        assertTrue(rowsOfType(liveFeed, 1).isEmpty());

        // Indexed by row type. Types 0 and 1 are not tapped in the loop, so their slots stay null;
        // for example type 5 must open NewsActivity.
        Class<?>[] screens = {null, null, ContactActivity.class, GalleryActivity.class, HomeworkActivity.class,
                NewsActivity.class, ResourceActivity.class};
        for (int type = 2; type <= 6; type++) {
            int row = rowsOfType(liveFeed, type).get(0);
            View view = liveFeed.getAdapter().getView(row, null, liveFeed);
            assertFalse(((TextView) view.findViewById(R.id.text_feed_type)).getText().toString().isEmpty());
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own tap started.
            liveFeed.performItemClick(view, row, liveFeed.getAdapter().getItemId(row));
            assertEquals(screens[type].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Exactly one row of type 0 is expected.
        assertEquals(1, rowsOfType(liveFeed, 0).size());
    }

    @Test
    public void itemsWhoseCategoryOrEntryIsNotStoredAreDrawnOrLeftOutOfTheirGroups() {
        // A picture and a homework in categories the server has not sent, and a news item whose
        // own row is gone.
        program.server.putItem(10601L, "gallery", "{\"identifier\": 1184, \"category\": 1149, \"date\": \"2027-01-06 08:00:00\","
                + " \"imageURL\": {\"100x100\": \"https://img.feedhost.example/img/gallery/1184/100x100.png\","
                + " \"400x300\": \"https://img.feedhost.example/img/gallery/1184/400x300.png\","
                + " \"hi-res\": \"https://img.feedhost.example/img/gallery/1184/800x600.png\"}, \"lang\": {\"en\": {\"title\": \"Fun run\"}}}");
        program.server.putItem(10601L, "homework", "{\"identifier\": 1193, \"category\": 1129, \"grades\": [0],"
                + " \"date\": \"2027-01-06 09:00:00\", \"lang\": {\"en\": {\"title\": \"Spelling list\"}}}");
        program.registeredUser(10601L);
        // News item 1198 loses its row, but the live feed below must still list it.
        program.daoSession.getNewsDao().deleteByKey(1198L);
        // As before the feed's own settings arrive, the rows show each item's feed; the app's own
        // settings list events, the recurring one with no event row of its own.
        program.daoSession.getSettingsDao().deleteByKey(10601L);
        Settings settings = program.daoSession.getSettingsDao().load(0L);
        settings.setCalendarFeed(true);
        program.daoSession.getSettingsDao().update(settings);
        MainActivity main = program.openMain();

        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        // 1198 is listed even though its news row was deleted.
        assertTrue(items(liveFeed).containsAll(List.of(1149L, 1162L, 1193L, 1198L)));
        assertEquals(2, rowsOfType(liveFeed, 3).size());

        ExpandableListView homework = showTab(main, tabTitles(main).indexOf("Homework")).getView().findViewById(R.id.list_feeds);
        // Gives the homework list time to load before its groups are read.
        HostRunner.run(200);
        // Only the feed's other homework is grouped, under its own categories.
        ExpandableListAdapter groups = homework.getExpandableListAdapter();
        // Homework 1193, whose category is not stored, is left out: the feed's other homework
        // spreads two children over two groups.
        assertEquals(2, groups.getGroupCount());
        assertEquals(2, groups.getChildrenCount(0) + groups.getChildrenCount(1));
    }

    @Test
    public void eventsListedInTheLiveFeedIncludingRecurringOnesAreDrawnAndSearched() {
        program.registeredUser(10601L);
        // Here the feed's own settings enable events in the live feed.
        Settings settings = program.daoSession.getSettingsDao().load(10601L);
        settings.setCalendarFeed(true);
        program.daoSession.getSettingsDao().update(settings);
        // Built directly rather than through openMain, so the test waits until the two event rows
        // appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> rowsOfType(liveFeed, 1).size() == 2, Program.TIMEOUT);

        search(main, "swimming");
        assertEquals(List.of(), items(liveFeed));
        // Only event 1161 matches "evening"; "swimming" matches nothing.
        search(main, "evening");
        assertEquals(List.of(1161L), items(liveFeed));
    }

    @Test
    public void anEventOpensFromTheNewsItemItRelatesTo() {
        // A news item related to calendar entry 1161; tapping its background on the news screen
        // must open that event.
        program.server.putItem(10601L, "news", "{\"identifier\": 1196, \"date\": \"2027-01-05 08:00:00\","
                + " \"rel_id\": 1161, \"rel_module\": \"Calendar\", \"lang\": {\"en\": {\"title\": \"Evening reminder\"}}}");
        MainActivity main = program.openMain(10601L);
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        tap(liveFeed, 1196L);
        NewsActivity news = Program.next(main, NewsActivity.class);

        news.findViewById(R.id.feed_background).performClick();
        EventActivity event = Program.next(news, EventActivity.class);
        assertEquals("Parents' evening", ((TextView) event.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void pullToRefreshSyncsAndStopsItsSpinnerAlsoAfterAFailure() {
        MainActivity main = program.openMain(10601L);
        Fragment liveFeed = showTab(main, 0);
        SwipeRefreshLayout spinner = liveFeed.getView().findViewById(R.id.list_live_feeds_refresh);
        ListView list = liveFeed.getView().findViewById(R.id.list_feeds);
        program.server.putItem(10601L, "news", "{\"identifier\": 1199, \"date\": \"2027-01-04 08:00:00\","
                + " \"lang\": {\"en\": {\"title\": \"Choir auditions\"}}}");
        ((PullToRefreshFragment) liveFeed).startRefreshing();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinner.isRefreshing());
        HostRunner.runUntil(() -> !spinner.isRefreshing(), Program.TIMEOUT);
        assertTrue(items(list).contains(1199L));

        // The second refresh fails with 500 on /content.php, and its spinner must still stop
        // within Program.TIMEOUT.
        program.server.failNext("/content.php", 500);
        ((PullToRefreshFragment) liveFeed).startRefreshing();
        HostRunner.runUntil(() -> !spinner.isRefreshing(), Program.TIMEOUT);
    }

    @Test
    public void aReloadStartedWhileTheLastOneRunsListsEachItemOnce() throws Exception {
        MainActivity main = program.openMain(10601L);
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> items(news).size() == 2, Program.TIMEOUT);

        // Back from the channels, then from the grades while the reload the first started is
        // still waiting for the busy database.
        program.daoSession.getDatabase().beginTransaction();
        for (int screen : new int[]{R.id.action_channels, R.id.action_grades}) {
            assertTrue(shadowOf(main).clickMenuItem(screen));
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
            Thread.sleep(200);
        }
        // Ending without marking the transaction successful is harmless, because nothing was
        // written in it.
        program.daoSession.getDatabase().endTransaction();
        assertTrue(program.awaitResult(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two overlapping reloads must still list the two news items once each, not four rows.
        assertEquals(2, items(news).size());
    }

    @Test
    public void theSectionListsShowTheirItems() {
        // Pages 1, 4, 5, 3 and 6 are News, Resources, Homework, Multimedia and Contacts in
        // Northside's tab order.
        MainActivity main = program.openMain(10601L);
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> items(news).size() == 2, Program.TIMEOUT);

        ExpandableListView resources = showTab(main, 4).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> resources.getExpandableListAdapter().getGroupCount() == 1, Program.TIMEOUT);
        assertEquals(1, resources.getExpandableListAdapter().getChildrenCount(0));

        ExpandableListView homework = showTab(main, 5).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> homework.getExpandableListAdapter().getGroupCount() == 2, Program.TIMEOUT);

        GridView multimedia = showTab(main, 3).getView().findViewById(R.id.list_feeds);
        // Read at once, without waiting: the gallery's single picture is already there.
        assertEquals(1, multimedia.getAdapter().getCount());

        ListView contacts = showTab(main, 6).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> items(contacts).size() == 2, Program.TIMEOUT);
    }

    @Test
    public void afterAPauseTheTabsStillRefreshAndAClosedScreenLeavesNoTabBehind() {
        program.registeredUser(10601L);
        ActivityController<MainActivity> screen = program.mainScreen();
        MainActivity main = screen.get();
        Fragment liveFeed = showTab(main, 0);

        // A dialog-style screen on top pauses the main screen without stopping it.
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        // The reloads that the opening sync set off are done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears earlier results, so later waits count only the syncs started below.
        program.clearResults();
        // Pausing and resuming, as a dialog-style screen does, must leave each tab still
        // refreshing after a sync.
        screen.pause().resume();
        program.server.putItem(10601L, "news", "{\"identifier\": 1199, \"date\": \"2027-01-04 08:00:00\","
                + " \"lang\": {\"en\": {\"title\": \"Choir auditions\"}}}");
        program.sync();
        HostRunner.runUntil(() -> items(news).contains(1199L), Program.TIMEOUT);

        ExpandableListView resources = showTab(main, 4).getView().findViewById(R.id.list_feeds);
        screen.pause().resume();
        program.server.putItem(10601L, "resource", "{\"identifier\": 1196, \"category\": 1131,"
                + " \"date\": \"2027-01-04 08:00:00\", \"lang\": {\"en\": {\"title\": \"Bus timetable\"}}}");
        program.sync();
        HostRunner.runUntil(() -> resources.getExpandableListAdapter().getChildrenCount(0) == 2, Program.TIMEOUT);

        // A sync ends on the Contacts tab and the screen closes before the tab reloads.
        showTab(main, 6);
        // The screen is destroyed while the sync that ended on the Contacts tab may still be
        // reloading it.
        program.sync();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // unregister throwing IllegalArgumentException shows the destroyed screen's live feed is
        // no longer registered; if it returns normally, fail is reached.
        try {
            D6Util.getInstance().getEventBus().unregister(liveFeed);
            fail("the closed screen's live feed is still on the event bus");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void theEventsTabShowsAMonthWithItsEventsAndADayNarrowsTheList() {
        MainActivity main = program.openMain(10601L);
        View events = showTab(main, 2).getView();
        CompactCalendarView month = events.findViewById(R.id.compactcalendar_view);
        ListView list = events.findViewById(R.id.list_feeds);
        TextView showHide = events.findViewById(R.id.hideBtn);

        // January 2027 holds two events, one of them on the 15th.
        Program.showMonth(month, 2027, java.util.Calendar.JANUARY);
        assertEquals(2, list.getAdapter().getCount());
        java.util.Calendar january = java.util.Calendar.getInstance();
        january.set(2027, java.util.Calendar.JANUARY, 15, 0, 0, 0);
        assertEquals(1, month.getEvents(january.getTime()).size());

        // The column counts days from the locale's first weekday; in a Sunday-first locale a
        // Friday gives (6 − 1 + 7) % 7 = 5. The week of the month picks the row.
        tapDay(month, (january.get(java.util.Calendar.DAY_OF_WEEK) - january.getFirstDayOfWeek() + 7) % 7,
                january.get(java.util.Calendar.WEEK_OF_MONTH));
        assertEquals(1, list.getAdapter().getCount());

        // Search narrows the day's list further: no match gives 0 rows, "parents" keeps the one
        // event.
        search(main, "no such words");
        assertEquals(0, list.getAdapter().getCount());
        search(main, "parents");
        assertEquals(1, list.getAdapter().getCount());

        // The grid opens on the first tap and hides on the next.
        showHide.performClick();
        assertEquals("Hide", showHide.getText().toString());
        showHide.performClick();
        assertEquals("Show", showHide.getText().toString());
    }

    /** Taps a day of the month grid: its column, and its week of the month under the day names. */
    private static void tapDay(CompactCalendarView month, int column, int week) {
        // One pixel past the cell's left and top edges keeps the point inside the cell rather than
        // on its border; y skips the day-name row, hence week + 1.
        float x = column * month.getWidth() / 7f + 1;
        float y = (week + 1) * month.getHeightPerDay() + 1;
        long now = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at the same point make a tap; idling the looper delivers
        // the resulting day selection.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchNarrowsTheCurrentTabAndClearingRestoresIt() {
        MainActivity main = program.openMain(10601L);
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        List<Long> all = items(liveFeed);

        search(main, "camp");
        // "camp" matches items 1197 and 1195, listed in that order; an empty query must give back
        // the full list read before searching.
        assertEquals(List.of(1197L, 1195L), items(liveFeed));
        search(main, "no such words");
        assertEquals(List.of(), items(liveFeed));
        search(main, "");
        assertEquals(all, items(liveFeed));

        // The Contacts tab searches its table, on a device writing Arabic digits too.
        ListView contacts = showTab(main, 6).getView().findViewById(R.id.list_feeds);
        Locale locale = Locale.getDefault();
        // The default locale is set to Arabic only for the search and restored in finally, so
        // other tests keep the original locale.
        Locale.setDefault(new Locale("ar"));
        try {
            search(main, "reception");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(List.of(1171L), items(contacts));
    }

    @Test
    public void aCustomTabShowsItsPageWithTheFeedsParameters() {
        MainActivity main = program.openMain(10601L);
        // Page 8 is Northside's custom Portal tab, a WebView; its URL is built from the feed id
        // and the UserFeed's uuid and userId.
        WebView page = (WebView) showTab(main, 8).getView();
        UserFeed userFeed = program.daoSession.getUserFeedDao().load(10601L);
        assertEquals("https://portal.feedhost.example/tab/10601?uuid=" + userFeed.getUuid()
                + "&userId=" + userFeed.getUserId(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pickingAnotherFeedShowsItsTabsAndTheAddRowOpensTheFeedChoice() {
        MainActivity main = program.openMain(10601L, 10603L);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_feeds));
        ListView feeds = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Two feeds plus one add row make three entries.
        assertEquals(3, feeds.getAdapter().getCount());
        tap(feeds, 10603L);

        // Picking Harbour College stores it as the selected feed and starts a new MainActivity
        // with its tabs and its colour 0xFF00838F.
        assertEquals(Long.valueOf(10603), SharedPreferencesManager.getInstance(program.app).getSelectedFeedId());
        MainActivity harbourMain = Program.next(main, MainActivity.class);
        assertFalse(tabTitles(harbourMain).contains("Homework"));
        assertEquals(0xFF00838F, ((ColorDrawable) harbourMain.findViewById(R.id.tab_scroll).getBackground()).getColor());

        assertTrue(shadowOf(harbourMain).clickMenuItem(R.id.action_feeds));
        feeds = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 2 is the add row, clicked with no view and id -1; it must open FeedActivity.
        feeds.performItemClick(null, 2, -1);
        Program.next(harbourMain, FeedActivity.class);
    }
}
