package com.d6.lib.receivers;

/**
 * Hears the content sync's result (DATA_REQUEST 1), sent once the DataCache has been reloaded.
 */
public interface ContentBroadcastListener {

    void onContentLoaded();

    void onContentLoadFailed();
}
