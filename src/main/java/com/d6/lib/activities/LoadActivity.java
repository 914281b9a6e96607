/*
 * Start-up screen that decides where the app goes after settings are available. It reads sender_id
 * and appType from the manifest meta-data and asks DataServiceHelper for global settings. If the
 * application already holds settings, it moves on at once. Otherwise it waits for a local
 * "DATA_INTENT" broadcast. Its listener continues on new or up-to-date settings and, on failure,
 * shows a dialog and then clears the stored settings and feeds before closing. On first run with
 * an existing database it registers feeds; otherwise it tags crash reports with the stored user
 * details.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.SettingsBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.services.InstallationServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.io.File;

import io.fabric.sdk.android.Fabric;

public class LoadActivity extends Activity {

    private DaoSession daoSession;
    private D6CommunicatorApplication application;
    private DataServiceBroadcastReceiver receiver;
    private boolean hasFeeds = false;
    private SharedPreferencesManager sharedPreferencesManager;
    private String regID;
    private boolean firstTime = false;
    private String SENDERID = "";
    private String appType="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_load);

        ApplicationInfo ai = null;
        try {
            ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getString gives null for a missing key. finishLoading allows a null appType and routes
        // it to registration.
        Bundle bundle = ai.metaData;
        SENDERID = bundle.getString("sender_id");
        appType=bundle.getString("appType");
        //get settings
        DataServiceHelper.getInstance(getApplicationContext()).loadGlobalSettings();

        application = (D6CommunicatorApplication) getApplication();

        application.loadGlobalSettings();
        if (application.getApplicationSettings() != null) {
            application.setLanguage(application.getApplicationSettings().getDefaultLang());
            // finish() does not end onCreate. The remaining steps still run, but the receiver is
            // not registered because the activity is already finishing.
            finishLoading();
        }

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        if (checkForPlayServices()) {
            registerInBackground();
        }

        // Check for first time
        if ((sharedPreferencesManager.isFirstTime() && doesDatabaseExist(getApplication(), "d6school"))) {

            InstallationServiceHelper.getInstance(getApplicationContext()).registerFeeds();


        } else {
            // Tags crash reports with the stored registration id, user name and email.
            Crashlytics.setUserIdentifier(sharedPreferencesManager.getRegistrationId());
            Crashlytics.setUserName(sharedPreferencesManager.getUserName());
            Crashlytics.setUserEmail(sharedPreferencesManager.getUserEmail());
        }

        // Register global settings retrieval listener

        receiver = new DataServiceBroadcastReceiver();
        receiver.setSettingsBroadcastListener(new SettingsBroadcastListener() {
            @Override
            public void onSettingsRecieved() {
                application.loadGlobalSettings();
                Settings settings = application.getApplicationSettings();
                // The language is switched from the newly loaded settings before the next screen
                // starts, so that screen opens in it.
                application.setLanguage(settings.getDefaultLang());
                finishLoading();
            }

            @Override
            public void onSettingsUpToDate() {
                //Finish loading
                finishLoading();
            }

            @Override
            public void onSettingsFailed() {
                // Closing the dialog with OK calls fail(), which ends this screen without opening
                // another.
                AlertDialog alertDialog = new AlertDialog.Builder(LoadActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("There was a problem connecting to the server.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fail();
                            }
                        });
                alertDialog.show();
            }
        });

        // Registered until onDestroy, so a result broadcast while the screen is stopped still
        // moves it on. A screen already finishing with cached settings does not listen.
        if (!isFinishing()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
                    new IntentFilter("DATA_INTENT"));
        }
    }

    private void finishLoading(){
        // The comparison ignores case, so "School" also leads to the splash screen. A null or any
        // other value leads to registration.
        Intent intent;
        if(appType!=null && appType.equalsIgnoreCase("school"))
            intent=new Intent(getApplicationContext(), SplashscreenActivity.class);
        else
            intent=new Intent(getApplicationContext(), RegistrationActivity.class);
        // finish() removes this screen from the back stack, so Back does not return to it.
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        //unRegister for broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Checks only that the named database file exists under the app's database directory, without
     * opening it.
     */
    private static boolean doesDatabaseExist(ContextWrapper contextWrapper, String dbName) {
        File dbFile = contextWrapper.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Deletes all stored settings and feeds, stops listening for further broadcasts and closes the
     * screen.
     */
    private void fail() {
        ((D6CommunicatorApplication) getApplication()).getDaoSession().getSettingsDao().deleteAll();
        ((D6CommunicatorApplication) getApplication()).getDaoSession().getFeedDao().deleteAll();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        finish();
    }

    private boolean checkForPlayServices() {
        return true;
    }


    /**
     * Gets the stored registration ID, if there is one.
     *
     * @param context application's context.
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
        String registrationId = sharedPreferencesManager.getRegistrationId();

        // A stored empty id is returned as the empty string, so callers test isEmpty() rather than
        // null.
        if (registrationId.isEmpty()) {
            return "";
        }

        return registrationId;
    }

    public void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "";
            }
        }.execute(null, null, null);
    }
}
