/*
 * Drives the app's item screens end to end under Robolectric. Each test opens the main screen for
 * one or more feeds and waits for synced rows to reach a tab's list. It then taps an item and
 * checks the detail activity's text and the intents its buttons start. Some tests first put extra
 * items on the program's server so that the sync brings them in, or change stored settings or a
 * feed's token through the DAO session. Helpers reach items through tabs, expandable categories,
 * the calendar's month, the gallery grid and the upload dialog, and they synthesise touches for
 * taps and swipes.
 */
package com.d6.lib.activities;

import static com.d6.lib.Program.idle;
import static com.d6.lib.Program.items;
import static com.d6.lib.Program.showTab;
import static com.d6.lib.Program.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FeedServer;
import standin.HostRunner;

/**
 * Native graphics mode gives bitmaps real pixel data, which the width and height checks on saved,
 * shared and uploaded pictures read back through ImageIO.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemScreensTest {

    /**
     * Built anew before each test and stopped after it; its server, DAO session and feed helpers
     * are what the tests seed and inspect.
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

    /**
     * Reads a TextView's current text as a String, so each assertion compares plain text whatever
     * CharSequence the view holds.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the category holding this item and taps the item. */
    private static void tapChild(ExpandableListView list, long id) {
        // Walks every group and every child, matching on the adapter's child id rather than on
        // position, so the test does not depend on how categories are ordered.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
                if (list.getExpandableListAdapter().getChildId(group, child) == id) {
                    // A child of a collapsed group has no row in the flat list, so the group is
                    // expanded and the list allowed to settle before the flat position is
                    // computed.
                    list.expandGroup(group);
                    idle();
                    list.performItemClick(null, list.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(group, child)), id);
                    return;
                }
            }
        }
        // Reached only when no child in any group carries the id, so a missing synced item fails
        // the test with its id named.
        throw new AssertionError("no item " + id);
    }

    /** A tap (down and up at one point) on the screen's text. */
    private static void tapText(Activity screen) {
        // Both events land on the same point (20, 20), 50 ms apart, with no move in between, so
        // the touch area sees a short tap rather than a drag.
        View area = screen.findViewById(R.id.layout_touch);
        long now = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        idle();
    }

    private static long time(int year, int month, int day, int hour, int minute) {
        // clear() zeroes seconds, milliseconds and every other field before the set, so the result
        // is an exact minute in the JVM's default zone and can be compared with the intent's long
        // extras for equality; months are the zero-based Calendar constants.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private static NewsActivity openNews(MainActivity main, long id) {
        ListView news = showTab(main, 1).getView().findViewById(R.id.list_feeds);
        // Rows arrive from the sync after the tab is shown, so this waits up to the program's
        // timeout for the id before tapping it.
        HostRunner.runUntil(() -> items(news).contains(id), Program.TIMEOUT);
        tap(news, id);
        return Program.next(main, NewsActivity.class);
    }

    /** The event's row in the Events tab, in January 2027, tapped. */
    private static EventActivity openEvent(MainActivity main, long id) {
        View events = showTab(main, 2).getView();
        // The calendar's list shows only the displayed month, and every event these tests open
        // falls in January 2027, so that month is shown before the row is tapped.
        Program.showMonth(events.findViewById(R.id.compactcalendar_view), 2027, Calendar.JANUARY);
        tap(events.findViewById(R.id.list_feeds), id);
        return Program.next(main, EventActivity.class);
    }

    @Test
    public void aNewsItemIsReadOpensItsLinkAndRelatedItemAndIsShared() {
        MainActivity main = program.openMain(10601L);
        NewsActivity news = openNews(main, 1197L);
        assertEquals("Camp next month", text(news, R.id.text_title));
        assertEquals("3 December 2026", text(news, R.id.text_date));
        assertEquals("Grade 2 goes to camp; the permission slip is in Resources.", text(news, R.id.text_details));
        // Opening the item marks it read in storage: exactly one row with this identifier and Read
        // set to true must exist.
        assertEquals(1, program.daoSession.getFeedItemDao().queryBuilder().where(
                FeedItemDao.Properties.Identifier.eq(1197L), FeedItemDao.Properties.Read.eq(true)).count());

        // The link opens in another app through a VIEW intent whose data is the item's web
        // address, built from the feed id and the item id.
        news.findViewById(R.id.button_more).performClick();
        Intent more = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://www.feedhost.example/feed/10601/news/1197", more.getDataString());

        // The related item appears as a box naming its type and description; tapping it opens that
        // item's own screen from the news screen.
        assertEquals("Resource", text(news, R.id.text_feed_type));
        assertEquals("Camp permission slip", text(news, R.id.text_feed_description));
        news.findViewById(R.id.feed_background).performClick();
        ResourceActivity resource = Program.next(news, ResourceActivity.class);
        assertEquals("Camp permission slip", text(resource, R.id.text_title));

        news.findViewById(R.id.button_share).performClick();
        // Sharing first shows a disclaimer dialog; the chooser starts only after its positive
        // button is pressed.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Camp next month", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text sent is the details followed directly by the app's d6_url string, with nothing
        // between them.
        assertEquals("Grade 2 goes to camp; the permission slip is in Resources." + news.getString(R.string.d6_url),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theZoomBarAppearsOnATapResizesTheTextAndHidesAfterItsDelay() {
        NewsActivity news = openNews(program.openMain(10601L), 1198L);
        View bar = news.findViewById(R.id.zoom_bar_container);
        // Hidden at first; only a tap on the text area shows it.
        assertEquals(View.GONE, bar.getVisibility());
        tapText(news);
        assertEquals(View.VISIBLE, bar.getVisibility());

        ((SeekBar) news.findViewById(R.id.zoom_bar)).setProgress(5);
        float density = news.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(30 * density, ((TextView) news.findViewById(R.id.text_title)).getTextSize(), 0.01);
        assertEquals(18 * density, ((TextView) news.findViewById(R.id.text_details)).getTextSize(), 0.01);

        // 2.5 s after the change the bar is still shown, and by 3.5 s it is invisible rather than
        // gone, so it keeps its place in the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void anEventShowsItsDetailsOpensItsLinkAndGoesIntoTheDeviceCalendar() {
        // Added to the server before the main screen opens, so the first sync brings in a second
        // event spanning 20 to 22 January that has no link.
        program.server.putItem(10601L, "calendar", "{\"identifier\": 1163, \"seriesEvent\": \"false\","
                + " \"date\": \"2026-12-12 10:00:00\", \"startDate\": \"2027-01-20\", \"startTime\": \"08:00:00\","
                + " \"endDate\": \"2027-01-22\", \"endTime\": \"14:00:00\","
                + " \"lang\": {\"en\": {\"title\": \"Grade 2 camp\", \"location\": \"Magaliesberg\"}}}");
        MainActivity main = program.openMain(10601L);
        EventActivity event = openEvent(main, 1161L);
        assertEquals("Parents' evening", text(event, R.id.text_title));
        assertEquals("Northside Primary", text(event, R.id.text_host));
        // Event 1161 comes from the feed's own data, not from the item added above.
        assertEquals("Friday, 15 January 2027", text(event, R.id.text_date));
        assertEquals("09:30 - 11:00", text(event, R.id.text_time));
        assertEquals("Main hall", text(event, R.id.text_location));
        assertEquals("Meet the Grade 1 and 2 teachers.", text(event, R.id.text_description));

        event.findViewById(R.id.link_container).performClick();
        Intent link = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.feedhost.example/feed/10601/events/1161", link.getDataString());

        // The calendar entry is offered through an EDIT intent of the event item type, so the
        // device's calendar app lets the user confirm it; begin and end are epoch milliseconds.
        event.findViewById(R.id.button_add_to_calendar).performClick();
        Intent add = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("vnd.android.cursor.item/event", add.getType());
        assertEquals("Parents' evening", add.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Main hall", add.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("Meet the Grade 1 and 2 teachers.", add.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals(time(2027, Calendar.JANUARY, 15, 9, 30), add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(time(2027, Calendar.JANUARY, 15, 11, 0), add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // The camp ends two days after it starts.
        EventActivity camp = openEvent(main, 1163L);
        // With no link in the item, the link row is removed from the layout.
        assertEquals(View.GONE, camp.findViewById(R.id.link_container).getVisibility());
        camp.findViewById(R.id.button_add_to_calendar).performClick();
        add = shadowOf(camp).getNextStartedActivity();
        // Begin and end come from the start date and time and the end date and time separately, so
        // the end falls two days after the start, not on the start day.
        assertEquals(time(2027, Calendar.JANUARY, 20, 8, 0), add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(time(2027, Calendar.JANUARY, 22, 14, 0), add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void anEventWithoutEndTimeOrLocationHidesTheLocationAndEndsWhenItStarts() {
        // The item gives neither an end time, a location nor a description, to check how each
        // missing field is handled.
        program.server.putItem(10601L, "calendar", "{\"identifier\": 1164, \"seriesEvent\": \"false\","
                + " \"date\": \"2026-12-12 10:00:00\", \"startDate\": \"2027-01-26\", \"startTime\": \"18:00:00\","
                + " \"endDate\": \"2027-01-26\", \"lang\": {\"en\": {\"title\": \"Choir concert\"}}}");
        EventActivity event = openEvent(program.openMain(10601L), 1164L);
        assertEquals("Choir concert", text(event, R.id.text_title));
        assertEquals(View.GONE, event.findViewById(R.id.location_container).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.description_container).getVisibility());

        event.findViewById(R.id.button_add_to_calendar).performClick();
        Intent add = shadowOf(event).getNextStartedActivity();
        // The missing location is passed to the calendar as an empty string, not left out.
        assertEquals("", add.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(time(2027, Calendar.JANUARY, 26, 18, 0), add.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // With no end time, the end equals the begin time, even though an end date is given.
        assertEquals(time(2027, Calendar.JANUARY, 26, 18, 0), add.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void homeworkAndResourceItemsShowTheirTextAndOpenTheirDocument() {
        // A third homework item whose address carries its own query, in category 1121, so that
        // after sync the homework tab shows two categories.
        program.server.putItem(10601L, "homework", "{\"identifier\": 1193, \"category\": 1121, \"grades\": [0],"
                + " \"date\": \"2026-12-10 14:00:00\", \"url\": \"https://docs.feedhost.example/10601/homework/1193.pdf?v=2&dl=1\","
                + " \"lang\": {\"en\": {\"title\": \"Maths worksheet 4\"}}}");
        MainActivity main = program.openMain(10601L);
        ExpandableListView homework = showTab(main, 5).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> homework.getExpandableListAdapter().getGroupCount() == 2, Program.TIMEOUT);
        tapChild(homework, 1191L);
        HomeworkActivity worksheet = Program.next(main, HomeworkActivity.class);
        assertEquals("Maths worksheet 3", text(worksheet, R.id.text_title));
        assertEquals("8 December 2026", text(worksheet, R.id.text_date));
        assertEquals("Pages 12 and 13", text(worksheet, R.id.text_details));
        worksheet.findViewById(R.id.button_open).performClick();
        Intent open = shadowOf(worksheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The document opens in an embedded web viewer: the item's address becomes the viewer's
        // url parameter, with its colon and slashes percent-encoded.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fdocs.feedhost.example%2F10601%2Fhomework%2F1191.pdf",
                open.getDataString());
        // A document address with its own query reaches the viewer whole.
        tapChild(homework, 1193L);
        HomeworkActivity revised = Program.next(main, HomeworkActivity.class);
        revised.findViewById(R.id.button_open).performClick();
        // Because the ampersand and equals signs are encoded too, reading the url parameter back
        // gives the full address, and v and dl do not become parameters of the viewer.
        assertEquals("https://docs.feedhost.example/10601/homework/1193.pdf?v=2&dl=1",
                shadowOf(revised).getNextStartedActivity().getData().getQueryParameter("url"));

        // The resources tab is index 4 and holds one category after sync.
        ExpandableListView resources = showTab(main, 4).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> resources.getExpandableListAdapter().getGroupCount() == 1, Program.TIMEOUT);
        tapChild(resources, 1195L);
        ResourceActivity slip = Program.next(main, ResourceActivity.class);
        assertEquals("Camp permission slip", text(slip, R.id.text_title));
        assertEquals("2 December 2026", text(slip, R.id.text_date));
        assertEquals("Sign and return by Friday", text(slip, R.id.text_details));
        slip.findViewById(R.id.button_open).performClick();
        // Resources open through the same viewer, with the same encoding of their address.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fdocs.feedhost.example%2F10601%2Fforms%2F1195.pdf",
                shadowOf(slip).getNextStartedActivity().getDataString());
    }

    @Test
    public void aHomeworkItemWithoutAnAttachmentOpensFromTheLiveFeedWithNoOpenButton() {
        MainActivity main = program.openMain(10601L);
        // Tab 0 is the live feed, which lists homework alongside other kinds, so a homework row
        // here opens the homework screen too.
        ListView liveFeed = showTab(main, 0).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> items(liveFeed).contains(1192L), Program.TIMEOUT);
        tap(liveFeed, 1192L);
        HomeworkActivity story = Program.next(main, HomeworkActivity.class);
        assertEquals("Read a story aloud", text(story, R.id.text_title));
        // An item with no document has no open button at all: it is removed from the layout, not
        // just disabled.
        assertEquals(View.GONE, story.findViewById(R.id.button_open).getVisibility());
    }

    @Test
    public void aContactIsCalledTextedMailedAndAddedToThePhonesContacts() {
        MainActivity main = program.openMain(10601L);
        ListView contacts = showTab(main, 6).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> items(contacts).contains(1171L), Program.TIMEOUT);
        tap(contacts, 1171L);
        ContactActivity contact = Program.next(main, ContactActivity.class);
        assertEquals("Reception", text(contact, R.id.text_name));
        assertEquals("Mon-Fri 07:30-15:00", text(contact, R.id.text_job));
        assertEquals("Northside Primary", text(contact, R.id.text_organization));
        assertEquals("+27 11 555 0101", text(contact, R.id.text_number));
        assertEquals("office@northside.feedhost.example", text(contact, R.id.text_email));

        // Calling uses DIAL, which only fills in the dialler, and the number goes into the tel:
        // address exactly as stored, spaces included.
        contact.findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+27 11 555 0101", call.getDataString());
        contact.findViewById(R.id.button_sms).performClick();
        assertEquals("sms:+27 11 555 0101", shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.button_email).performClick();
        assertEquals("mailto:office@northside.feedhost.example", shadowOf(contact).getNextStartedActivity().getDataString());

        contact.findViewById(R.id.button_add).performClick();
        // Adding inserts a raw contact; each shown field goes into the matching ContactsContract
        // insert extra.
        Intent add = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, add.getType());
        assertEquals("Reception", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+27 11 555 0101", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("office@northside.feedhost.example", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Northside Primary", add.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Mon-Fri 07:30-15:00", add.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
    }

    @Test
    public void aContactWithoutAnOrderAndAResourceWithoutTextsSyncWithTheRestAndOpen() {
        // A contact with only an identifier and a title, and a resource with no lang texts, test
        // that sparse items still sync and open.
        program.server.putItem(10601L, "contact", "{\"identifier\": 1173, \"title\": \"Sports office\"}");
        program.server.putItem(10601L, "resource", "{\"identifier\": 1196, \"category\": 1131,"
                + " \"date\": \"2026-12-04 09:00:00\"}");
        MainActivity main = program.openMain(10601L);
        ListView contacts = showTab(main, 6).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> items(contacts).size() == 3, Program.TIMEOUT);
        // The contact without an order field sorts after the two ordered ones, so the list order
        // is ascending ids here.
        assertEquals(List.of(1171L, 1172L, 1173L), items(contacts));
        tap(contacts, 1173L);
        assertEquals("Sports office", text(Program.next(main, ContactActivity.class), R.id.text_name));

        ExpandableListView resources = showTab(main, 4).getView().findViewById(R.id.list_feeds);
        HostRunner.runUntil(() -> resources.getExpandableListAdapter().getGroupCount() == 1, Program.TIMEOUT);
        // The new resource joins the existing category 1131 instead of starting a second one,
        // giving one group with two children.
        assertEquals(2, resources.getExpandableListAdapter().getChildrenCount(0));
        tapChild(resources, 1196L);
        ResourceActivity form = Program.next(main, ResourceActivity.class);
        assertEquals("4 December 2026", text(form, R.id.text_date));
        // With no texts, the details field is an empty string; the date still comes from the
        // item's date.
        assertEquals("", text(form, R.id.text_details));
    }

    /** The Sports day category's grid, opened from the Multimedia tab. */
    private static GalleryActivity openSportsDay(MainActivity main) {
        // The multimedia tab is index 3; 1141 is the category row, and tapping it opens its grid.
        tap(showTab(main, 3).getView().findViewById(R.id.list_feeds), 1141L);
        return Program.next(main, GalleryActivity.class);
    }

    @Test
    public void aGalleryShowsItsCategoryAndOpensAPictureInTheViewerAndAVideoByItsUrl() {
        GalleryActivity gallery = openSportsDay(program.openMain(10601L));
        GridView grid = gallery.findViewById(R.id.list_feeds);
        // The category holds one picture and one video, and both are shown in the grid.
        assertEquals(2, grid.getAdapter().getCount());

        // A video does not open the viewer: it starts a VIEW intent on its own file address.
        tap(grid, 1182L);
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://media.feedhost.example/video/1182.mp4", video.getDataString());

        tap(grid, 1181L);
        GalleryViewerActivity viewer = Program.next(gallery, GalleryViewerActivity.class);
        ViewPager pager = pager(viewer);
        // Only the picture gets a page; the video in the same category is left out of the viewer.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Relay race", ((TextView) pager.getChildAt(0).findViewById(R.id.text_multimedia_title)).getText().toString());
    }

    @Test
    public void theViewerSwipesThroughTheCategorysPicturesAndDownloadsAndSharesThem() throws IOException {
        // A second picture in the same category, with a 640-pixel-wide hi-res image next to its
        // 400x300 one, so the download's width shows which size was fetched.
        program.server.putItem(10601L, "gallery", "{\"identifier\": 1183, \"category\": 1141,"
                + " \"date\": \"2026-12-05 12:10:00\", \"imageURL\": {"
                + " \"100x100\": \"https://img.feedhost.example/img/gallery/1183/100x100.png\","
                + " \"400x300\": \"https://img.feedhost.example/img/gallery/1183/400x300.png\","
                + " \"hi-res\": \"https://img.feedhost.example/img/gallery/1183/640x480.png\"},"
                + " \"lang\": {\"en\": {\"title\": \"Long jump\"}}}");
        // The gallery hi-res setting is stored in the feed's settings row, so the user is
        // registered before that row is loaded and changed.
        program.registeredUser(10601L);
        Settings settings = program.daoSession.getSettingsDao().load(10601L);
        settings.setGalleryHiRes(true);
        program.daoSession.getSettingsDao().update(settings);
        GalleryActivity gallery = openSportsDay(program.openMain());
        tap(gallery.findViewById(R.id.list_feeds), 1181L);
        GalleryViewerActivity viewer = Program.next(gallery, GalleryViewerActivity.class);
        ViewPager pager = pager(viewer);
        // Newest first: the long jump, then the relay race the tap opened.
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on the tapped picture, which is the second page because the newer
        // picture comes first.
        assertEquals(1, pager.getCurrentItem());
        swipeRight(pager);
        assertEquals(0, pager.getCurrentItem());

        // The picture goes into the device's pictures, hi-res; then it is shared: other apps get
        // its MediaStore address. Robolectric's fake MediaStore keeps the rows; the pictures
        // written to them are caught here.
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        // Each save inserts a new media row; the download makes row 1 and the share row 2, so each
        // stream catches one picture.
        shadowOf(viewer.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(images, 1), saved);
        shadowOf(viewer.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(images, 2), shared);
        assertTrue(shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.download_image, 0));
        // Saving runs in the background, so the test waits for its toast before reading the bytes.
        HostRunner.runUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()), Program.TIMEOUT);
        // A width of 640 shows that the hi-res image was saved, not the 400-pixel one.
        assertEquals(640, ImageIO.read(new ByteArrayInputStream(saved.toByteArray())).getWidth());

        assertTrue(shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.share_image, 0));
        // The share also runs in the background: it waits until an activity has been started, then
        // reads the chooser's wrapped SEND intent.
        HostRunner.runUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null, Program.TIMEOUT);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(ContentUris.withAppendedId(images, 2), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(640, ImageIO.read(new ByteArrayInputStream(shared.toByteArray())).getWidth());
        try (Cursor rows = viewer.getContentResolver().query(images, null, null, null, null)) {
            // Two rows: the shared copy is a second insert, not the downloaded row reused.
            assertEquals(2, rows.getCount());
        }
    }

    /** The viewer's pages: the pager is its whole content. */
    private static ViewPager pager(GalleryViewerActivity viewer) {
        // Assumes the pager is the first and only child of the content frame; another view added
        // there first would break the cast.
        return (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A finger drawn from left to right across the viewer. */
    private static void swipeRight(View pager) {
        long now = SystemClock.uptimeMillis();
        // The swipe runs along the pager's vertical middle so that it falls inside the page.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Ten moves, 10 ms apart and 25 px each, carry the finger from x 20 to 270, and the up
        // comes at 110 ms: 250 px in 110 ms, which is enough to turn to the previous page.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, 270, y, 0));
        // A second of looper time lets the page scroll settle before the current item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the Multimedia tab's upload button and picks the source. */
    private static Intent chooseSource(MainActivity main, int button) {
        View upload = showTab(main, 3).getView().findViewById(R.id.upload);
        // The upload button must be shown on the multimedia tab before it can be tapped.
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        // In the source dialog, the positive button starts the camera and the negative button the
        // image picker, as the tests' action checks show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        // Returns the intent started for that source, which the test then answers with
        // receiveResult.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Fills in the upload dialog and sends the photo. */
    private static void send(String title, int feed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((Spinner) dialog.findViewById(R.id.client_list)).setSelection(feed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraIsUploadedWithItsTitleToTheChosenFeed() throws IOException {
        // Two feeds are open so that the upload dialog's spinner has a choice.
        MainActivity main = program.openMain(10601L, 10603L);

        // A 1000 x 700 photo in the device's media store, picked from the gallery.
        Intent pick = chooseSource(main, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is a real media row whose content stream is a 1000 x 700 PNG, so the
        // app reads it through the content resolver.
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        // The dialog offers the active feeds; the second is chosen.
        List<UserFeed> feeds = program.activeFeeds();
        send("Relay finish", 1);
        // awaitResult(22) returns whether the upload succeeded; the same result code is awaited
        // for failure further down.
        assertTrue(program.awaitResult(22));
        FeedServer.Upload upload = program.server.uploads().get(0);
        assertEquals((long) feeds.get(1).getIdentifier(), upload.feedId());
        assertEquals("Relay finish", upload.title());
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(upload.data()));
        // The 1000 x 700 photo arrives as 333 x 233, with both sides cut to about a third before
        // sending.
        assertEquals(333, sent.getWidth());
        assertEquals(233, sent.getHeight());

        // The camera's photo.
        Intent capture = chooseSource(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        idle();
        send("Finish line", 0);
        assertTrue(program.awaitResult(22));
        upload = program.server.uploads().get(1);
        assertEquals((long) feeds.get(0).getIdentifier(), upload.feedId());
        assertEquals("Finish line", upload.title());
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(upload.data())).getWidth());

        // The same photo from a cloud provider, which gives no file path for it.
        Uri cloud = Uri.parse("content://com.example.cloud.documents/document/7");
        shadowOf(main.getContentResolver()).registerInputStream(cloud, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(chooseSource(main, DialogInterface.BUTTON_NEGATIVE), Activity.RESULT_OK,
                new Intent().setData(cloud));
        idle();
        send("Relay start", 0);
        assertTrue(program.awaitResult(22));
        // The picture from that address is scaled the same way as the one from the media store.
        assertEquals(333, ImageIO.read(new ByteArrayInputStream(program.server.uploads().get(2).data())).getWidth());
    }

    @Test
    public void anUploadTheServerRejectsIsReportedAsFailedAndNotKept() {
        MainActivity main = program.openMain(10601L);
        // The feed's token is no longer the server's.
        Feed feed = program.daoSession.getFeedDao().load(10601L);
        feed.setToken("expired-token");
        program.daoSession.getFeedDao().update(feed);

        Intent capture = chooseSource(main, DialogInterface.BUTTON_POSITIVE);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        idle();
        send("Finish line", 0);
        // The failed upload reports false, and the server keeps nothing from it.
        assertFalse(program.awaitResult(22));
        assertTrue(program.server.uploads().isEmpty());
    }
}
