/*
 * Callback that is handed the list of feed items from the data cache.
 */
package com.d6.lib.services;

import com.d6.lib.models.FeedItem;

import java.util.List;

public interface OnDataCacheReadyListener {

    void onDataCacheReady(List<FeedItem> items);
}
