/*
 * Lets Volley send a JSON array as the body while expecting a JSON object back. The constructor
 * turns the array into text, and parseNetworkResponse decodes the answer bytes with the charset
 * named in its headers before parsing them.
 */
package com.d6.lib.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSONArray body and reads a JSONObject answer.
 */
public class JsonObjectArrayRequest extends JsonRequest<JSONObject> {

    public JsonObjectArrayRequest(int method, String url, JSONArray jsonRequest,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        // A null array sends no body, rather than the text "null".
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Answer text that is not a single JSON object, such as an array, becomes a ParseError
            // instead of a success.
            return Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
