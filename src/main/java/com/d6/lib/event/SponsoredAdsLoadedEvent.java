package com.d6.lib.event;

/**
 * The sponsored banner pool was loaded.
 */
public class SponsoredAdsLoadedEvent {
}
