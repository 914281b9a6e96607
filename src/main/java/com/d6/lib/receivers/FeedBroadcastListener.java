package com.d6.lib.receivers;

/**
 * Hears the feed list request's result (DATA_REQUEST 0).
 */
public interface FeedBroadcastListener {

    void onLoadingFeedsSuccessful();

    void onLoadingFeedsFailed();
}
