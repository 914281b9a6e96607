/*
 * Sends one fire-and-forget GET request per banner impression to the banner's log URL, with
 * client, user, banner and type values as query parameters. A single instance, built on first use,
 * owns one Volley request queue. Responses and errors are only written to the log.
 */
package com.d6.lib.ads;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Locale;
import java.util.Random;

public class AdImpressionLogger {
  /**
   * Created by the first getInstance call, which keeps the context passed then; contexts passed
   * later are ignored.
   */
  private static AdImpressionLogger instance;
  private static Context context;

  private RequestQueue queue = null;
  private static String TAG = "AdImLog";


  private AdImpressionLogger(Context context) {
    AdImpressionLogger.context = context;
    // The queue is created once and shared by every impression.
    queue = Volley.newRequestQueue(AdImpressionLogger.context);
  }


  public static AdImpressionLogger getInstance(Context ctx) {
    if ( instance == null ) {
      instance = new AdImpressionLogger(ctx);
    }

    return instance;
  }

  /**
   * The impression's banner must come from AdConfigCache, because its log URL forms the base of
   * the request.
   */
  public void logImpression(BannerImpression impression) {
    AdConfigCache.Banner b = impression.getBanner();

    // Builds, for example,
    // "<log>?clientId=3&userId=7&bannerId=12&bannerClientId=5&type=i&pf=<banner type>&r=<random>".
    // The type is always "i", and the client id is converted to Long because the client-user map
    // is keyed by Long.
    StringBuilder sb = new StringBuilder(b.getAdLogUrl())
                            .append("?clientId=%d")
                            .append("&userId=%d")
                            .append("&bannerId=%d")
                            .append("&bannerClientId=%d")
                            .append("&type=i")
                            .append("&pf=%s")
                            .append("&r=%d");


    // If no user is mapped for the client, %d renders the null as "null". r comes from nextInt(),
    // so it can be negative, and repeated impressions of one banner produce different URLs.
    // Locale.US keeps the digits ASCII on any device.
    String url = String.format(Locale.US, sb.toString(),
                               b.getClientId(),
                               AdConfigCache.getInstance().getUserIdForClientId(new Long(b.getClientId())),
                               b.getBannerId(),
                               b.getBannerClientId(),
                               impression.getBannerType(),
                               new Random().nextInt());

    Log.d(TAG, "URL Logged: " + url);

    StringRequest request = new StringRequest(Request.Method.GET,
                                               url,
                                               new Response.Listener<String>() {
                                                 @Override
                                                 public void onResponse(String response) {
                                                   Log.d(TAG, response);
                                                 }
                                               }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if ( error != null ) {
          Log.e(TAG, ((error.getMessage() != null) ? error.getMessage() : "Unknown error"));
        }
      }
    });

    // Volley sends the request off the calling thread and delivers the listeners on the main
    // thread.
    queue.add(request);
  }
}
