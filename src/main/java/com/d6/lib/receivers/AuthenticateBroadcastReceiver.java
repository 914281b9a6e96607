package com.d6.lib.receivers;

/**
 * Hears a secure feed's login result (DATA_REQUEST 19).
 */
public interface AuthenticateBroadcastReceiver {

    void onAuthenticatedSuccessful();

    void onAuthenticatedFailure();

    void onAuthenticatedDenied();
}
