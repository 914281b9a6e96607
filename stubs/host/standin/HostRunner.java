// Part of the Robolectric host, not of the app: does what Android does between the app's steps.
// It runs each service the app starts (Robolectric only records startService), runs the main
// looper, its clock moving on, so Volley answers, AsyncTask results, broadcasts and delayed work
// are delivered, and opens the activity a screen starts. Before a test ends it lets the program
// finish what it started, as one JVM runs every test and late work would reach the next one.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public final class HostRunner {

    private static final List<Service> services = new ArrayList<>();
    private static AtomicInteger tasks = new AtomicInteger();
    private static AtomicInteger requests = new AtomicInteger();

    private HostRunner() {
    }

    /** Counts, from the application's start, its background tasks and its queue's requests. */
    static void track(RequestQueue queue) {
        services.clear();
        AtomicInteger unfinishedTasks = tasks = new AtomicInteger();
        AtomicInteger unfinishedRequests = requests = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            unfinishedTasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    unfinishedTasks.decrementAndGet();
                }
            });
        });
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                unfinishedRequests.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                unfinishedRequests.decrementAndGet();
            }
        });
    }

    /**
     * Runs the program until the work it has started is done: services, background tasks and
     * their results, and the requests of the application's queue, each checked after the work
     * that can start it.
     */
    public static void settle(long timeoutMillis) {
        runUntil(() -> services.stream().allMatch(s -> !(s instanceof IntentService) || shadowOf(s).isStoppedBySelf())
                && tasks.get() == 0 && requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null, timeoutMillis);
    }

    /** Runs the services started so far, in the order they were started. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        int startId = 1;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(service, intent).create().startCommand(0, startId++).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the program run until the condition holds; fails after the timeout. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            // The app's clock moves on with the loop, so delayed main-thread work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the program did not get there in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the program run for a while: services, network answers and background work. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end, millis + 60000);
    }

    /** Opens the activity that this one started, as Android would; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<T> activity = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(activity, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
