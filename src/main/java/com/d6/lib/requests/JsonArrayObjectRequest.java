/*
 * Sends a JSON object as a POST body and expects a JSON array back. The parsed array is handed,
 * together with the UserFeed given at construction, to a UserFeedResponse callback. A body that
 * reads exactly "null" becomes an empty array instead of a parse error.
 */
package com.d6.lib.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.d6.lib.models.UserFeed;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayObjectRequest extends JsonArrayRequest {

    private JSONObject jsonObject;
    private UserFeed userFeed;
    private UserFeedResponse userFeedResponse;

    public JsonArrayObjectRequest(String url,
                                  JSONObject jObj,
                                  UserFeedResponse userFeedResponse,
                                  Response.ErrorListener listener,
                                  UserFeed userFeed) {
        // No success listener is passed, because deliverResponse is overridden to call
        // userFeedResponse instead.
        super(url, null, listener);
        this.userFeedResponse = userFeedResponse;
        jsonObject = jObj;
        this.userFeed = userFeed;
    }

    @Override
    public byte[] getBody() {
        try {
            return jsonObject.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        userFeedResponse.onResponse(response, userFeed);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {

            // a literal "null" body is treated as an empty array
            if (response != null && response.data.length > 0) {
                String json = new String(response.data, "UTF-8");
                if (json.equals("null")) {
                    return Response.success(new JSONArray(), null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Empty bodies and any other text go through the standard JSON array parsing.
        return super.parseNetworkResponse(response);
    }

    @Override
    public int getMethod() {
        // POST is forced so that the body from getBody is sent.
        return Method.POST;
    }
}
