/*
 * Each broadcast leads to at most one callback. The request code picks a listener field, and the
 * status extra picks that listener's success or failure method. The listeners are plain fields
 * filled by the setters, and any of them may be left null, in which case that request's broadcasts
 * are dropped. A listener is read only when a broadcast arrives, so replacing or clearing one
 * takes effect from the next broadcast on.
 */
package com.d6.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.d6.lib.services.DataService;

/**
 * Routes DataService's local "DATA_INTENT" broadcasts by their DATA_REQUEST code and
 * PROCESSOR_STATUS to the listener set for that request. Codes without a listener, and the
 * per-type processor codes, are ignored.
 */
public class DataServiceBroadcastReceiver extends BroadcastReceiver {

    private SettingsBroadcastListener settingsBroadcastListener;
    private FeedBroadcastListener feedBroadcastListener;
    private RegistrationBroadcastListener registrationBroadcastListener;
    private ContentBroadcastListener contentBroadcastListener;
    private AuthenticateBroadcastReceiver authenticateBroadcastReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without a request code is treated as INVALID_REQUEST.
        int request = intent.getIntExtra("DATA_REQUEST", DataService.INVALID_REQUEST);
        // A missing status counts as failure, so such a broadcast reaches the failure method.
        boolean successful = intent.getBooleanExtra("PROCESSOR_STATUS", false);

        switch (request) {
            case DataService.REQUEST_GLOBAL_SETTINGS:
                if (settingsBroadcastListener != null) {
                    if (successful) {
                        settingsBroadcastListener.onSettingsRecieved();
                    } else {
                        settingsBroadcastListener.onSettingsFailed();
                    }
                }
                break;
            case DataService.REQUEST_FEEDS:
                if (feedBroadcastListener != null) {
                    if (successful) {
                        feedBroadcastListener.onLoadingFeedsSuccessful();
                    } else {
                        feedBroadcastListener.onLoadingFeedsFailed();
                    }
                }
                break;
            case DataService.REQUEST_REGISTER:
                if (registrationBroadcastListener != null) {
                    // A registration failure splits on this extra: with a message the listener
                    // receives it, and without one it gets the generic failure. On success the
                    // message is ignored.
                    String message = intent.getStringExtra("AMADEUSDATA");
                    if (successful) {
                        registrationBroadcastListener.onRegistrationSuccessful();
                    } else if (message != null) {
                        registrationBroadcastListener.onAmadeusRegistrationFailure(message);
                    } else {
                        registrationBroadcastListener.onRegistrationFailure();
                    }
                }
                break;
            // De-registration uses the same listener as registration but reads no message extra.
            case DataService.REQUEST_DEREGISTER:
                if (registrationBroadcastListener != null) {
                    if (successful) {
                        registrationBroadcastListener.onDeregistrationSuccessful();
                    } else {
                        registrationBroadcastListener.onDeregistrationFailure();
                    }
                }
                break;
            case DataService.REQUEST_CONTENT:
                if (contentBroadcastListener != null) {
                    if (successful) {
                        contentBroadcastListener.onContentLoaded();
                    } else {
                        contentBroadcastListener.onContentLoadFailed();
                    }
                }
                break;
            // Authentication has three outcomes: a failed request; a completed one whose
            // "response" extra is true, meaning accepted; or a completed one whose extra is false
            // or missing, meaning denied.
            case DataService.REQUEST_AUTH:
                if (authenticateBroadcastReceiver != null) {
                    if (!successful) {
                        authenticateBroadcastReceiver.onAuthenticatedFailure();
                    } else if (intent.getBooleanExtra("response", false)) {
                        authenticateBroadcastReceiver.onAuthenticatedSuccessful();
                    } else {
                        authenticateBroadcastReceiver.onAuthenticatedDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each setter replaces the previous listener, and passing null stops that request's callbacks.
     */
    public void setSettingsBroadcastListener(SettingsBroadcastListener settingsBroadcastListener) {
        this.settingsBroadcastListener = settingsBroadcastListener;
    }

    public void setFeedBroadcastListener(FeedBroadcastListener feedBroadcastListener) {
        this.feedBroadcastListener = feedBroadcastListener;
    }

    public void setRegistrationBroadcastListener(RegistrationBroadcastListener registrationBroadcastListener) {
        this.registrationBroadcastListener = registrationBroadcastListener;
    }

    public void setContentBroadcastListener(ContentBroadcastListener contentBroadcastListener) {
        this.contentBroadcastListener = contentBroadcastListener;
    }

    public void setAuthenticateBroadcastReceiver(AuthenticateBroadcastReceiver authenticateBroadcastReceiver) {
        this.authenticateBroadcastReceiver = authenticateBroadcastReceiver;
    }
}
