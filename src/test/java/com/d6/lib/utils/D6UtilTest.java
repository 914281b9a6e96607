/*
 * Checks that the event bus from D6Util delivers an event posted on a worker thread on the main
 * thread. The subscriber records the thread it runs on. That thread must still be null after the
 * worker has finished, and must be the main looper's thread once the looper has idled.
 */
package com.d6.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class D6UtilTest {

    private Thread deliveredOn;

    @Subscribe
    public void onSettings(FeedSettingsLoadedEvent event) {
        deliveredOn = Thread.currentThread();
    }

    @Test
    public void aWorkerThreadPostIsDeliveredOnTheMainThread() throws Exception {
        D6Util.getInstance().getEventBus().register(this);
        try {
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    D6Util.getInstance().getEventBus().post(new FeedSettingsLoadedEvent());
                }
            });
            worker.start();
            worker.join();
            assertNull(deliveredOn);

            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Looper.getMainLooper().getThread(), deliveredOn);
        } finally {
            // Unregistering in finally keeps this test object off the bus even when an assertion
            // fails.
            D6Util.getInstance().getEventBus().unregister(this);
        }
    }
}
