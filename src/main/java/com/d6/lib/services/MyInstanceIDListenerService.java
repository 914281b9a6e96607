/*
 * When Firebase issues a new instance token, onTokenRefresh stores the DAO session and preferences
 * in fields, then calls sendRegistrationToServer. That method needs those fields already set. It
 * saves the token as the registration id and sends all active UserFeed rows to
 * DataServiceHelper.updateUser.
 */
package com.d6.lib.services;

import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.ArrayList;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    public static String TAG = "FBListener";
    private DaoSession daoSession;
    private SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onTokenRefresh() {
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        String msg = "Device was registered with " + token;
        sharedPreferencesManager.setRegistrationId(token);
        // Only subscriptions with Active true are sent, copied into a fresh ArrayList.
        DataServiceHelper.getInstance(getApplicationContext()).updateUser( new ArrayList<UserFeed>(daoSession.getUserFeedDao().queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true)).list()
        ));
        Log.i(TAG, msg);
    }
}
