package com.d6.lib.services;

import android.content.Context;
import android.content.Intent;

/**
 * Starts InstallationService, which carries a legacy install's feeds over. Only the context from
 * the first call is kept.
 */
public class InstallationServiceHelper {

    private static InstallationServiceHelper instance;

    private Context context;

    public static InstallationServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InstallationServiceHelper(context);
        }
        return instance;
    }

    private InstallationServiceHelper(Context context) {
        this.context = context;
    }

    public void registerFeeds() {
        Intent intent = new Intent(context, InstallationService.class);
        intent.putExtra(InstallationService.INSTALLATION_DATA, InstallationService.REQUEST_REGISTER);
        context.startService(intent);
    }
}
