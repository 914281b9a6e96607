/*
 * Forwards each received broadcast to GoogleCloudService in this app by retargeting the same
 * intent and starting it with startWakefulService, which holds a wake lock while the service
 * starts. It then reports RESULT_OK to the sender.
 */
package com.d6.lib.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.d6.lib.services.GoogleCloudService;

public class GoogleCloudReciver extends WakefulBroadcastReceiver {

    public final String TAG = GoogleCloudReciver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String packageName = context.getPackageName();
        String resultIntentClassName = GoogleCloudService.class.getName();

        Log.i(TAG, "CloudGoogleReciver");
        // setComponent changes and returns the received intent itself, so its extras reach the
        // service.
        Intent resultIntent = intent.setComponent(new ComponentName(packageName, resultIntentClassName));
        startWakefulService(context, resultIntent);
        setResultCode(Activity.RESULT_OK);

    }
}
