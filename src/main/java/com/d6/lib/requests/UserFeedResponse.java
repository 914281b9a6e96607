/*
 * Receives a JSON array answer together with the feed it belongs to.
 */
package com.d6.lib.requests;

import com.d6.lib.models.UserFeed;

import org.json.JSONArray;

public interface UserFeedResponse {

    void onResponse(JSONArray response, UserFeed feed);
}
