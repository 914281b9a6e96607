package com.d6.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.d6.lib.activities.MainActivity;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.FeedServer;
import standin.HostRouting;
import standin.HostRunner;

/**
 * Test support: the stand-in feed server, the app, the results DataService broadcasts, and the
 * steps a user has already taken, done through the same helper calls the screens make.
 */
public class Program {

    public static final long TIMEOUT = 30000;

    public final FeedServer server;
    public final D6CommunicatorApplication app;
    public final DaoSession daoSession;
    public final DataServiceHelper dataServiceHelper;
    private final List<Intent> results = new ArrayList<>();

    public Program() throws IOException {
        server = new FeedServer(FeedServer.DATA);
        HostRouting.pointAt(server.port());
        app = (D6CommunicatorApplication) RuntimeEnvironment.getApplication();
        daoSession = app.getDaoSession();
        dataServiceHelper = DataServiceHelper.getInstance(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("DATA_INTENT"));
    }

    public void stop() {
        HostRunner.settle(TIMEOUT);
        server.stop();
    }

    /** Makes this install another app of the server's data (the manifest's app_id is 1). */
    public void useApp(int appId) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("app_id", appId);
    }

    /** Points the app's coupon service (the manifest's wigroup_base_url) at a stand-in on this port. */
    public void useCouponService(int port) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("wigroup_base_url", "http://127.0.0.1:" + port + "/");
    }

    /** Runs the program until DataService broadcasts the result of this request; its status. */
    public boolean awaitResult(int request) {
        HostRunner.runUntil(() -> find(request) != null, TIMEOUT);
        Intent result = find(request);
        results.remove(result);
        return result.getBooleanExtra("PROCESSOR_STATUS", false);
    }

    private Intent find(int request) {
        for (Intent intent : results) {
            if (intent.getIntExtra("DATA_REQUEST", -1) == request) {
                return intent;
            }
        }
        return null;
    }

    /** Forgets the results broadcast so far. */
    public void clearResults() {
        HostRunner.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        results.clear();
    }

    /** The global settings, fetched as LoadActivity fetches them. */
    public void loadSettings() {
        dataServiceHelper.loadGlobalSettings();
        assertTrue(awaitResult(20));
        app.loadGlobalSettings();
    }

    /**
     * A registered user subscribed to these public feeds of country 1, with their content synced,
     * as registration, FeedActivity and the first sync leave it.
     */
    public void registeredUser(long... feedIds) {
        loadSettings();
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(app);
        preferences.setUserEmail("parent@example.org");
        preferences.setUserName("Pat");
        preferences.setNeedsAuth(false);
        preferences.setCountryId(1L);
        dataServiceHelper.loadFeeds(1L, 1L);
        assertTrue(awaitResult(0));

        ArrayList<UserFeed> userFeeds = new ArrayList<>();
        for (long id : feedIds) {
            UserFeed userFeed = new UserFeed(id);
            userFeed.setUuid(UUID.randomUUID().toString());
            userFeed.setFeed(daoSession.getFeedDao().load(id));
            userFeed.setActive(true);
            userFeed.setSerial(-1L);
            userFeeds.add(userFeed);
        }
        dataServiceHelper.registerFeeds(userFeeds);
        assertTrue(awaitResult(2));
        sync();
    }

    /** A content sync of the active feeds, as a refresh starts it; waits for its success. */
    public void sync() {
        dataServiceHelper.loadAllContent(activeFeeds());
        assertTrue(awaitResult(1));
    }

    public ArrayList<UserFeed> activeFeeds() {
        return new ArrayList<>(daoSession.getUserFeedDao().queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true)).list());
    }

    /** MainActivity as a registered user opens it, its live feed filled. */
    public MainActivity openMain(long... feedIds) {
        registeredUser(feedIds);
        return openMain();
    }

    /** MainActivity as the registered user opens it again, its live feed filled. */
    public MainActivity openMain() {
        return mainScreen().get();
    }

    /** The same, with the controller that pauses, resumes or closes it. */
    public ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View liveFeed = showTab(main, 0).getView();
        SwipeRefreshLayout spinner = liveFeed.findViewById(R.id.list_live_feeds_refresh);
        ListView list = liveFeed.findViewById(R.id.list_feeds);
        // The sync the main screen starts has ended and the list shows its result.
        HostRunner.runUntil(() -> !spinner.isRefreshing() && list.getAdapter().getCount() > 0, TIMEOUT);
        HostRunner.run(200);
        return screen;
    }

    public static Fragment showTab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getMainPagerAdapter().getFragment(position);
    }

    /** The first view of this type in the tree, the root included; null when there is none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the Events tab's month view on to this month (the synced events are in January 2027). */
    public static void showMonth(CompactCalendarView calendar, int year, int month) {
        Calendar shown = Calendar.getInstance();
        shown.setTime(calendar.getFirstDayOfCurrentMonth());
        while (shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH) < year * 12 + month) {
            calendar.scrollRight();
            shown.setTime(calendar.getFirstDayOfCurrentMonth());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The rows that hold items, banner rows left out. */
    public static List<Long> items(ListView list) {
        List<Long> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != 7) {
                items.add(list.getAdapter().getItemId(i));
            }
        }
        return items;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of this item. */
    public static void tap(AdapterView<?> list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The activity this one started, opened as Android would; fails when it started none. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        T next = HostRunner.follow(from);
        assertTrue("expected " + expected.getSimpleName(), expected.isInstance(next));
        return next;
    }
}
