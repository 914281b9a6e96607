package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.AuthenticateBroadcastReceiver;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;

/**
 * Login screen for a single feed. It returns RESULT_OK to its caller only after the server accepts
 * the credentials.
 */
public class LoginActivity extends Activity {
    private DataServiceBroadcastReceiver receiver;
    private DataServiceHelper dataServiceHelper;
    private EditText editPassword, editUsername;
    private ProgressBar progressBar;
    private TextView textFeedName;
    private Button buttonLogin, buttonSkip;
    private Settings settings;
    private NetworkImageView imageFeedLogo;
    private View container;
    private View requestPassword;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Defaults to cancelled, so leaving through back or skip reports RESULT_CANCELED to the
        // caller. Only a successful authentication replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        //Obtain an instance of the DataServiceHelper and create
        //a new Data Service broadcast receiver
        dataServiceHelper = DataServiceHelper.getInstance(this);
        receiver = new DataServiceBroadcastReceiver();

        //Retrieve the app settings
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        buttonLogin = (Button) findViewById(R.id.button_login);
        buttonSkip = (Button) findViewById(R.id.button_skip);

        editPassword = (EditText) findViewById(R.id.edit_password);
        editUsername = (EditText) findViewById(R.id.edit_username);
        textFeedName = (TextView) findViewById(R.id.text_feed_name);
        imageFeedLogo = (NetworkImageView) findViewById(R.id.image_feed_logo);
        container = findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        requestPassword = findViewById(R.id.request_password);

        //Set the colors from the app settings
        editPassword.setTextColor(Color.parseColor(settings.getColor()));
        editUsername.setTextColor(Color.parseColor(settings.getColor()));
        container.setBackgroundColor(Color.parseColor(settings.getColor()));

        //Set the text on the activity based off the feed being viewed
        final UserFeed userFeed = (UserFeed) getIntent().getSerializableExtra("userFeed");
        textFeedName.setText(userFeed.getFeed().getTitle());
        imageFeedLogo.setImageUrl(userFeed.getFeed().getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

        //Handle skip button click
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Handle user login button click
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Display that the authentication is in progress
                progressBar.setVisibility(View.VISIBLE);
                // Disabling both buttons keeps a second request or a skip from starting while one
                // is pending. Only a denial re-enables them.
                buttonLogin.setEnabled(false);
                buttonSkip.setEnabled(false);

                //Sends a request to the server to authenticate the user
                dataServiceHelper.authenticate(((UserFeed) getIntent().getSerializableExtra("userFeed")).getIdentifier(),
                        editUsername.getText().toString(), editPassword.getText().toString(),
                        ((UserFeed) getIntent().getSerializableExtra("userFeed")).getUuid());
            }
        });

        //Set the text color based off whether the EditText is focused or has text in it
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An unfocused field with text turns white. An empty or focused field uses the
                // settings color.
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    if (editText.getText().length() > 0) {
                        editText.setTextColor(Color.WHITE);
                    } else {
                        editText.setTextColor(Color.parseColor(settings.getColor()));
                    }
                } else {
                    ((EditText) v).setTextColor(Color.parseColor(settings.getColor()));
                }
            }
        };
        editUsername.setOnFocusChangeListener(focusListener);
        editPassword.setOnFocusChangeListener(focusListener);

        //Set the authentication broadcast receiver
        receiver.setAuthenticateBroadcastReceiver(new AuthenticateBroadcastReceiver() {
            @Override
            public void onAuthenticatedSuccessful() {
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticatedFailure() {
                //Display the failed dialog
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Error")
                        .setMessage("There was a problem authenticating with the server.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                                // A server failure closes the login screen as cancelled, unlike a
                                // denial, which keeps the screen open for another try.
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onAuthenticatedDenied() {
                //Hide the progress bar and reenable the buttons
                progressBar.setVisibility(View.GONE);
                buttonLogin.setEnabled(true);
                buttonSkip.setEnabled(true);

                //Display the incorrect login credentials dialog
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle("Invalid details")
                        .setMessage("You provided incorrect login credentials.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                            }
                        }).show();
            }
        });

        // The receiver listens from here until onDestroy, so an authentication result broadcast
        // on "DATA_INTENT" while the user is briefly away is still delivered.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("DATA_INTENT"));

        //Open the password request page for this feed in a browser
        requestPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // For example, a feed identifier of 42 gives the password URL followed by
                // "?feedID=42".
                i.setData(Uri.parse(settings.getPasswordUrl() + "?feedID=" + userFeed.getIdentifier()));
                startActivity(i);
            }
        });
    }

    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Paired with the registration in onCreate, so the receiver is not left registered after
        // the activity is gone.
        manager.unregisterReceiver(receiver);
    }

    protected void attachBaseContext(Context base) {
        // Wrapping the base context here applies the locale from LocaleManager to every resource
        // this activity loads.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
