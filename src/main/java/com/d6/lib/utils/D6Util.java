/*
 * The single instance is created lazily under a lock, and the bus lives as long as that instance.
 */
package com.d6.lib.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the process-wide event bus. Events posted off the main thread are delivered on the main
 * thread, because their subscribers update views.
 */
public class D6Util {

    private static D6Util instance;

    private final Bus eventBus = new MainThreadBus();

    public static synchronized D6Util getInstance() {
        if (instance == null) {
            instance = new D6Util();
        }
        return instance;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    private static class MainThreadBus extends Bus {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            // ThreadEnforcer.ANY lets code register and post from any thread; the post override
            // below moves delivery to the main thread instead.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread the event is delivered at once, before post returns. From any
            // other thread it is queued, so its handlers run later, in the main looper's order.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
