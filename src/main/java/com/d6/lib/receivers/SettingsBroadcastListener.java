package com.d6.lib.receivers;

/**
 * Hears the global settings request's result (DATA_REQUEST 20).
 */
public interface SettingsBroadcastListener {

    void onSettingsRecieved();

    void onSettingsUpToDate();

    void onSettingsFailed();
}
