/*
 * Runs as a background IntentService that turns request-code intents into Volley HTTP calls,
 * writes the answers into the DAO session held by the application object, and reports each outcome
 * as a local broadcast on DATA_INTENT carrying the request code and a PROCESSOR_STATUS flag.
 * onHandleIntent reads the code from the DATA_REQUEST extra and hands off to one method per
 * operation: feed listing, user registration and update, deregistration, content sync,
 * authentication, global settings, image upload and ad lists. Volley delivers the answers later on
 * the main thread, so most of the work finishes after onHandleIntent has returned. Content sync is
 * the longest path: each active user feed is marked unsynced and posted, each answer is routed to
 * per-type processors in an AsyncTask, and loadContentIntoCache sends the single completion
 * broadcast once no active feed is left unsynced. Most error listeners re-issue their whole
 * request on HTTP 502 and broadcast a failure for anything else.
 */
package com.d6.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.GradeDao;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.event.AdsLoadedEvent;
import com.d6.lib.event.SponsoredAdsLoadedEvent;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.processors.AlertProcessor;
import com.d6.lib.processors.CalendarProcessor;
import com.d6.lib.processors.ChannelProcessor;
import com.d6.lib.processors.ContactProcessor;
import com.d6.lib.processors.FeedItemProcessor;
import com.d6.lib.processors.FeedProcessor;
import com.d6.lib.processors.GalleryCategoryProcessor;
import com.d6.lib.processors.GalleryProcessor;
import com.d6.lib.processors.GradeProcessor;
import com.d6.lib.processors.HomeworkCategoryProcessor;
import com.d6.lib.processors.HomeworkProcessor;
import com.d6.lib.processors.NewsProcessor;
import com.d6.lib.processors.Processor;
import com.d6.lib.processors.ResourceCategoryProcessor;
import com.d6.lib.processors.ResourceProcessor;
import com.d6.lib.processors.SettingsProcessor;
import com.d6.lib.requests.JsonArrayObjectRequest;
import com.d6.lib.requests.JsonHeaderObjectRequest;
import com.d6.lib.requests.JsonObjectArrayRequest;
import com.d6.lib.requests.UserFeedResponse;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intents are handled one after another on the single IntentService worker thread, but the Volley
 * callbacks they register run later on the main thread. settings and feedProcessor are set afresh
 * at the start of every intent, and the callbacks read these fields when they run, not when they
 * were created.
 */
public class DataService extends IntentService {

    /**
     * This flag is static, so it is shared by every instance of the service. It is cleared in the
     * content AsyncTask's onPostExecute, on the 504 and error paths and when no feed is active, and
     * while it is true every further REQUEST_CONTENT intent is dropped.
     */
    public static boolean isDownloadingContent = false;

    /**
     * Constant used as the key to access the request code in the extras intent
     */
    public static final String DATA_REQUEST = "DATA_REQUEST";
    /**
     * Constant used as the key of the intent used to broadcast status updates
     */
    public static final String DATA_INTENT = "DATA_INTENT";
    /**
     * Value returned when no request code is present in the intent extras
     */
    public static final int INVALID_REQUEST = -1;
    /**
     * Request code used for identifying a get Feeds request
     */
    public static final int REQUEST_FEEDS = 0;
    /**
     * Request code used for identifying a get Content request
     */
    public static final int REQUEST_CONTENT = 1;
    /**
     * Request code used for identifying a registration request
     */
    public static final int REQUEST_REGISTER = 2;
    /**
     * Request code used for identifying a de-register request
     */
    public static final int REQUEST_DEREGISTER = 5;
    /**
     * Request code used for Alert loading
     */
    public static final int REQUEST_ALERT = 6;
    /**
     * Request code used for Calendar loading
     */
    public static final int REQUEST_CALENDAR = 7;
    /**
     * Request code used for Channel loading
     */
    public static final int REQUEST_CHANNEL = 8;
    /**
     * Request code used for Contact loading
     */
    public static final int REQUEST_CONTACT = 9;
    /**
     * Request code used for Gallery loading
     */
    public static final int REQUEST_GALLERY = 10;
    /**
     * Request code used for Gallery Category loading
     */
    public static final int REQUEST_GALLERY_CATEGORY = 11;
    /**
     * Request code used for Grade loading
     */
    public static final int REQUEST_GRADE = 12;
    /**
     * Request code used for Homework loading
     */
    public static final int REQUEST_HOMEWORK = 13;
    /**
     * Request code used for Homework Category loading
     */
    public static final int REQUEST_HOMEWORK_CATEGORY = 14;
    /**
     * Request code used for News loading
     */
    public static final int REQUEST_NEWS = 15;
    /**
     * Request code used for Resource loading
     */
    public static final int REQUEST_RESOURCE = 16;
    /**
     * Request code used for Resource Category loading
     */
    public static final int REQUEST_RESOURCE_CATEGORY = 17;
    /**
     * Request code for loading feed items
     */
    public static final int REQUEST_FEED_ITEMS = 18;
    /**
     * Request code used for re-authenticating the user
     */
    public static final int REQUEST_AUTH = 19;
    /**
     * Request code for loading global settings from the settings server
     */
    public static final int REQUEST_GLOBAL_SETTINGS = 20;
    /**
     * Request code for loading the logo
     */
    public static final int REQUEST_LOGO = 21;
    /**
     * Request code for sending images from the photo service
     */
    public static final int REQUEST_IMAGE_UPLOAD = 22;
    /**
     * Request code for user updating client preferences
     */
    public static final int REQUEST_USER_UPDATE = 23;
    /**
     * Request code for updating the user
     */
    public static final int REQUEST_UPDATE = 24;
    /**
     * Request code for users ads
     */
    public static final int REQUEST_ADS_LIST = 25;

    /**
     * Guard for requestContent: a nonzero value makes it return before the helper is flagged or
     * any feed is touched, and the generic content-error path sets it back to 0.
     */
    private long contentCount = 0;

    /**
     * Assigned only by authenticateTheUser; the other methods fetch the application's queue into a
     * local variable each time they send.
     */
    private RequestQueue requestQueue;
    /**
     * Fetched per intent; updateUser fetches it again before reading the registration id, push
     * setting, user name and e-mail for the request body.
     */
    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Created for each intent over the application's DAO session; requestFeeds queues every
     * returned feed into it and then runs it on a new thread.
     */
    private FeedProcessor feedProcessor;
    private LocalBroadcastManager manager;
    /**
     * Taken from the application object on each intent; it supplies the clients, content and auth
     * URLs and the optional subtype used when listing feeds.
     */
    private Settings settings;
    /**
     * Set true when requestContent starts and false when loadContentIntoCache finds no active feed
     * left unsynced.
     */
    private boolean isContentLoading = false;

    // Feed whose registration errors are broadcast together with the server message
    public static final int AMADEUS_FEED_IDENTIFIER = 10605;

    /**
     * DataService constructor.
     */
    public DataService() {
        // The name passed to IntentService is used for its worker thread.
        super("DATA_SERVICE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing code logs as -1 (INVALID_REQUEST), which matches no case below, so such an
        // intent does nothing.
        Log.i("DS", "Request code: " + String.valueOf(intent.getIntExtra(DATA_REQUEST, INVALID_REQUEST)));
        // Refreshed before dispatch because requestFeeds, requestContent and authenticateTheUser
        // read their URLs from this object.
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        // Each intent gets its own FeedProcessor, so the feeds queued by one REQUEST_FEEDS call
        // are the ones run by the thread that call starts.
        feedProcessor = new FeedProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());

        // Codes declared above but without a case here, such as REQUEST_CHANNEL, REQUEST_NEWS or
        // REQUEST_LOGO, fall out of the switch with no request and no broadcast.
        switch (intent.getIntExtra(DATA_REQUEST, INVALID_REQUEST)) {
            case REQUEST_FEEDS:
                // Both ids default to 1 when the extras are missing; only countryId reaches the
                // URL that requestFeeds builds.
                requestFeeds(intent.getLongExtra("countryId", 1), intent.getLongExtra("provinceId", 1));
                break;
            case REQUEST_CONTENT:
                // Prevents content from being loaded twice at the same time
                if (!isDownloadingContent) {
                    // Set on this worker thread before any request goes out; it is cleared later
                    // on the main thread by the content callbacks, or by requestContent itself
                    // when the list holds no active feed.
                    isDownloadingContent = true;
                    requestContent((ArrayList<UserFeed>) intent.getSerializableExtra("userFeedList"));
                }
                break;
            case REQUEST_DEREGISTER:
                // The extra holds user feed keys; each must load from the DAO, because deleteUser
                // reads the feed's uuid and token straight away.
                deleteUser((ArrayList<Long>) intent.getSerializableExtra("feedIds"));
                break;
            case REQUEST_REGISTER:
                // Registration and update share one path: updateUser posts every active feed in
                // the list without a details block.
                requestRegister((ArrayList<UserFeed>) intent.getSerializableExtra("feed"));
                break;
            case REQUEST_AUTH:
                // All four values are sent as form fields, with feedID travelling under the name
                // clientid.
                authenticateTheUser(intent.getStringExtra("username"), intent.getStringExtra("password"), intent.getStringExtra("feedID"), intent.getStringExtra("uuid"));
                break;
            case REQUEST_GLOBAL_SETTINGS:
                requestGlobalSettings();
                break;
            case REQUEST_IMAGE_UPLOAD:
                // The image data is not carried in the intent but read from the helper singleton's
                // uploadImage field, so it has to be set there before this intent is handled;
                // feedID and userID default to 0 when absent.
                requestImageUpload(DataServiceHelper.getInstance(getApplicationContext()).uploadImage, intent.getStringExtra("title"), intent.getStringExtra("feedToken"), intent.getLongExtra("feedID", 0), intent.getLongExtra("userID", 0), intent.getStringExtra("uuid"));
                break;
            case REQUEST_USER_UPDATE:
                // This extra must be present, because both updateUser and the logging loop below
                // iterate over it.
                ArrayList<UserFeed> userFeeds = (ArrayList<UserFeed>) intent.getSerializableExtra("userFeeds");
                JSONObject obj = null;
                // Details are optional: a missing, null or empty string leaves obj null, and
                // malformed JSON is only printed, so the update still goes out, just without a
                // details block.
                if (intent.hasExtra("userDetails")) {

                    try {
                        if (intent.getStringExtra("userDetails") != null && !intent.getStringExtra("userDetails").equals("")) {
                            obj = new JSONObject(intent.getStringExtra("userDetails"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Sends one POST per active feed; the loop after it logs the identifiers of all
                // the given feeds, active or not.
                updateUser(userFeeds, obj);
                for (int i = 0; i < userFeeds.size(); i++) {
                    Log.i("DataService", "UserFeeds" + userFeeds.get(i).getIdentifier());
                }

                break;
            case REQUEST_UPDATE:
                // The update runs first and then control falls into the ads case with the same
                // intent, so an update intent may also carry channel and userId extras.
                updateUser((ArrayList<UserFeed>) intent.getSerializableExtra("userFeeds"), null);
                // falls through to the ads request
            case REQUEST_ADS_LIST:
                String channel = intent.getStringExtra("channel");
                Long userId = intent.getLongExtra("userId", 0);

                // A null channel, or one of two characters or fewer, skips the ads request; for
                // example mobile passes the check.
                if (channel != null && channel.length() > 2) {
                    // A userId of 0, which is also the default when the extra is absent, becomes
                    // null, and requestAds then covers every active user feed instead of one.
                    requestAds(channel, userId == 0 ? null : userId);
                }

                break;
        }
    }


    /**
     * updateUser tags its success broadcast with REQUEST_REGISTER in every case, so receivers see
     * the same code for a registration and for a plain user update.
     */
    private void requestRegister(final ArrayList<UserFeed> userFeeds) {
        updateUser(userFeeds, null);
    }

    private void requestFeeds(final long countryId, final long provinceId) {
        ApplicationInfo ai = null;
        try {
            // The manifest meta-data supplies app_id, which goes into the query string below.
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = ai.metaData;

        String url = null;
        // With no subtype the URL carries only id and country; with one, ctype is appended.
        // Example: app_id 42, country 3 and subtype 2 give ?id=42&country=3&ctype=2 after the
        // clients URL.
        if (settings.getSubType() == null) {
            url = String.format(Locale.US, settings.getClientsUrl() + "?id=%d&country=%d", metaData.getInt("app_id"), countryId);
        } else {
            url = String.format(Locale.US, settings.getClientsUrl() + "?id=%d&country=%d&ctype=%d", metaData.getInt("app_id"), countryId, settings.getSubType());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonFeeds = response.getJSONArray("feeds");
                    for (int i = 0; i < jsonFeeds.length(); i++) {
                        // Each feed object gets the requested countryId added before it is queued,
                        // so the processor receives it along with the server's own fields.
                        jsonFeeds.getJSONObject(i).put("countryId", countryId);
                        feedProcessor.enqueueUpdate(jsonFeeds.getJSONObject(i));
                    }
                    // The processor is started on its own thread only after the whole array is
                    // queued, which keeps its database work off the main thread where Volley
                    // delivers this callback; no success broadcast is sent from here.
                    new Thread(feedProcessor).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing feeds array or a malformed entry reports failure, and feeds queued
                    // before the bad entry are never run because the thread start is skipped.
                    errorResponse(REQUEST_FEEDS);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP 502 re-issues the same request with the same ids, with no retry limit; any
                // other failure, including one with no network response such as a timeout, is
                // broadcast as an error.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                    requestFeeds(countryId, provinceId);
                } else {
                    errorResponse(REQUEST_FEEDS);
                }
            }
        });
        D6CommunicatorApplication application = ((D6CommunicatorApplication) getApplication());
        RequestQueue requestQueue = application.getRequestQueue();
        requestQueue.add(request);
    }

    private void updateUser(final ArrayList<UserFeed> userFeeds, final JSONObject details) {
        // Each listener instance is the key for the feed it was built for, so the callback finds
        // its feed through this, and the map becomes empty exactly when every queued request has
        // answered with code 0.
        final Map<Response.Listener, UserFeed> userFeedHashMap = new HashMap<>();
        final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final DaoSession daoSession = application.getDaoSession();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
        final RequestQueue requestQueue = application.getRequestQueue();


        // Read once for the whole batch and sent only when push notifications are switched on in
        // the preferences.
        String registrationId = sharedPreferencesManager.getRegistrationId();

        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = ai.metaData;

        // The requests are queued only after every feed is in the map, so an early answer cannot
        // empty it and send the success broadcast while other feeds are still unregistered.
        List<Request> requests = new ArrayList<>();
        try {
            JSONObject jsonUserFeed;
            for (final UserFeed userFeed : userFeeds) {
                // Inactive feeds get no request and no map entry, so they never hold back the
                // success broadcast.
                if (!userFeed.getActive()) {
                    continue;
                }
                // The feed's channels and grades come from the local database, and their
                // subscribed flags decide which identifiers the server is told about.
                List<Channel> channels = daoSession.getChannelDao().queryBuilder().where(ChannelDao.Properties.FeedId.eq(userFeed.getIdentifier())).list();
                List<Grade> grades = daoSession.getGradeDao().queryBuilder().where(GradeDao.Properties.FeedId.eq(userFeed.getIdentifier())).list();

                JSONArray subscribedChannels = new JSONArray();
                JSONArray subscribedGrades = new JSONArray();

                //Loops through channels and adds subscribed channels to JSON
                for (Channel chan : channels) {

                    if (chan.getSubscribed()) {
                        subscribedChannels.put(chan.getIdentifier());
                    }

                }

                //Adds subscribed grades to JSON
                for (Grade grade : grades) {
                    if (grade.getSubscribed()) {
                        subscribedGrades.put(grade.getIdentifier());
                    }

                }

                // All subscribed is sent as a single 0
                if (subscribedChannels.length() == channels.size()) {
                    // Example: 3 channels with all 3 subscribed become [0], while 2 of 3 become
                    // their two identifiers; a feed with no channels at all also matches, since 0
                    // equals 0, and is sent as [0].
                    subscribedChannels = new JSONArray();
                    subscribedChannels.put(0L);
                }

                // Grades follow the same rule: 4 of 4 subscribed is sent as [0], 1 of 4 as that
                // single identifier.
                if (subscribedGrades.length() == grades.size()) {
                    subscribedGrades = new JSONArray();
                    subscribedGrades.put(0L);
                }

                // Attaching the session lets getFeed() resolve the related Feed, whose token is
                // sent as feedToken.
                userFeed.__setDaoSession(daoSession);
                jsonUserFeed = new JSONObject();

                jsonUserFeed.put("feedID", userFeed.getIdentifier());
                jsonUserFeed.put("uuid", userFeed.getUuid());
                jsonUserFeed.put("feedToken", userFeed.getFeed().getToken());
                jsonUserFeed.put("userName", sharedPreferencesManager.getUserName());
                jsonUserFeed.put("userEmailAddress", sharedPreferencesManager.getUserEmail());
                jsonUserFeed.put("device", "android");
                jsonUserFeed.put("appId", metaData.getInt("app_id"));
                // A push setting of 1 sends the stored registration id; any other value sends the
                // number 0 in its place.
                if (sharedPreferencesManager.getPushNotification() == 1) {
                    jsonUserFeed.put("deviceToken", registrationId);
                } else {
                    jsonUserFeed.put("deviceToken", 0);
                }
                // Unlike the content request, which always sends en, this sends the user's chosen
                // language as encoded by Lang.encodeLang.
                jsonUserFeed.put("lang", Lang.encodeLang(SharedPreferencesManager.getInstance(getApplicationContext()).getLanguageChoice()));
                jsonUserFeed.put("channels", subscribedChannels);
                jsonUserFeed.put("grades", subscribedGrades);
                // The same details object, when present, is attached to the body of every feed in
                // the batch.
                if (details != null) {
                    jsonUserFeed.put("details", details);
                }
                Log.i("DataService: ", "User update for feed " + userFeed.getIdentifier());

                //Response listener
                final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject status = response.getJSONObject("status");
                            if (status.getInt("code") == 0) {
                                // this is the listener object itself, so the lookup returns the
                                // feed this particular request was built for.
                                UserFeed userFeed = userFeedHashMap.get(this);
                                // The server-assigned userID is stored on the feed, which
                                // requestContent and requestAds later send, and the feed is left
                                // unsynced before the row is written.
                                userFeed.setUserId(response.getLong("userID"));
                                userFeed.setSynced(false);
                                daoSession.getUserFeedDao().insertOrReplace(userFeed);
                                userFeedHashMap.remove(this);
                                // Only the last code-0 answer finds the map empty and sends the
                                // single success broadcast; a feed whose answer fails stays in the
                                // map, so that batch never reports success.
                                if (userFeedHashMap.size() == 0) {
                                    Intent intent = new Intent(DATA_INTENT);
                                    intent.putExtra(DATA_REQUEST, REQUEST_REGISTER);
                                    intent.putExtra("PROCESSOR_STATUS", true);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            } else if (status.getInt("code") == 1 && userFeed.getIdentifier() == AMADEUS_FEED_IDENTIFIER) {
                                Log.e("DATA_SERVICE", "Northwind user not pre-authed");
                                amadeusErrorResponse(status.getString("message"), REQUEST_REGISTER);
                            } else {
                                Log.e("DATA_SERVICE", "User update request responded with code 1");
                                errorResponse(REQUEST_REGISTER);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorResponse(REQUEST_REGISTER);
                        }
                    }
                };

                userFeedHashMap.put(listener, userFeed);


                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://afeed.feedhost.example/user_update.php", jsonUserFeed, listener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                            // On 502 the whole batch is sent again through a fresh call with a
                            // fresh map, including feeds whose requests may already have
                            // succeeded.
                            updateUser(userFeeds, details);
                        } else {
                            errorResponse(REQUEST_REGISTER);
                        }
                    }
                });
                // Volley's response cache is bypassed for this POST.
                jsonRequest.setShouldCache(false);
                requests.add(jsonRequest);


            }
            for (Request request : requests) {
                requestQueue.add(request);
            }
        } catch (JSONException e) {
            // A JSONException while building any feed's body ends the loop before anything is
            // queued, so no request goes out and no broadcast is sent.
            e.printStackTrace();
        }


    }

    /**
     * Deregisters several feeds in one POST whose body is a JSON array holding one uuid, feedID
     * and feedToken object per feed id.
     */
    private void deleteUser(final ArrayList<Long> feedIds) {
        final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final DaoSession daoSession = application.getDaoSession();
        final RequestQueue requestQueue = application.getRequestQueue();
        JSONObject jo;
        JSONArray json = new JSONArray();
        try {
            for (long feedId : feedIds) {
                // Each id must load an existing user feed, because its uuid and feed token are
                // read immediately.
                final UserFeed userFeed = daoSession.getUserFeedDao().load(feedId);
                jo = new JSONObject();
                jo.put("uuid", userFeed.getUuid());
                jo.put("feedID", userFeed.getIdentifier());
                jo.put("feedToken", userFeed.getFeed().getToken());
                json.put(jo);

            }

            Log.i("TEST", "Deleting " + json.length() + " user feeds");

            JsonObjectArrayRequest jsonRequest = new JsonObjectArrayRequest(Request.Method.POST, "https://afeed.feedhost.example/user_delete.php", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject status = response.getJSONObject("status");
                        // Only status code 0 removes local data; any other code broadcasts a
                        // failure and leaves the database as it was.
                        if (status.getInt("code") == 0) {
                            for (long feedId : feedIds) {
                                List<FeedItem> items = daoSession.getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.UserFeedId.eq(feedId)).list();

                                // Every stored item of the feed is deleted together with the
                                // type-specific row that shares the item's identifier; item types
                                // without a case below lose only the feed item row.
                                for (FeedItem item : items) {
                                    daoSession.getFeedItemDao().delete(item);
                                    switch (item.getItemType()) {
                                        case FeedItem.FEED_TYPE_ALERT:
                                            daoSession.getAlertDao().deleteByKey(item.getIdentifier());
                                            break;
                                        case FeedItem.FEED_TYPE_CALENDAR:
                                            daoSession.getCalendarDao().deleteByKey(item.getIdentifier());
                                            break;
                                        case FeedItem.FEED_TYPE_CONTACT:
                                            daoSession.getContactDao().deleteByKey(item.getIdentifier());
                                            break;
                                        case FeedItem.FEED_TYPE_GALLERY:
                                            daoSession.getGalleryDao().deleteByKey(item.getIdentifier());
                                            break;
                                        case FeedItem.FEED_TYPE_HOMEWORK:
                                            daoSession.getHomeworkDao().deleteByKey(item.getIdentifier());
                                            break;
                                        case FeedItem.FEED_TYPE_NEWS:
                                            daoSession.getNewsDao().deleteByKey(item.getIdentifier());
                                            break;
                                        case FeedItem.FEED_TYPE_RESOURCE:
                                            daoSession.getResourceDao().deleteByKey(item.getIdentifier());
                                            break;
                                    }

                                }

                                // The user feed row is kept but marked inactive, which excludes it
                                // from later user updates, content syncs and all-feed ads
                                // requests, since each of these skips inactive feeds.
                                final UserFeed userFeed = daoSession.getUserFeedDao().load(feedId);
                                userFeed.setActive(false);
                                daoSession.getUserFeedDao().update(userFeed);
                            }
                            // The cache is reloaded first, so the screens drop the removed items.
                            DataCache.getInstance((D6CommunicatorApplication) getApplication()).loadFilteredItem(new OnDataCacheReadyListener() {
                                @Override
                                public void onDataCacheReady(List<FeedItem> items) {
                                    Intent intent = new Intent(DATA_INTENT);
                                    intent.putExtra(DATA_REQUEST, REQUEST_DEREGISTER);
                                    intent.putExtra("PROCESSOR_STATUS", true);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            });
                        } else {
                            Log.i("JSON RESPONSE", "Status code was not 0");
                            errorResponse(REQUEST_DEREGISTER);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorResponse(REQUEST_DEREGISTER);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                        // A 502 resends the full list of feed ids.
                        deleteUser(feedIds);
                    } else {
                        errorResponse(REQUEST_DEREGISTER);
                    }
                }
            });
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * One content POST goes out per active user feed. DataServiceHelper is flagged as running here
     * and unflagged when loadContentIntoCache reports completion or a request fails.
     */
    private void requestContent(final ArrayList<UserFeed> userFeedList) {
        isContentLoading = true;
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = ai.metaData;

        // A nonzero contentCount ends the call here, before the helper is flagged as running or
        // any feed is touched.
        if (contentCount != 0) {
            return;
        }

        DataServiceHelper.getInstance(getApplicationContext()).flagRunning();
        final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final DaoSession daoSession = application.getDaoSession();
        boolean requested = false;
        for (final UserFeed userFeed : userFeedList) {
            if (!userFeed.getActive()) {
                continue;
            }
            // Set by any active feed; it decides whether the no-feed ending after the loop runs.
            requested = true;
            userFeed.__setDaoSession(daoSession);
            // Marking each feed unsynced before its request is what makes loadContentIntoCache
            // wait: its completion broadcast needs every active feed to be marked synced again by
            // a response, a 504 or a parse error.
            userFeed.setSynced(false);
            userFeed.update();
            // The row is read back after the write, so the serial sent below is the stored one.
            userFeed.refresh();
            try {
                JSONObject jo = new JSONObject();
                jo.put("feedID", userFeed.getIdentifier());
                jo.put("userID", userFeed.getUserId());
                jo.put("uuid", userFeed.getUuid());
                jo.put("feedToken", userFeed.getFeed().getToken());
                jo.put("deviceToken", SharedPreferencesManager.getInstance(getApplicationContext()).getRegistrationId());
                jo.put("serial", userFeed.getSerial());
                // Channels and grades are sent as the literal string [0], not as the JSON arrays
                // that updateUser builds.
                jo.put("channels", "[0]");
                jo.put("grades", "[0]");
                JSONArray subscribedClients = new JSONArray();
                // Every request carries all active user feed identifiers from the database, not
                // only the feed being synced; with feeds 12 and 15 active, both requests send
                // [12,15].
                List<UserFeed> feeds = daoSession.getUserFeedDao().loadAll();
                for (UserFeed userFeed1 : feeds) {
                    if (userFeed1.getActive()) {
                        subscribedClients.put(userFeed1.getIdentifier());
                    }
                }
                jo.put("subscribed_clients", subscribedClients);
                // The language is always en here, whatever the user chose.
                jo.put("lang", "en");
                jo.put("device", "android");
                jo.put("appId", metaData.getInt("app_id"));

                // The user feed is handed to the request as its last argument, so the callback
                // receives which feed the answer array belongs to.
                JsonArrayObjectRequest jsonRequest = new JsonArrayObjectRequest(settings.getContentUrl(), jo, new UserFeedResponse() {
                    @Override
                    public void onResponse(JSONArray response, UserFeed feed) {
                        //Access Auth property
                        try {
                            // The first array element is read for a showLogin value, and only when
                            // present does it set the stored Feed's secure flag; a missing element
                            // or values object is logged and processing goes on.
                            JSONObject authUrl = response.getJSONObject(0);
                            JSONObject values = authUrl.getJSONObject("values");
                            if (values.has("showLogin")) {
                                boolean authEnabled = values.getBoolean("showLogin");

                                D6CommunicatorApplication app = (D6CommunicatorApplication)getApplication();
                                DaoSession session = app.getDaoSession();
                                // It applies to the feed being synced.
                                Feed mEntity = session.getFeedDao().load(feed.getIdentifier());

                                mEntity.setSecure(authEnabled);
                                mEntity.update();
                            }
                        } catch (JSONException e) {
                            Log.e("DS", e.getMessage());
                        }


                        // Process the content items in the background
                        new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                // The feed and the array arrive as the two execute arguments;
                                // every processor is created fresh for this response and used only
                                // on this background thread.
                                UserFeed feed = (UserFeed) params[0];
                                JSONArray response = (JSONArray) params[1];
                                ChannelProcessor channelProcessor = new ChannelProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                GalleryCategoryProcessor galleryCategoryProcessor = new GalleryCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                GalleryProcessor galleryProcessor = new GalleryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                NewsProcessor newsProcessor = new NewsProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                HomeworkProcessor homeworkProcessor = new HomeworkProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                HomeworkCategoryProcessor homeworkCategoryProcessor = new HomeworkCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                ResourceProcessor resourceProcessor = new ResourceProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                ResourceCategoryProcessor resourceCategoryProcessor = new ResourceCategoryProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                CalendarProcessor calendarProcessor = new CalendarProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                ContactProcessor contactProcessor = new ContactProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                GradeProcessor gradeProcessor = new GradeProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                AlertProcessor alertsProcessor = new AlertProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                FeedItemProcessor feedItemProcessor = new FeedItemProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                SettingsProcessor settingsProcessor = new SettingsProcessor(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession());
                                try {
                                    for (int i = 0; i < response.length(); i++) {
                                        JSONObject jsonObject = response.getJSONObject(i);
                                        // Each entry names its kind in the feed field and the
                                        // chain below picks the matching processor, with video
                                        // entries sharing the gallery processor.
                                        String type = jsonObject.getString("feed");
                                        Processor processor = null;
                                        if (type.equals("homework")) processor = homeworkProcessor;
                                        else if (type.equals("homeworkCategory"))
                                            processor = homeworkCategoryProcessor;
                                        else if (type.equals("channel")) processor = channelProcessor;
                                        else if (type.equals("gallery")) processor = galleryProcessor;
                                        else if (type.equals("galleryCategory"))
                                            processor = galleryCategoryProcessor;
                                        else if (type.equals("news")) processor = newsProcessor;
                                        else if (type.equals("resource")) processor = resourceProcessor;
                                        else if (type.equals("resourceCategory"))
                                            processor = resourceCategoryProcessor;
                                        else if (type.equals("calendar")) processor = calendarProcessor;
                                        else if (type.equals("contact")) processor = contactProcessor;
                                        else if (type.equals("grade")) processor = gradeProcessor;
                                        else if (type.equals("alert")) processor = alertsProcessor;
                                        else if (type.equals("client_settings")) processor = settingsProcessor;
                                        else if (type.equals("video")) processor = galleryProcessor;
                                        else {
                                            // A clients entry is not content: its
                                            // values.identifier names a user feed that
                                            // deleteUser(long) deactivates locally, without any
                                            // server call.
                                            if (type.equals("clients")) {
                                                //Removes the client from the user feeds
                                                JSONObject values = jsonObject.getJSONObject("values");
                                                long remId = values.getLong("identifier");
                                                deleteUser(remId);
                                            }
                                            // Unknown types are skipped
                                            continue;
                                        }
                                        // values is the nested object itself, so the feedId and
                                        // date added here are also seen by feedItemProcessor,
                                        // which receives the whole entry.
                                        JSONObject values = jsonObject.getJSONObject("values");
                                        values.put("feedId", feed.getIdentifier());
                                        // Entries without a date get the current time, formatted
                                        // as yyyy-MM-dd HH:mm:ss in the device's default time
                                        // zone.
                                        if (!values.has("date")) {
                                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            values.put("date", fmt.format(new Date(Calendar.getInstance().getTimeInMillis())));
                                        }
                                        // update and delete transactions go to both the type
                                        // processor and the feed item processor; any other
                                        // transaction value is skipped.
                                        if (jsonObject.getString("transaction").equals("update")) {
                                            processor.enqueueUpdate(values);
                                            feedItemProcessor.enqueueUpdate(jsonObject);
                                        } else if (jsonObject.getString("transaction").equals("delete")) {
                                            processor.enqueueDelete(values);
                                            feedItemProcessor.enqueueDelete(jsonObject);
                                        }
                                    }
                                    // The queued work runs synchronously on this background
                                    // thread, one processor after another in this fixed order, so
                                    // all writes for the response are finished before the feed is
                                    // marked synced.
                                    homeworkProcessor.run();
                                    homeworkCategoryProcessor.run();
                                    channelProcessor.run();
                                    galleryProcessor.run();
                                    galleryCategoryProcessor.run();
                                    newsProcessor.run();
                                    resourceProcessor.run();
                                    resourceCategoryProcessor.run();
                                    calendarProcessor.run();
                                    contactProcessor.run();
                                    gradeProcessor.run();
                                    alertsProcessor.run();
                                    feedItemProcessor.run();
                                    settingsProcessor.run();
                                    feed.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    // Marking this feed synced and then calling
                                    // loadContentIntoCache lets the last feed to finish send the
                                    // completion broadcast.
                                    feed.setSynced(true);
                                    feed.update();
                                    loadContentIntoCache();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A parse error still marks the feed synced, so the other
                                    // feeds can complete the sync, and reports REQUEST_CONTENT as
                                    // failed; this branch does not reload the cache.
                                    feed.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                                    feed.setSynced(true);
                                    feed.update();
                                    errorResponse(REQUEST_CONTENT);
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // onPostExecute runs on the main thread; clearing the shared
                                // static flag here lets the next REQUEST_CONTENT intent start a
                                // sync.
                                isDownloadingContent = false;
                            }
                        }.execute(feed, response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                            // HTTP 502 re-runs requestContent for the whole list, so every active
                            // feed is marked unsynced and posted again.
                            requestContent(userFeedList);
                        } else if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 504) {
                            // A 504 closes out this feed as if it had synced: it is marked synced
                            // and the completion check runs, with no error broadcast.
                            DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
                            userFeed.__setDaoSession(daoSession);
                            userFeed.setSynced(true);
                            userFeed.update();
                            loadContentIntoCache();
                            isDownloadingContent = false;
                        } else {
                            // Any other error runs the completion check first, then resets
                            // contentCount and the flags and reports failure; this feed is still
                            // unsynced, so the check finds it and sends no success broadcast.
                            loadContentIntoCache();
                            contentCount = 0;
                            isDownloadingContent = false;
                            DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
                            errorResponse(REQUEST_CONTENT);
                        }
                    }
                }, userFeed);
                jsonRequest.setShouldCache(false);
                // Raises Volley's initial timeout to 100000 ms while keeping the default retry
                // count and backoff multiplier.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsonRequest.setRetryPolicy(retryPolicy);
                application.getRequestQueue().add(jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no active feed nothing is requested, so the sync ends here.
        if (!requested) {
            isDownloadingContent = false;
            // With no active feed in the list, loadContentIntoCache still sends the success
            // broadcast when the database holds no active unsynced feed.
            loadContentIntoCache();
        }
    }

    private void updateUserChannel(UserFeed userFeed, JSONObject details) {

    }

    /**
     * Authenticate the user against the auth URL from the application settings.
     */
    public void authenticateTheUser(final String username, final String password, final String feedID, final String uuid) {

        // Authentication uses the application's shared queue, held in the field.
        requestQueue = ((D6CommunicatorApplication) getApplication()).getRequestQueue();
        // The auth URL comes from the settings loaded for this intent.
        String auth_url = settings.getAuthUrl();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, auth_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("AUTH RESPONSE", response);

                        // authenticate=1 = true

                        boolean isAuthorised = false;
                        // Only the exact body authenticate=1 counts as authorised; any other text
                        // is a rejection, and the broadcast still carries PROCESSOR_STATUS true,
                        // with false in response.
                        if (response.equals("authenticate=1")) {
                            isAuthorised = true;
                        }

                        Intent i = new Intent(DATA_INTENT);
                        i.putExtra("response", isAuthorised);
                        i.putExtra(DATA_REQUEST, REQUEST_AUTH);
                        i.putExtra("PROCESSOR_STATUS", true);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                        // The helper is unflagged after every HTTP answer, authorised or not.
                        DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                            authenticateTheUser(username, password, feedID, uuid);
                        } else {
                            errorResponse(REQUEST_AUTH);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes these four values into the POST body.
                params.put("username", username);
                params.put("password", password);
                params.put("clientid", feedID);
                params.put("uuid", uuid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Completion check for content sync: it counts active feeds still marked unsynced and, only
     * when none remain, reloads DataCache's filtered items, broadcasts REQUEST_CONTENT success and
     * unflags the helper; with one or more left it does nothing, so it can be called after each
     * feed finishes.
     */
    private void loadContentIntoCache() {
        final DaoSession daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        List<UserFeed> userFeeds = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Synced.eq(false))
                .where(UserFeedDao.Properties.Active.eq(true))
                .list();
        if (userFeeds.size() == 0) {
            DataCache.getInstance((D6CommunicatorApplication) getApplication()).loadFilteredItem(new OnDataCacheReadyListener() {
                @Override
                public void onDataCacheReady(List<FeedItem> items) {
                    // The broadcast is sent from the cache's ready callback, so receivers react
                    // only after the items have been reloaded.
                    Intent i = new Intent(DATA_INTENT);
                    i.putExtra(DATA_REQUEST, REQUEST_CONTENT);
                    i.putExtra("PROCESSOR_STATUS", true);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                    DataServiceHelper.getInstance(getApplicationContext()).unflagRunning();
                }
            });

            isContentLoading = false;
        }
    }

    /**
     * Fetches application-wide settings using the serial of the stored row, then upserts that
     * single row, loads the logo, and replaces languages, countries, regions and shared
     * translations.
     */
    private void requestGlobalSettings() {
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = ai.metaData;

        final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final DaoSession daoSession = application.getDaoSession();
        final RequestQueue requestQueue = application.getRequestQueue();

        // All settings live in one row with key 0; when it is missing the serial sent is -1.
        Settings s = daoSession.getSettingsDao().load(0l);

        try {

            JSONObject jsonObject = new JSONObject();
            if (s != null) {
                jsonObject.put("serial", s.getSerial());
            } else {
                jsonObject.put("serial", -1);
            }
            // Both the settings token and app_id come from manifest meta-data.
            jsonObject.put("token", metaData.getString("settings_token"));
            jsonObject.put("appId", metaData.getInt("app_id"));

            JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, "https://afeed.feedhost.example/settings.php", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Row 0 is loaded again at answer time and created with key 0 when absent, so
                    // the fields below always update a single settings row.
                    Settings s = daoSession.getSettingsDao().load(0l);
                    if (s == null) {
                        s = new Settings(0l);
                    }

                    try {
                        // serial is required: a missing value throws here and skips everything
                        // below, so nothing is saved; every other section is optional.
                        s.setSerial(response.getLong("serial"));

                        if (response.has("subType")) {
                            s.setSubType(response.getInt("subType"));
                        }
                        if (response.has("appName")) {
                            s.setAppName(response.getString("appName"));
                        }
                        if (response.has("appType")) {
                            s.setAppType(response.getString("appType"));
                        }
                        if (response.has("urls")) {
                            JSONObject obj = response.getJSONObject("urls");
                            if (obj.has("app")) {
                                s.setAppUrl(obj.getString("app"));
                            }

                            if (obj.has("auth")) {
                                s.setAuthUrl(obj.getString("auth"));
                            }
                            if (obj.has("password")) {
                                s.setPasswordUrl(obj.getString("password"));
                            }
                            if (obj.has("banners")) {
                                s.setBannersUrl(obj.getString("banners"));
                            }
                            if (obj.has("logos")) {
                                s.setLogosUrl(obj.getString("logos"));
                            }
                            if (obj.has("clients")) {
                                s.setClientsUrl(obj.getString("clients"));
                            }
                            if (obj.has("content")) {
                                s.setContentUrl(obj.getString("content"));
                            }
                        }
                        if (response.has("defaults")) {
                            JSONObject obj = response.getJSONObject("defaults");
                            if (obj.has("lang")) {
                                // The default language is stored and kept as the boot language;
                                // when it differs from the current default Locale it is also
                                // applied to the default Locale, the application resources and the
                                // application object. Example: a current en with lang fr switches
                                // all three, while lang en leaves them unchanged.
                                String lang = obj.getString("lang");
                                s.setDefaultLang(lang);

                                SharedPreferencesManager.getInstance(getApplicationContext()).setBootLanguage(lang);

                                Locale locale = new Locale(lang);
                                if (!Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
                                    Locale.setDefault(locale);
                                    Configuration config = new Configuration();
                                    config.locale = locale;
                                    getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());

                                    ((D6CommunicatorApplication) getApplication()).setLanguage(locale.getLanguage());
                                }


                            }
                            if (obj.has("country")) {
                                s.setDefaultCountry(obj.getLong("country"));
                            }
                            if (obj.has("region")) {
                                s.setDefaultRegion(obj.getLong("region"));
                            }
                            if (obj.has("landingScreen")) {
                                s.setDefaultLandingScreen(obj.getString("landingScreen"));
                            }
                        }
                        if (response.has("clients")) {
                            JSONObject obj = response.getJSONObject("clients");
                            if (obj.has("enabled")) {
                                s.setClientsEnabled(obj.getBoolean("enabled"));
                                // With clients disabled the response must carry clientDetails, and
                                // each entry is stored as a Feed with language en and fixed values
                                // for the remaining fields.
                                if (s.getClientsEnabled() == false) {
                                    JSONArray clientDetails = response.getJSONArray("clientDetails");
                                    for (int i = 0; i < clientDetails.length(); i++) {
                                        JSONObject client = clientDetails.getJSONObject(i);
                                        Feed feed = new Feed(client.getLong("id"), client.getString("title"), client.getString("token"), client.getString("imageURL"), (client.getInt("private") == 1), "en", 0, 1l, 1l, false);
                                        daoSession.getFeedDao().insertOrReplace(feed);
                                    }
                                }
                            }
                        }
                        if (response.has("registration")) {
                            JSONObject obj = response.getJSONObject("registration");
                            if (obj.has("enabled")) {
                                s.setRegistrationEnabled(obj.getBoolean("enabled"));
                            }
                            if (obj.has("skip_android")) {
                                s.setRegistrationSkip(obj.getBoolean("skip_android"));
                            }
                        }
                        if (response.has("ads")) {
                            // When ads is absent, both ads and third-party ads are turned off;
                            // when present without thirdParty, third-party is turned off and
                            // enabled is set only if sent.
                            JSONObject obj = response.getJSONObject("ads");
                            if (obj.has("enabled")) {
                                s.setAdsEnabled(obj.getBoolean("enabled"));
                            }
                            if (obj.has("thirdParty")) {
                                s.setThirdPartyEnabled(obj.getBoolean("thirdParty"));
                            } else {
                                s.setThirdPartyEnabled(false);
                            }
                        } else {
                            s.setAdsEnabled(false);
                            s.setThirdPartyEnabled(false);
                        }
                        if (response.has("coupons")) {
                            // Coupons absent turns them off; present without enabled leaves the
                            // stored value as it was.
                            JSONObject obj = response.getJSONObject("coupons");
                            if (obj.has("enabled")) {
                                s.setCouponsEnabled(obj.getBoolean("enabled"));
                            }

                        } else {
                            s.setCouponsEnabled(false);
                        }
                        if (response.has("colors")) {
                            JSONObject obj = response.getJSONObject("colors");
                            if (obj.has("1")) {
                                s.setColor(obj.getString("1"));
                            }
                        }
                        // Fixed feature defaults
                        s.setCalendarEnabled(true);
                        s.setCalendarFeed(false);
                        s.setGalleryEnabled(true);
                        s.setGalleryFeed(true);
                        s.setGalleryHiRes(false);
                        s.setGalleryUploads(true);
                        s.setGalleryUploadLimit(5);
                        s.setVideoEnabled(true);
                        s.setVideoFeed(false);
                        s.setSoundEnabled(true);
                        s.setSoundFeed(false);
                        s.setResourceEnabled(true);
                        s.setResourceFeed(true);

                        // Homework is the only feature in this block read from the response:
                        // absent, both flags default to true, and a missing key inside it leaves
                        // that flag as stored.
                        if (response.has("homework")) {
                            JSONObject obj = response.getJSONObject("homework");
                            if (obj.has("enabled")) {
                                s.setHomeworkEnabled(obj.getBoolean("enabled"));
                            }
                            if (obj.has("feed")) {
                                s.setHomeworkFeed(obj.getBoolean("feed"));
                            }
                        } else {
                            s.setHomeworkEnabled(true);
                            s.setHomeworkFeed(true);
                        }

                        s.setContactEnabled(true);
                        s.setContactFeed(false);
                        s.setChannelEnabled(true);
                        s.setNewsEnabled(true);
                        s.setNewsFeed(true);
                        s.setGradeEnabled(true);
                        s.setChannelEnabled(true);
                        s.setSharingCalendar(true);
                        s.setSharingEnabled(true);
                        s.setSharingGallery(true);
                        s.setSharingHomework(true);
                        s.setSharingNews(true);
                        s.setSharingResources(true);
                        s.setSharingSounds(true);
                        s.setUserInfoAddress(false);
                        s.setUserInfoChildName(false);
                        s.setUserInfoChildSurname(false);
                        s.setUserInfoEnabled(false);
                        s.setUserInfoMedical(false);
                        s.setUserInfoName(false);
                        s.setUserInfoSurname(false);
                        s.setUserInfoTelCell(false);
                        s.setUserInfoTelHome(false);
                        s.setUserInfoTelWork(false);

                        // The row is saved before the logo request, because the logo callback
                        // reloads row 0 and updates it, which needs the row to exist.
                        daoSession.getSettingsDao().insertOrReplace(s);
                        ((D6CommunicatorApplication) getApplication()).getImageLoader().get(s.getLogosUrl() + "300x300.png", new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley's ImageLoader can call back immediately with a null
                                // bitmap while the download runs; only a real bitmap is stored as
                                // PNG bytes and announced, so the global-settings success
                                // broadcast waits for the logo.
                                if (response.getBitmap() != null) {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    response.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    Settings s = daoSession.getSettingsDao().load(0l);
                                    s.setApplicationLogo(stream.toByteArray());
                                    daoSession.getSettingsDao().update(s);

                                    Intent i = new Intent(DATA_INTENT);
                                    i.putExtra(DATA_REQUEST, REQUEST_GLOBAL_SETTINGS);
                                    i.putExtra("PROCESSOR_STATUS", true);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed logo download reports the whole global settings request
                                // as failed, although the settings row was already saved.
                                errorResponse(REQUEST_GLOBAL_SETTINGS);
                            }
                        });

                        if (response.has("languages")) {
                            // Languages are replaced as a whole: every stored row is deleted, then
                            // one row per locale string is inserted.
                            daoSession.getLangDao().deleteAll();
                            JSONArray languages = response.getJSONArray("languages");
                            for (int i = 0; i < languages.length(); i++) {
                                com.d6.lib.models.Lang l = new com.d6.lib.models.Lang();
                                l.setLocale(languages.getString(i));
                                daoSession.getLangDao().insert(l);
                            }
                        }

                        if (response.has("countries")) {
                            JSONObject countries = response.getJSONObject("countries");
                            List<Country> countryList = new ArrayList<>();
                            // Country keys are numeric ids mapped to names, so an entry keyed 3
                            // becomes Country 3 with that name; all rows are written in one
                            // transaction.
                            Iterator<String> i = countries.keys();
                            while (i.hasNext()) {
                                String id = i.next();
                                Country country = new Country(Long.parseLong(id));
                                country.setName(countries.getString(id));
                                countryList.add(country);
                            }
                            daoSession.getCountryDao().insertOrReplaceInTx(countryList);
                        }
                        if (response.has("regions")) {
                            JSONObject regions = response.getJSONObject("regions");
                            List<Region> regionList = new ArrayList<>();
                            // Regions are nested by country id: each inner key is a region id with
                            // its name, stored with the outer key as its country.
                            Iterator<String> i = regions.keys();
                            while (i.hasNext()) {
                                String cId = i.next();
                                JSONObject countryObject = regions.getJSONObject(cId);
                                Iterator<String> j = countryObject.keys();
                                while (j.hasNext()) {
                                    String id = j.next();
                                    Region region = new Region(Long.parseLong(id));
                                    region.setName(countryObject.getString(id));
                                    region.setCountryId(Long.parseLong(cId));
                                    regionList.add(region);
                                }
                            }

                            daoSession.getRegionDao().insertOrReplaceInTx(regionList);
                        }

                        if (response.has("translations")) {
                            JSONObject translations = response.getJSONObject("translations");
                            Iterator<String> translationKeys = translations.keys();

                            while (translationKeys.hasNext()) {
                                String languageKey = translationKeys.next();
                                JSONObject languageObject = translations.getJSONObject(languageKey);
                                Iterator<String> languageStrings = languageObject.keys();

                                while (languageStrings.hasNext()) {
                                    String key = languageStrings.next();
                                    // Upsert keyed on key, feed and language, as SettingsProcessor does.
                                    List<Strings> stored = daoSession.getStringsDao().queryBuilder()
                                            .where(StringsDao.Properties.Key.eq(key))
                                            .where(StringsDao.Properties.FeedId.eq(0l))
                                            .where(StringsDao.Properties.Language.eq(languageKey))
                                            .list();
                                    // An existing row is reused, so the write replaces it instead
                                    // of adding a duplicate for the same key and language.
                                    Strings strings = stored.isEmpty() ? new Strings() : stored.get(0);
                                    strings.setKey(key);
                                    strings.setValue(languageObject.getString(key));
                                    strings.setLanguage(languageKey);
                                    strings.setFeedId(0l);
                                    daoSession.getStringsDao().insertOrReplace(strings);
                                }
                            }


                        }


                    } catch (JSONException e) {
                        // A JSONException here is only printed and no failure is broadcast; if it
                        // comes before insertOrReplace, none of the fields read so far are saved.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                        requestGlobalSettings();
                    } else if (!(error.getCause() instanceof JSONException)) {
                        errorResponse(REQUEST_GLOBAL_SETTINGS);
                    }
                }
            });
            requestQueue.add(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one image as a JSON body with the ids, uuid, feed token and an image_file object
     * holding the data, the jpg extension and the title.
     */
    private void requestImageUpload(final String image, final String title, final String feedtoken, final long feedId, final long userId, final String uuid) {
        try {
            JSONObject json_object = new JSONObject();
            json_object.put("feedID", feedId);
            json_object.put("userID", userId);
            json_object.put("uuid", uuid);
            json_object.put("feedToken", feedtoken);
            json_object.put("device", "an");
            JSONObject ob = new JSONObject();
            ob.put("data", image);
            ob.put("ext", "jpg");
            ob.put("title", title);
            json_object.put("image_file", ob);

            JsonHeaderObjectRequest uploadImage = new JsonHeaderObjectRequest(Request.Method.POST, "https://ifeed.feedhost.example/upload.php", json_object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                    Intent intent = new Intent(DATA_INTENT);

                    try {
                        // Only a status code of 1 counts as failure; a missing status or any other
                        // code is reported as success.
                        if (response.has("status") && response.getJSONObject("status").getInt("code") == 1) {
                            failed = true;
                            intent.putExtra("PROCESSOR_STATUS", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!failed) {
                        intent.putExtra("PROCESSOR_STATUS", true);
                    }

                    intent.putExtra(DATA_REQUEST, REQUEST_IMAGE_UPLOAD);

                    broadcastManager.sendBroadcast(intent);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 502) {
                        requestImageUpload(image, title, feedtoken, feedId, userId, uuid);
                    } else {
                        errorResponse(REQUEST_IMAGE_UPLOAD);
                    }
                }
            });
            // Sets the initial timeout to 0 ms, with the default retry count and backoff
            // multiplier.
            uploadImage.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();

            application.getRequestQueue().add(uploadImage);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error while building the body reports failure at once, with no request
            // queued.
            errorResponse(REQUEST_IMAGE_UPLOAD);
            Log.d("Image upload 3", "Image requeast image upload is being called (before catch) ");
        }
    }


    /**
     * Flag used if the API has responded with an error when a request has been made.
     */
    boolean failed = false;

    /**
     * Broadcast the fact that an error response has been received. The request code is included in the broadcast.
     *
     * @param requestCode The request code of the error response.
     */

    private void errorResponse(int requestCode) {
        // Receivers tell operations apart only by DATA_REQUEST, so callers pass the same code
        // their success path uses.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent(DATA_INTENT);
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra(DATA_REQUEST, requestCode);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Same broadcast as errorResponse with the server's message added as a string extra, so
     * receivers get the reason the server gave.
     */
    private void amadeusErrorResponse(String amadeusErrorMsg, int requestCode) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent(DATA_INTENT);
        intent.putExtra("PROCESSOR_STATUS", false);
        intent.putExtra(DATA_REQUEST, requestCode);
        intent.putExtra("AMADEUSDATA", amadeusErrorMsg);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Local-only deactivation used when a content answer lists a clients entry: the user feed is
     * marked inactive and the cache reloaded, with no server call and no broadcast; an id with no
     * stored feed does nothing.
     */
    private void deleteUser(long feedId) {
        final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final DaoSession daoSession = application.getDaoSession();
        final UserFeedDao feedDao = daoSession.getUserFeedDao();
        final UserFeed mUserFeed = daoSession.getUserFeedDao().load(feedId);
        if (mUserFeed != null) {
            mUserFeed.setActive(false);
            feedDao.update(mUserFeed);
            DataCache.getInstance(application).loadFilteredItem(new OnDataCacheReadyListener() {
                @Override
                public void onDataCacheReady(List<FeedItem> items) {
                }
            });
        }
    }

    /**
     * Requests the list of ads for the given channel.
     *
     * @param channel Channel type
     * @param userId  if not null, ads are requested for the user feed with this identifier; if null, for all active user feeds
     */
    private void requestAds(String channel, Long userId) {
        final D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        final DaoSession daoSession = application.getDaoSession();
        final UserFeedDao feedDao = daoSession.getUserFeedDao();
        List<String> clients = new ArrayList<>();
        List<String> users = new ArrayList<>();
        String tmpClientList;
        String tmpUsersList;
        if (userId == null) {
            // Each active feed adds its identifier to clientId and its user id to userId, keeping
            // both lists in the same order; feeds 12 with user 7 and 15 with user 9 give
            // clientId=12,15 and userId=7,9.
            for (UserFeed userFeed : feedDao.queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list()) {
                if (userFeed.getActive()) {
                    clients.add(userFeed.getIdentifier().toString());
                    if (userFeed.getUserId() == null) {
                        // A single active feed without a user id ends the whole ads request, with
                        // no broadcast or event.
                        return;
                    }
                    users.add(userFeed.getUserId().toString());
                    // Each feed-to-user pair is also recorded in AdConfigCache's client-user map.
                    AdConfigCache.getInstance().getClientUserMap().put(userFeed.getIdentifier(), userFeed.getUserId());
                }
            }

            tmpClientList = TextUtils.join(",", clients);
            tmpUsersList = TextUtils.join(",", users);
        } else {
            // The first feed whose identifier matches is used; when it is inactive both lists stay
            // empty and the request goes out with empty clientId and userId.
            UserFeed userFeed = feedDao.queryBuilder().where(UserFeedDao.Properties.Identifier.eq(userId)).list().get(0);
            if (userFeed.getActive()) {
                clients.add(userFeed.getIdentifier().toString());
                if (userFeed.getUserId() == null) {
                    return;
                }
                users.add(userFeed.getUserId().toString());
                AdConfigCache.getInstance().getClientUserMap().put(userFeed.getIdentifier(), userFeed.getUserId());
            }
            tmpClientList = TextUtils.join(",", clients);
            tmpUsersList = TextUtils.join(",", users);
        }

        // The screen width in pixels is sent as sw.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getApplication()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displayMetrics);

        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = ai.metaData;

        // Values go into the query without encoding; for example channel mobile and width 1080 end
        // the URL with &channel=mobile&sw=1080.
        String url = String.format(Locale.US, "https://fp.feedhost.example/banners/list.php?clientId=%s&userId=%s&channel=%s&sw=%d",
                tmpClientList,
                tmpUsersList,
                channel,
                displayMetrics.widthPixels);

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DataSrv", "onResponse" + response.toString());
                        // The JSON is wrapped in parentheses
                        if (response.length() > 0 && response.contains("(") && response.contains(")")) {
                            // Keeps the text between the first ( and the last ), so cb({"a":1})
                            // becomes {"a":1}.
                            response = response.substring(
                                    response.indexOf("(") + 1,
                                    response.lastIndexOf(")"));
                            try {
                                JSONObject jo = new JSONObject(response);
                                Log.d("DataSrv", jo.toString());
                                // Only the mobile and grey_block channels are parsed, each into
                                // its own part of AdConfigCache and announced with its own event;
                                // other channels are fetched but ignored.
                                if (channel.equals("mobile")) {
                                    AdConfigCache.getInstance().parse(jo);
                                    D6Util.getInstance().getEventBus().post(new AdsLoadedEvent());
                                } else if (channel.equals("grey_block")) {
                                    AdConfigCache.getInstance().parseSponsored(jo);
                                    D6Util.getInstance().getEventBus().post(new SponsoredAdsLoadedEvent());
                                }
                            } catch (JSONException e) {
                                Log.e("DataSrv", e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        application.getRequestQueue().add(request);
    }
}
