package com.d6.lib.event;

/**
 * A feed's client settings were stored.
 */
public class FeedSettingsLoadedEvent {
}
