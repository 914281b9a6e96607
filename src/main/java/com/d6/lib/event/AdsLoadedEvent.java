package com.d6.lib.event;

/**
 * The regular banner pool was loaded.
 */
public class AdsLoadedEvent {
}
