/*
 * Turns app requests into Intents for DataService: each request method builds an Intent with a
 * DATA_REQUEST code and its own extras and passes it to startService, so the work runs in the
 * service rather than in the caller. One shared instance holds the first Context given to
 * getInstance. A static running flag is set and cleared by callers through flagRunning and
 * unflagRunning, and read with isRunning. Image uploads keep the encoded picture in a public field
 * and put only its metadata into the Intent.
 */
package com.d6.lib.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The purpose of this class is to create a single instance that will be used to control the Data Service in this Application
 */

public class DataServiceHelper {

    /**
     * Static, so there is one value for the whole process, independent of the instance.
     */
    private static boolean isRunning;

    private static DataServiceHelper instance;

    private Context context;

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Lazy singleton; the Context from the first call is kept, and later ones are ignored.
     */
    public static DataServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataServiceHelper(context);
        }
        return instance;
    }

    private DataServiceHelper(Context context) {
        this.context = context;
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(this.context);
    }

    /**
     * The boxed ids may be null and are then stored as null extras.
     */
    public void loadFeeds(Long countryId, Long provinceId) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        intent.putExtra("countryId", countryId);
        intent.putExtra("provinceId", provinceId);
        context.startService(intent);
    }



    /**
     * The list is sent through the Serializable overload of putExtra.
     */
    public void registerFeeds(ArrayList<UserFeed> userFeedList) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_REGISTER);
        intent.putExtra("feed", userFeedList);
        context.startService(intent);
    }

    public void deregisterFeeds(ArrayList<Long> userFeedList) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_DEREGISTER);
        intent.putExtra("feedIds", userFeedList);
        context.startService(intent);
    }

    public void loadAllContent(ArrayList<UserFeed> userFeedList) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTENT);
        intent.putExtra("userFeedList", userFeedList);
        context.startService(intent);
    }

    public void loadGlobalSettings() {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_GLOBAL_SETTINGS);
        context.startService(intent);
    }

    /**
     * Reports the static flag, which stays false until some caller invokes flagRunning.
     */
    public boolean isRunning() {
        return isRunning;
    }

    public void flagRunning() {
        DataServiceHelper.isRunning = true;
    }

    public void unflagRunning() {
        DataServiceHelper.isRunning = false;
    }

    /**
     * String.valueOf turns the id into text, e.g. 42 becomes "42" and a null id becomes "null".
     * Here feedID is a String extra while uploadImage sends it as a long, so the reader must use
     * the getter that matches the request.
     */
    public void authenticate(Long tokenID, String userName, String password, String uuid) {
        String feedId = String.valueOf(tokenID);

        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("feedID", feedId);
        intent.putExtra("username", userName);
        intent.putExtra("password", password);
        intent.putExtra("uuid", uuid);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_AUTH);
        context.startService(intent);

    }

    /**
     * Holds the last Base64 image from uploadImage; each call overwrites it, and the Intent itself
     * carries no image data.
     */
    public String uploadImage;

    public void uploadImage(Bitmap bitmap, String title, UserFeed userFeed) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail at the largest size, and Base64.DEFAULT output
        // includes line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bArray = baos.toByteArray();
        String encodedImage = Base64.encodeToString(bArray, Base64.DEFAULT);

        // userFeed must have a feed attached, because its token is read here.
        String token = userFeed.getFeed().getToken();
        long feedId = userFeed.getIdentifier();

        uploadImage = encodedImage;

        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("feedID", feedId);
        intent.putExtra("feedToken", token);
        intent.putExtra("title", title);
        intent.putExtra("userID", userFeed.getUserId());
        intent.putExtra("uuid", userFeed.getUuid());
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_IMAGE_UPLOAD);
        context.startService(intent);


    }
    /**
     * A null userDetails is sent as an empty string, so the extra is always present; this overload
     * uses REQUEST_USER_UPDATE, and the other uses REQUEST_UPDATE.
     */
    public void updateUser(ArrayList<UserFeed> activeUserFeeds, JSONObject userDetails) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("userFeeds", activeUserFeeds);
        if(userDetails != null){
            intent.putExtra("userDetails", userDetails.toString());
        }
        else{
            intent.putExtra("userDetails", "");
        }
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_USER_UPDATE);
        context.startService(intent);
    }
    public void updateUser(ArrayList<UserFeed> activeUserFeeds) {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("userFeeds", activeUserFeeds);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_UPDATE);
        context.startService(intent);
    }

    public void loadAds(String parent)
    {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("channel", parent);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_ADS_LIST);
        context.startService(intent);

    }

    /**
     * Same as the one-argument form plus a userId extra, which may be null.
     */
    public void loadAds(String parent, Long user)
    {
        Intent intent = new Intent(context, DataService.class);
        intent.putExtra("channel", parent);
        intent.putExtra("userId", user);
        intent.putExtra("DATA_REQUEST", DataService.REQUEST_ADS_LIST);
        context.startService(intent);

    }
}
