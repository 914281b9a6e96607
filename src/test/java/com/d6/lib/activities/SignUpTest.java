/*
 * Drives the sign-up screens under Robolectric against a Program fixture that is built before each
 * test and stopped after it. Tests build RegistrationActivity, FeedActivity, LoginActivity and
 * AutoRegisterActivity, click their views, and then check the stored preferences, the DAO rows and
 * the users and requests the fixture's server recorded. Background work is waited for with
 * program.awaitResult or HostRunner.runUntil before anything is read. Program.next takes the
 * current activity and the expected next activity class, and returns that next activity. The
 * feedChoice controller is set only by openFeedChoice, so a test that pauses the feed screen must
 * open it through that helper first.
 */
package com.d6.lib.activities;

import static com.d6.lib.Program.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.d6.lib.Program;
import com.d6.lib.R;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.HostRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Replaced before every test and stopped after it. Every DAO, preference and server check in a
     * test goes through this one instance.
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
     * Reads only the newest alert dialog. A check after a second failing click therefore sees the
     * second dialog, not the first. Returns null if no dialog was shown.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void registrationChecksTheFormStoresItAndOpensTheFeedChoice() {
        program.loadSettings();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        EditText email = registration.findViewById(R.id.edit_email);
        EditText name = registration.findViewById(R.id.edit_username);
        View signIn = registration.findViewById(R.id.button_sign_in);

        // The name is valid here, so the dialog can only come from the email check rejecting an
        // address that has no @.
        email.setText("pat.example.org");
        name.setText("Pat");
        signIn.performClick();
        assertEquals(registration.getString(R.string.invalid_email), latestDialogMessage());

        // With a valid address and an empty name, the failure moves to the name check, and the
        // screen must stay open so the user can correct it.
        email.setText("pat@example.org");
        name.setText("");
        signIn.performClick();
        assertEquals(registration.getString(R.string.invalid_name), latestDialogMessage());
        assertFalse(registration.isFinishing());

        // With both fields valid, the values are written to the shared preferences and the feed
        // choice is started.
        name.setText("Pat");
        signIn.performClick();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(program.app);
        assertEquals("pat@example.org", preferences.getUserEmail());
        assertEquals("Pat", preferences.getUserName());
        Program.next(registration, FeedActivity.class);
    }

    @Test
    public void skipOpensTheMainScreenAndDisabledRegistrationOpensItOnce() {
        program.loadSettings();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        View skip = registration.findViewById(R.id.button_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

        // Row 0 of the settings table holds the app-wide settings. The change takes effect only
        // after the app reloads them.
        Settings settings = program.daoSession.getSettingsDao().load(0L);
        settings.setRegistrationEnabled(false);
        program.daoSession.getSettingsDao().update(settings);
        program.app.loadGlobalSettings();
        registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // With registration turned off, RegistrationActivity goes to the main screen as soon as it
        // is created. It does so exactly once, because after the first intent is taken the queue
        // is empty.
        assertEquals(MainActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    /**
     * Controller of the FeedActivity opened by openFeedChoice. It is kept so that a test can
     * pause, stop and restart that screen later, and it stays null until openFeedChoice runs.
     */
    private ActivityController<FeedActivity> feedChoice;

    /** FeedActivity on a first start: the country is asked for, then the region's feeds load. */
    private FeedActivity openFeedChoice() {
        // setup() runs create, start and resume, so the country dialog is already showing when the
        // next lines run.
        feedChoice = Robolectric.buildActivity(FeedActivity.class).setup();
        FeedActivity feedActivity = feedChoice.get();
        // A stored country id of -1 sends the dialog's first item as the answer. With any other id
        // no dialog is answered, and the stored country is used.
        if (SharedPreferencesManager.getInstance(program.app).getCountryId() == -1) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        ListView feeds = feedActivity.findViewById(R.id.list_feeds);
        // The feeds load in the background. Waiting until the adapter has rows keeps callers from
        // tapping an empty list.
        HostRunner.runUntil(() -> feeds.getAdapter().getCount() > 0, Program.TIMEOUT);
        return feedActivity;
    }

    @Test
    public void choosingAFeedRegistersItAndTheMainScreenSyncsIt() {
        program.loadSettings();
        FeedActivity feedActivity = openFeedChoice();
        ListView feeds = feedActivity.findViewById(R.id.list_feeds);
        assertEquals("South Africa", program.daoSession.getCountryDao().load(1L).getName());
        // The picked country's regions fill the action bar's navigation list, here two of them,
        // and the list shows two feeds.
        assertEquals(2, feedActivity.getSupportActionBar().getNavigationItemCount());
        assertEquals(2, feeds.getAdapter().getCount());

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(feedActivity).getOptionsMenu().findItem(R.id.action_search));
        // The query "north" leaves one of the two feeds. Clearing it restores the full list before
        // the tap below.
        search.setQuery("north", false);
        assertEquals(1, feeds.getAdapter().getCount());
        search.setQuery("", false);

        // The row for feed 10601 is found by its id, and pressing subscribe then registers that
        // feed with the server.
        tap(feedActivity.findViewById(R.id.list_feeds), 10601L);
        feedActivity.findViewById(R.id.subscribe).performClick();
        assertTrue(program.awaitResult(2));

        UserFeed userFeed = program.daoSession.getUserFeedDao().load(10601L);
        // The userID the server holds under this feed and the device's UUID must equal the one
        // saved locally, which shows the registration reply was stored.
        assertEquals(program.server.users().get(10601L).get(userFeed.getUuid()).get("userID").getAsLong(),
                userFeed.getUserId().longValue());
        Intent main = shadowOf(feedActivity).peekNextStartedActivity();
        // NEW_TASK together with CLEAR_TASK starts the main screen in a fresh task, so Back cannot
        // return to the feed choice.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());

        // Opening the main screen starts a content sync. A request to /content.php and the stored
        // news item 1197 show that it ran for the new feed.
        Program.next(feedActivity, MainActivity.class);
        assertTrue(program.awaitResult(1));
        assertTrue(program.server.requests("/content.php") > 0);
        assertNotNull(program.daoSession.getNewsDao().load(1197L));
    }

    @Test
    public void aMainScreenOpenedBeforeAnyFeedIsChosenLeavesTheFirstFeedsSyncToRun() {
        program.loadSettings();
        // Registration skipped: the main screen's sync has no feed yet and ends at once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(program.awaitResult(1));

        // The feed chosen after that earlier sync must still get its own first sync when the main
        // screen opens again.
        FeedActivity feedActivity = openFeedChoice();
        tap(feedActivity.findViewById(R.id.list_feeds), 10601L);
        feedActivity.findViewById(R.id.subscribe).performClick();
        assertTrue(program.awaitResult(2));
        Program.next(feedActivity, MainActivity.class);
        // The test passes only once news item 1197 is stored, which shows the new feed's sync ran.
        HostRunner.runUntil(() -> program.daoSession.getNewsDao().load(1197L) != null, Program.TIMEOUT);
    }

    @Test
    public void afterSignUpTheMainScreenTakesOnTheFeedsOwnSettingsOnceTheFirstSyncBringsThem() {
        program.loadSettings();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) registration.findViewById(R.id.edit_email)).setText("pat@example.org");
        ((EditText) registration.findViewById(R.id.edit_username)).setText("Pat");
        registration.findViewById(R.id.button_sign_in).performClick();
        assertEquals(FeedActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        FeedActivity feedActivity = openFeedChoice();
        tap(feedActivity.findViewById(R.id.list_feeds), 10601L);
        feedActivity.findViewById(R.id.subscribe).performClick();
        assertTrue(program.awaitResult(2));

        MainActivity main = Program.next(feedActivity, MainActivity.class);
        // Before the first sync finishes, the second tab is titled News.
        assertEquals("News", MainScreenTest.tabTitles(main).get(1));
        assertTrue(program.awaitResult(1));
        // When the sync brings the feed's own settings, the main screen starts a new copy of
        // itself. That copy takes its tab titles and its tab bar colour from those settings.
        MainActivity feedsOwn = Program.next(main, MainActivity.class);
        assertEquals(List.of("Live feed", "Northside news", "Events", "Multimedia", "Resources", "Homework",
                "Contacts", "Coupons", "Portal"), MainScreenTest.tabTitles(feedsOwn));
        assertEquals(0xFF2E7D32, ((ColorDrawable) feedsOwn.findViewById(R.id.tab_scroll).getBackground()).getColor());
        // The screen that follows the feed's settings is not opened again by its own sync.
        assertTrue(program.awaitResult(1));
        assertNull(shadowOf(feedsOwn).getNextStartedActivity());
    }

    @Test
    public void untickingASubscribedFeedDeregistersItAndDropsItsItems() {
        // Feed 10601 starts out registered, so tapping it below unticks it rather than
        // subscribing.
        program.registeredUser(10601L);
        FeedActivity feedActivity = openFeedChoice();
        tap(feedActivity.findViewById(R.id.list_feeds), 10601L);
        feedActivity.findViewById(R.id.subscribe).performClick();

        // Deregistering deletes one user on the server, marks the user feed inactive and removes
        // every feed item linked to it.
        assertTrue(program.awaitResult(5));
        assertEquals(1, program.server.deletedUsers().size());
        assertFalse(program.daoSession.getUserFeedDao().load(10601L).getActive());
        assertEquals(0, program.daoSession.getFeedItemDao().queryBuilder()
                .where(FeedItemDao.Properties.UserFeedId.eq(10601L)).count());
        Program.next(feedActivity, MainActivity.class);
    }

    @Test
    public void newerSettingsOfAnAppWithoutAFeedChoiceReplaceItsFeedsAndTranslations() {
        program.useApp(2);
        program.loadSettings();
        // The server's settings have changed since they were stored.
        Settings settings = program.daoSession.getSettingsDao().load(0L);
        settings.setSerial(199L);
        program.daoSession.getSettingsDao().update(settings);
        // The second load sees a serial that differs from the stored one, so it replaces the
        // stored feeds and translations instead of keeping them.
        program.loadSettings();

        assertEquals("Hillcrest School", program.daoSession.getFeedDao().load(20001L).getTitle());
        // Exactly one strings row remains, so the translations were replaced and not appended to.
        assertEquals(1, program.daoSession.getStringsDao().count());
    }

    @Test
    public void aCountryWithoutRegionsLeavesTheRegionListEmpty() {
        program.loadSettings();
        FeedActivity feedActivity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // Botswana, which the settings give no regions.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // There is no list to wait on, so the host runs for a fixed span before the check.
        HostRunner.run(200);
        assertEquals(0, feedActivity.getSupportActionBar().getNavigationItemCount());
    }

    @Test
    public void theFeedListIsAskedForInAsciiDigitsOnADeviceWritingArabicDigits() {
        program.loadSettings();
        Locale locale = Locale.getDefault();
        // Under an Arabic default locale, number formatting can produce Arabic-Indic digits. The
        // finally block restores the previous locale so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            program.dataServiceHelper.loadFeeds(1L, 1L);
            assertTrue(program.awaitResult(0));
        } finally {
            Locale.setDefault(locale);
        }
        // The feed was stored with its title, which shows the ids in the request reached the
        // server in a form it accepted.
        assertEquals("Northside Primary", program.daoSession.getFeedDao().load(10601L).getTitle());
    }

    @Test
    public void aFailingFeedListShowsTheError() {
        program.loadSettings();
        // The next call to /clients.php answers 500, so the feed list fails once the first country
        // is picked.
        program.server.failNext("/clients.php", 500);
        Robolectric.buildActivity(FeedActivity.class).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // awaitResult reports false for the failed load, and the connection error is shown in a
        // dialog.
        assertFalse(program.awaitResult(0));
        assertEquals("There was a problem connecting to the server.", latestDialogMessage());
    }

    /** Subscribes to the private feed: FeedActivity asks for its login. */
    private LoginActivity openLogin(FeedActivity feedActivity) {
        // Subscribing to feed 10602 starts LoginActivity for a result instead of registering the
        // feed at once.
        tap(feedActivity.findViewById(R.id.list_feeds), 10602L);
        feedActivity.findViewById(R.id.subscribe).performClick();
        Intent login = shadowOf(feedActivity).peekNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Program.next(feedActivity, LoginActivity.class);
    }

    /**
     * The reply comes in the background, so callers must wait before checking the outcome.
     */
    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void aSecureFeedIsRegisteredAfterItsLogin() {
        program.loadSettings();
        FeedActivity feedActivity = openFeedChoice();
        LoginActivity login = openLogin(feedActivity);

        // A wrong password shows the credentials error while keeping the screen open and the
        // button enabled for another try.
        logIn(login, "parent", "wrong");
        assertTrue(program.awaitResult(19));
        assertEquals("You provided incorrect login credentials.", latestDialogMessage());
        assertTrue(login.findViewById(R.id.button_login).isEnabled());
        assertFalse(login.isFinishing());

        logIn(login, "parent", "secret123");
        HostRunner.runUntil(login::isFinishing, Program.TIMEOUT);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The login's result is handed to the feed screen by hand. The feed screen then registers
        // 10602 and stores its user id.
        shadowOf(feedActivity).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertTrue(program.awaitResult(2));
        assertNotNull(program.daoSession.getUserFeedDao().load(10602L).getUserId());
        Program.next(feedActivity, MainActivity.class);
    }

    @Test
    public void answersThatComeWhileTheUserIsAwayAreTakenOnReturn() {
        program.loadSettings();
        FeedActivity feedActivity = openFeedChoice();
        tap(feedActivity.findViewById(R.id.list_feeds), 10602L);
        feedActivity.findViewById(R.id.subscribe).performClick();
        // Built from the started intent so that this controller can drive the login screen's
        // lifecycle.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(feedActivity).getNextStartedActivity()).setup();

        logIn(login.get(), "parent", "secret123");
        // The auth reply arrives while the login screen is stopped. It must still be applied on
        // restart, which finishes the screen with RESULT_OK.
        login.pause().stop();
        assertTrue(program.awaitResult(19));
        login.restart().resume();
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());

        shadowOf(feedActivity).receiveResult(login.get().getIntent(), Activity.RESULT_OK, null);
        // In the same way, the registration reply arrives while the feed screen is stopped, and
        // after it resumes it must still go on to the main screen.
        feedChoice.pause().stop();
        assertTrue(program.awaitResult(2));
        feedChoice.restart().resume();
        Program.next(feedActivity, MainActivity.class);
    }

    @Test
    public void aFeedUntickedWithACancelledLoginIsStillDeregistered() {
        program.registeredUser(10601L);
        FeedActivity feedActivity = openFeedChoice();
        // Unticks the registered feed 10601 before openLogin ticks the secure feed 10602.
        tap(feedActivity.findViewById(R.id.list_feeds), 10601L);
        LoginActivity login = openLogin(feedActivity);

        // Skipping the login passes back whatever result code the screen set, and the untick of
        // 10601 must still deregister it on the server.
        login.findViewById(R.id.button_skip).performClick();
        shadowOf(feedActivity).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        assertTrue(program.awaitResult(5));
        assertEquals(1, program.server.deletedUsers().size());
        Program.next(feedActivity, MainActivity.class);
    }

    @Test
    public void aFailedLoginConnectionIsShown() {
        program.loadSettings();
        LoginActivity login = openLogin(openFeedChoice());
        // Failing /auth.php once makes the login end with the authentication error dialog and a
        // false result.
        program.server.failNext("/auth.php", 500);

        logIn(login, "parent", "secret123");
        assertFalse(program.awaitResult(19));
        assertEquals("There was a problem authenticating with the server.", latestDialogMessage());
    }

    @Test
    public void aSingleSchoolAppRegistersItsFeedAndOpensTheMainScreen() {
        program.useApp(2);
        program.loadSettings();
        FeedActivity feedActivity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // With this app's settings, the feed screen passes straight to automatic registration
        // instead of showing a list.
        AutoRegisterActivity autoRegister = Program.next(feedActivity, AutoRegisterActivity.class);

        HostRunner.runUntil(autoRegister::isFinishing, Program.TIMEOUT);
        // The feed is stored as synced, and the server holds a user for it.
        assertTrue(program.daoSession.getUserFeedDao().load(20001L).getSynced());
        assertTrue(program.server.users().containsKey(20001L));
        Program.next(autoRegister, MainActivity.class);
    }

    @Test
    public void aRefusedSingleSchoolRegistrationOpensTheServersPage() {
        program.useApp(3);
        program.loadSettings();
        FeedActivity feedActivity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        AutoRegisterActivity autoRegister = Program.next(feedActivity, AutoRegisterActivity.class);

        HostRunner.runUntil(autoRegister::isFinishing, Program.TIMEOUT);
        // For app 3 the registration is refused, so the server's sign-up page opens in a web view
        // and the preferences record that authentication is needed.
        WebviewActivity page = Program.next(autoRegister, WebviewActivity.class);
        assertEquals("https://preauth.feedhost.example/signup?feed=10605", page.getIntent().getStringExtra("DATA"));
        assertTrue(SharedPreferencesManager.getInstance(program.app).needsAuth());
    }

    @Test
    public void aSyncStoresEveryKindAndTheNextOneOnlyNewerChanges() {
        // The counts are checked straight after registeredUser, so its setup must already include
        // a first sync of every content kind.
        program.registeredUser(10601L);
        assertEquals(1, program.daoSession.getAlertDao().count());
        assertEquals(1, program.daoSession.getCalendarDao().count());
        assertTrue(program.daoSession.getCalendarREDao().count() > 0);
        assertEquals(2, program.daoSession.getContactDao().count());
        assertEquals(2, program.daoSession.getGalleryDao().count());
        assertEquals(2, program.daoSession.getHomeworkDao().count());
        assertEquals(2, program.daoSession.getNewsDao().count());
        assertEquals(1, program.daoSession.getResourceDao().count());
        assertEquals(2, program.daoSession.getChannelDao().count());
        assertEquals(2, program.daoSession.getGradeDao().count());
        assertNotNull(program.daoSession.getSettingsDao().load(10601L));
        assertEquals(1, program.daoSession.getCustomTabDao().count());
        // The user feed's stored serial is what lets the next sync ask only for newer changes.
        assertEquals(Long.valueOf(20), program.daoSession.getUserFeedDao().load(10601L).getSerial());
        assertFalse(program.app.getApplicationSettings() == null);

        // Had the server sent everything again, the news item removed here would come back.
        program.daoSession.getNewsDao().deleteByKey(1198L);
        program.server.putItem(10601L, "alert", "{\"identifier\": 1153, \"date\": \"2027-01-02 08:00:00\","
                + " \"lang\": {\"en\": {\"title\": \"Sports kit reminder\"}}}");
        program.sync();
        // News item 1198 stays deleted while the new alert 1153 arrives, so the sync fetched only
        // the changes.
        assertNull(program.daoSession.getNewsDao().load(1198L));
        assertNotNull(program.daoSession.getAlertDao().load(1153L));

        // A deletion on the server removes the feed item locally on the next sync.
        program.server.deleteItem(10601L, 1197L);
        program.sync();
        assertNull(program.daoSession.getFeedItemDao().load(1197L));
    }

    @Test
    public void theLoginSettingASyncBringsGoesToTheSyncedFeed() {
        program.registeredUser(10601L, 10603L);
        // The login setting sent for feed 10603 marks only that feed as secure, and feed 10601 in
        // the same sync is left as it was.
        program.server.putItem(10603L, "client_settings", "{\"showLogin\": true}");
        program.sync();
        assertTrue(program.daoSession.getFeedDao().load(10603L).getSecure());
        assertFalse(program.daoSession.getFeedDao().load(10601L).getSecure());
    }

    @Test
    public void aFailedSyncDoesNotStopTheNextRefresh() {
        program.registeredUser(10601L);
        // The first content sync fails. The next sync must still run and fetch the alert added
        // after it.
        program.server.failNext("/content.php", 500);
        program.dataServiceHelper.loadAllContent(program.activeFeeds());
        assertFalse(program.awaitResult(1));

        program.server.putItem(10601L, "alert", "{\"identifier\": 1154, \"date\": \"2027-01-03 08:00:00\","
                + " \"lang\": {\"en\": {\"title\": \"Library closed\"}}}");
        program.sync();
        assertNotNull(program.daoSession.getAlertDao().load(1154L));
    }
}
