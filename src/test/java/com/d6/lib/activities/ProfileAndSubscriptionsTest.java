/*
 * Covers the screens opened from the main menu: the profile, which shows and posts the user fields
 * each feed's settings ask for, and the channel and grade lists, whose changes are posted and
 * filter what the main screen lists. Each test starts from openMain and opens a menu screen
 * through Program.next. It hands that screen's result back to the main screen as the back key
 * would, then reads the last body the server recorded for the feed's user. Waits on
 * program.awaitResult come before reading anything that was posted.
 */
package com.d6.lib.activities;

import static com.d6.lib.Program.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.fragments.LiveFeedFragment;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSubscriptionsTest {

    private Program program;

    @Before
    public void start() throws Exception {
        program = new Program();
    }

    @After
    public void stop() {
        program.stop();
    }

    /** The main screen of a user of these feeds, after the refresh it starts. */
    private MainActivity openMain(long... feedIds) {
        // Registers the user for the given feeds, opens the main screen and waits for one result,
        // the refresh that opening it starts.
        program.registeredUser(feedIds);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(program.awaitResult(1));
        return main;
    }

    /** The screen that this item of the main menu opens. */
    private static <T extends Activity> T open(MainActivity main, int menuItem, Class<T> screen) {
        // The menu item's return value is not checked here; Program.next then looks for the
        // started screen.
        shadowOf(main).clickMenuItem(menuItem);
        return Program.next(main, screen);
    }

    /** Leaves the screen; the main screen gets its result. */
    private static void back(MainActivity main, Activity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Hands the screen's own intent and the result code it set to the main screen, as
        // onActivityResult would get them, with no data.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
    }

    /** The posted fields of the only user of this feed at the stand-in. */
    private JsonObject posted(long feedId) {
        // Takes the first recorded user of the feed; with more than one user, the pick would
        // follow the map's iteration order.
        return program.server.users().get(feedId).values().iterator().next();
    }

    /** The action bar's toolbar; its menu holds the items ProfileActivity listens on. */
    private static Toolbar toolbar(View view) {
        // A depth-first search of the view tree returning the first Toolbar found, or null if
        // there is none.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar toolbar = toolbar(((ViewGroup) view).getChildAt(i));
            if (toolbar != null) {
                return toolbar;
            }
        }
        return null;
    }

    /** Taps the profile's edit/save item. */
    private static void editOrSave(ProfileActivity profile) {
        // One menu item both starts editing and saves, so calls come in pairs: the first opens the
        // fields, the second saves them.
        toolbar(profile.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.action_edit, 0);
        idle();
    }

    /**
     * gradePosition is a spinner position, not a grade id; position 1 is posted as grade 1112. The
     * looper is idled before the positive button so the selection is applied first.
     */
    private static void addChild(ProfileActivity profile, String name, String surname, int gradePosition) {
        profile.findViewById(R.id.add_child_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edit_surname)).setText(surname);
        ((Spinner) dialog.findViewById(R.id.spinner_user_grade)).setSelection(gradePosition);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String childName(ProfileActivity profile, int i) {
        // Reads the name shown in the i-th row of the children list.
        View child = ((LinearLayout) profile.findViewById(R.id.layout_children)).getChildAt(i);
        return ((TextView) child.findViewById(R.id.text_child_name)).getText().toString();
    }

    @Test
    public void theProfileShowsTheFeedsFieldsAndSendsItsChanges() {
        MainActivity main = openMain(10601L);
        ProfileActivity profile = open(main, R.id.action_profile, ProfileActivity.class);
        idle();

        // One navigation entry per subscribed feed; here only Northside.
        assertEquals(1, profile.getSupportActionBar().getNavigationItemCount());
        assertEquals("Pat", ((EditText) profile.findViewById(R.id.text_first_name)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_last_name).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_medical).getVisibility());
        // Northside's settings do not ask for a work number, so it is hidden and never posted.
        assertEquals(View.GONE, profile.findViewById(R.id.container_work_number).getVisibility());

        editOrSave(profile);
        ((EditText) profile.findViewById(R.id.text_last_name)).setText("Smith");
        ((EditText) profile.findViewById(R.id.text_cell_number)).setText("082 555 0101");
        ((EditText) profile.findViewById(R.id.text_medical_aid)).setText("Healthplan");
        addChild(profile, "Sam", "Smith", 1);
        // Kim is added and then removed again at row 1, so only Sam is posted.
        addChild(profile, "Kim", "Smith", 0);
        ((LinearLayout) profile.findViewById(R.id.layout_children)).getChildAt(1)
                .findViewById(R.id.button_remove).performClick();
        assertEquals(1, ((LinearLayout) profile.findViewById(R.id.layout_children)).getChildCount());
        editOrSave(profile);
        assertTrue(program.awaitResult(2));

        JsonObject details = posted(10601L).getAsJsonObject("details");
        assertEquals("Pat", details.get("name").getAsString());
        assertEquals("Smith", details.get("surname").getAsString());
        assertEquals("082 555 0101", details.get("tel_cell").getAsString());
        assertEquals("Healthplan", details.get("medical").getAsString());
        assertFalse(details.has("tel_work"));
        assertEquals("[{\"name\":\"Sam\",\"surname\":\"Smith\",\"grade\":1112}]", details.get("children").toString());

        back(main, profile);
        // Reopening shows what was saved: the new surname and the remaining child.
        profile = open(main, R.id.action_profile, ProfileActivity.class);
        idle();
        assertEquals("Smith", ((EditText) profile.findViewById(R.id.text_last_name)).getText().toString());
        assertEquals("Sam", childName(profile, 0));
    }

    @Test
    public void theNumbersShowForEachFeedThatAsksForThem() {
        // Northside Primary's settings as changed to ask for no numbers; Harbour College asks
        // for a cell number but for no children.
        program.server.putItem(10601L, "client_settings", "{\"colors\": {\"1\": \"#2E7D32\"},"
                + " \"userInfo\": {\"enabled\": true, \"fields\": [\"name\", \"child_name\"]}}");
        MainActivity main = openMain(10601L, 10603L);
        ProfileActivity profile = open(main, R.id.action_profile, ProfileActivity.class);
        idle();
        View numbers = profile.findViewById(R.id.container_number);

        // The list is in title order: Harbour College is shown first.
        assertEquals(View.VISIBLE, numbers.getVisibility());
        // Navigation item 1 is Northside, which asks for no numbers.
        profile.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(View.GONE, numbers.getVisibility());
        profile.getSupportActionBar().setSelectedNavigationItem(0);
        idle();
        assertEquals(View.VISIBLE, numbers.getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.container_cell_number).getVisibility());
    }

    @Test
    public void anInvalidEmailIsRefusedAndNothingIsSaved() {
        MainActivity main = openMain(10601L);
        ProfileActivity profile = open(main, R.id.action_profile, ProfileActivity.class);
        idle();
        EditText email = profile.findViewById(R.id.text_email);

        editOrSave(profile);
        // An address with no @ is refused with the invalid_email message.
        email.setText("pat.example.org");
        editOrSave(profile);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.invalid_email), shadowOf(refused).getMessage().toString());

        email.setText(" ");
        editOrSave(profile);
        // A blank address brings up a different dialog. The field stays enabled because editing
        // continues, the stored email keeps its old value, and no service was started to send
        // anything.
        assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(email.isEnabled());
        assertEquals("parent@example.org", SharedPreferencesManager.getInstance(program.app).getUserEmail());
        assertNull(shadowOf(program.app).peekNextStartedService());
    }

    /** The identifiers the live feed tab lists. */
    private static List<Long> liveFeed(MainActivity main) {
        // Page 0 must be the LiveFeedFragment; the identifiers are the adapter's item ids in list
        // order.
        Fragment tab = main.getMainPagerAdapter().getFragment(0);
        assertTrue(tab instanceof LiveFeedFragment);
        ListView list = tab.getView().findViewById(R.id.list_feeds);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    /** The subscription list of a Channel/GradeActivity, its groups expanded and laid out. */
    private static ExpandableListView subscriptions(Activity screen) {
        // Every group is expanded and the looper idled so the child rows exist. Flat positions
        // then count the group row, so 0 is the header and 1 and 2 its children.
        ExpandableListView list = screen.findViewById(R.id.channel_list);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            list.expandGroup(i);
        }
        idle();
        return list;
    }

    private static boolean ticked(ExpandableListView list, int position) {
        // getChildAt counts only the rows on screen, so it matches the flat position only while
        // the list is unscrolled and every row fits.
        return list.getChildAt(position).findViewById(R.id.channel_checkmark).getVisibility() == View.VISIBLE;
    }

    private static void tap(ExpandableListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    @Test
    public void channelChangesAreSentAndFilterTheLiveFeed() {
        MainActivity main = openMain(10601L);
        assertTrue(liveFeed(main).contains(1198L));
        ChannelActivity channels = open(main, R.id.action_channels, ChannelActivity.class);
        ExpandableListView list = subscriptions(channels);

        // The list is not empty to the view, which would otherwise show its empty view.
        assertFalse(list.getAdapter().isEmpty());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Sport", ((TextView) list.getChildAt(1).findViewById(R.id.channel_title)).getText().toString());
        assertTrue(ticked(list, 1) && ticked(list, 2));
        // Deselect all unticks both channels and select all ticks them again.
        shadowOf(channels).clickMenuItem(R.id.deselect_all);
        idle();
        assertFalse(ticked(list, 1) || ticked(list, 2));
        shadowOf(channels).clickMenuItem(R.id.select_all);
        idle();
        assertTrue(ticked(list, 1) && ticked(list, 2));
        tap(list, 1);
        assertFalse(ticked(list, 1));
        // A tap stores the unsubscribed state at once, before the screen is left.
        assertFalse(program.daoSession.getChannelDao().load(1101L).getSubscribed());

        back(main, channels);
        assertTrue(program.awaitResult(2));
        // Only channel 1102 is posted. The live feed then drops item 1198 and keeps 1197, polled
        // because it reloads off the main thread.
        assertEquals("[1102]", posted(10601L).get("channels").toString());
        HostRunner.runUntil(() -> !liveFeed(main).contains(1198L), Program.TIMEOUT);
        assertTrue(liveFeed(main).contains(1197L));
    }

    @Test
    public void gradeChangesAreSentAndFilterTheHomework() {
        MainActivity main = openMain(10601L, 10603L);
        assertTrue(liveFeed(main).contains(1191L));
        GradeActivity grades = open(main, R.id.action_grades, GradeActivity.class);
        ExpandableListView list = subscriptions(grades);

        assertFalse(list.getAdapter().isEmpty());
        // Harbour College's settings do not enable homework.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The group id is the feed id, so only Northside's grades are listed.
        assertEquals(10601L, list.getExpandableListAdapter().getGroupId(0));
        assertEquals("Grade 1", ((TextView) list.getChildAt(1).findViewById(R.id.channel_title)).getText().toString());
        // Unticking position 1 leaves grade 1112. Homework 1191 must then leave the live feed and
        // 1192 stay.
        tap(list, 1);
        assertFalse(ticked(list, 1));
        assertTrue(ticked(list, 2));

        back(main, grades);
        assertTrue(program.awaitResult(2));
        assertEquals("[1112]", posted(10601L).get("grades").toString());
        HostRunner.runUntil(() -> !liveFeed(main).contains(1191L), Program.TIMEOUT);
        assertTrue(liveFeed(main).contains(1192L));
    }

    @Test
    public void aFeedWhoseSettingsHaveNotArrivedIsLeftOutOfTheGradeList() {
        MainActivity main = openMain(10601L, 10603L);
        // As before Harbour College's first sync: no settings row.
        program.daoSession.getSettingsDao().deleteByKey(10603L);
        GradeActivity grades = open(main, R.id.action_grades, GradeActivity.class);

        ExpandableListView list = grades.findViewById(R.id.channel_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(10601L, list.getExpandableListAdapter().getGroupId(0));
    }
}
