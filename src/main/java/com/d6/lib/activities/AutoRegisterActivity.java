/*
 * Activity that registers the first stored Feed on its own. It builds a new UserFeed with a random
 * UUID, marked unsynced and active. For a secure feed it first opens LoginActivity and registers
 * only after a RESULT_OK; otherwise it registers at once. Registration and content results arrive
 * as local broadcasts on "DATA_INTENT". A successful registration starts loading content for all
 * stored user feeds, and loaded content opens MainActivity. A redirect URL opens WebviewActivity
 * and sets the needs-auth flag, while the remaining failures simply close the screen.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.ContentBroadcastListener;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.UUID;

public class AutoRegisterActivity extends Activity {

    private DaoSession daoSession;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private DataServiceHelper dataServiceHelper;
    private SharedPreferencesManager sharedPreferencesManager;
    private ArrayList<UserFeed> userFeedArrayList;
    private UserFeed userFeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        dataServiceHelper = DataServiceHelper.getInstance(getApplicationContext());
        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();

        // Requires at least one Feed row; the first row loaded is the one that gets registered.
        Feed feed = daoSession.getFeedDao().loadAll().get(0);
        userFeed = new UserFeed(feed.getIdentifier());
        userFeed.setUuid(UUID.randomUUID().toString());
        userFeed.setFeed(feed);
        userFeed.setSynced(false);
        userFeed.setActive(true);
        userFeed.setSerial(-1L);

        userFeedArrayList = new ArrayList<>();
        userFeedArrayList.add(userFeed);

        if (feed.getSecure()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // The UserFeed travels as an intent extra, so it must be Parcelable or Serializable
            // for this putExtra call to compile.
            intent.putExtra("userFeed", userFeed);
            startActivityForResult(intent, 1);
        } else {
            dataServiceHelper.registerFeeds(userFeedArrayList);
        }

        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);

        // The listeners are attached here, but the receiver only gets broadcasts while it is
        // registered between onStart and onStop; local broadcasts sent outside that window are not
        // delivered to it.
        dataServiceBroadcastReceiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            @Override
            public void onRegistrationSuccessful() {
                // Loads content for every UserFeed row now stored, not only the one just
                // registered.
                dataServiceHelper.loadAllContent(new ArrayList<>(((D6CommunicatorApplication) getApplication()).getDaoSession().getUserFeedDao().queryBuilder().list()));
            }

            @Override
            public void onRegistrationPartiallySuccessful() {
                finish();
            }

            @Override
            public void onRegistrationFailure() {
                finish();
            }

            @Override
            public void onDeregistrationSuccessful() {

            }

            @Override
            public void onDeregistrationFailure() {

            }

            @Override
            public void onAmadeusRegistrationFailure(String url) {
                Log.i("ARA", url);
                // The needs-auth flag is stored before the URL is handed to WebviewActivity as the
                // "DATA" extra.
                sharedPreferencesManager.setNeedsAuth(true);

                Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                intent.putExtra("DATA", url);
                startActivity(intent);

                finish();
            }
        });

        dataServiceBroadcastReceiver.setContentBroadcastListener(new ContentBroadcastListener() {
            @Override
            public void onContentLoaded() {
                launchMainActivity();
            }

            @Override
            public void onContentLoadFailed() {
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Any result other than RESULT_OK, including a cancel
        // from the back button, ends this screen without registering.
        if (resultCode == RESULT_OK) {
            dataServiceHelper.registerFeeds(userFeedArrayList);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataServiceBroadcastReceiver);
        super.onStop();
    }

    private void launchMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with LocaleManager makes this activity's resources use the
        // app's chosen locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
