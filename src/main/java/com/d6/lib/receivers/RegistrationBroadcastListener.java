package com.d6.lib.receivers;

/**
 * Hears the results of registering (DATA_REQUEST 2) and de-registering (DATA_REQUEST 5) feeds.
 */
public interface RegistrationBroadcastListener {

    void onRegistrationSuccessful();

    void onRegistrationPartiallySuccessful();

    void onRegistrationFailure();

    void onDeregistrationSuccessful();

    void onDeregistrationFailure();

    /**
     * The server refused a registration with a message, a page for the user to open.
     */
    void onAmadeusRegistrationFailure(String message);
}
