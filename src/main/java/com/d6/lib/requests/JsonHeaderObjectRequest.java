/*
 * Sends a JSON object body through Volley and parses a JSON object answer, as its parent does. It
 * replaces the headers with exactly two, which mark the body and the expected answer as JSON.
 */
package com.d6.lib.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest that also names its JSON content in the request headers.
 */
public class JsonHeaderObjectRequest extends JsonObjectRequest {

    public JsonHeaderObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The map is built fresh on each call and is not merged with the parent's headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "application/json");
        return headers;
    }
}
