/*
 * Checks that DataServiceBroadcastReceiver, registered for the "DATA_INTENT" action, turns a
 * result broadcast into exactly one listener callback, chosen by the integer "DATA_REQUEST" extra
 * and the boolean "PROCESSOR_STATUS" extra. The setup installs five listeners whose callbacks each
 * append a distinct tag to one shared list. Each assertion builds an intent, clears the list,
 * delivers the intent synchronously and compares the tags it produced. Request codes 20, 0, 2, 5,
 * 1 and 19 must reach settings, feeds, registration, deregistration, content and authentication,
 * while 18, 6 and 22 must reach none.
 */
package com.d6.lib.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServiceBroadcastReceiverTest {

    /**
     * Tags in the order the callbacks fired, shared by every listener below; send clears it, so it
     * only ever holds one broadcast's callbacks.
     */
    private final List<String> heard = new ArrayList<>();
    private LocalBroadcastManager broadcastManager;

    @Before
    public void registerListeners() {
        DataServiceBroadcastReceiver receiver = new DataServiceBroadcastReceiver();
        receiver.setSettingsBroadcastListener(new SettingsBroadcastListener() {
            public void onSettingsRecieved() { heard.add("settings"); }
            public void onSettingsUpToDate() { heard.add("upToDate"); }
            public void onSettingsFailed() { heard.add("settingsFailed"); }
        });
        receiver.setFeedBroadcastListener(new FeedBroadcastListener() {
            public void onLoadingFeedsSuccessful() { heard.add("feeds"); }
            public void onLoadingFeedsFailed() { heard.add("feedsFailed"); }
        });
        receiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            public void onRegistrationSuccessful() { heard.add("registered"); }
            public void onRegistrationPartiallySuccessful() { heard.add("partial"); }
            public void onRegistrationFailure() { heard.add("registrationFailed"); }
            public void onDeregistrationSuccessful() { heard.add("deregistered"); }
            public void onDeregistrationFailure() { heard.add("deregistrationFailed"); }
            // Prefixes the passed message so this callback can be told apart from the plain
            // registration failure and its argument checked as received.
            public void onAmadeusRegistrationFailure(String message) { heard.add("page " + message); }
        });
        receiver.setContentBroadcastListener(new ContentBroadcastListener() {
            public void onContentLoaded() { heard.add("content"); }
            public void onContentLoadFailed() { heard.add("contentFailed"); }
        });
        receiver.setAuthenticateBroadcastReceiver(new AuthenticateBroadcastReceiver() {
            public void onAuthenticatedSuccessful() { heard.add("authenticated"); }
            public void onAuthenticatedFailure() { heard.add("authFailed"); }
            public void onAuthenticatedDenied() { heard.add("denied"); }
        });
        broadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The filter admits only intents whose action is "DATA_INTENT", so result must build every
        // test intent with that action.
        broadcastManager.registerReceiver(receiver, new IntentFilter("DATA_INTENT"));
    }

    /**
     * Builds a result broadcast: the request code picks the listener, and the status picks the
     * success or failure callback.
     */
    private Intent result(int request, boolean status) {
        return new Intent("DATA_INTENT").putExtra("DATA_REQUEST", request).putExtra("PROCESSOR_STATUS", status);
    }

    private List<String> send(Intent intent) {
        heard.clear();
        // sendBroadcastSync runs the matching receivers on this thread before it returns, so every
        // callback has fired by the time the list is copied.
        broadcastManager.sendBroadcastSync(intent);
        // Returns a copy because the next send clears heard.
        return new ArrayList<>(heard);
    }

    @Test
    public void eachRequestCodeReachesItsListener() {
        assertEquals(List.of("settings"), send(result(20, true)));
        assertEquals(List.of("settingsFailed"), send(result(20, false)));
        assertEquals(List.of("feeds"), send(result(0, true)));
        assertEquals(List.of("feedsFailed"), send(result(0, false)));
        assertEquals(List.of("registered"), send(result(2, true)));
        assertEquals(List.of("registrationFailed"), send(result(2, false)));
        // A failed registration (code 2, status false) that carries the "AMADEUSDATA" extra goes
        // to the message callback instead of the plain failure, and the extra's value reaches that
        // callback unchanged.
        assertEquals(List.of("page https://example.org/form"),
                send(result(2, false).putExtra("AMADEUSDATA", "https://example.org/form")));
        assertEquals(List.of("deregistered"), send(result(5, true)));
        assertEquals(List.of("deregistrationFailed"), send(result(5, false)));
        assertEquals(List.of("content"), send(result(1, true)));
        assertEquals(List.of("contentFailed"), send(result(1, false)));
        // For code 19 with status true, the "response" extra decides the outcome: true gives the
        // authenticated callback and false gives the denied one. Status false gives the failure
        // callback without any "response" extra.
        assertEquals(List.of("authenticated"), send(result(19, true).putExtra("response", true)));
        assertEquals(List.of("denied"), send(result(19, true).putExtra("response", false)));
        assertEquals(List.of("authFailed"), send(result(19, false)));
    }

    @Test
    public void processorAndUploadCodesAreIgnored() {
        // Each of these codes is sent with a single status, and no listener may fire for it.
        assertEquals(List.of(), send(result(18, true)));
        assertEquals(List.of(), send(result(6, false)));
        assertEquals(List.of(), send(result(22, true)));
    }
}
