package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.utils.LocaleManager;

/**
 * Shows the app's logo from the settings for a moment, then goes on to registration, which itself
 * moves on when the user is registered or registration is off.
 */
public class SplashscreenActivity extends AppCompatActivity {

    private static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        getSupportActionBar().hide();

        ImageView logo = (ImageView) findViewById(R.id.splash_logo);
        logo.setImageDrawable(((D6CommunicatorApplication) getApplication()).getApplicationSettings()
                .getLogoDrawable(getResources()));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
