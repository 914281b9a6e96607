/*
 * Shows a sign-in screen that collects an email and a name, checks both, stores them through
 * SharedPreferencesManager and moves on to FeedActivity. onCreate styles the logo, link and
 * sign-in button from the application Settings, then makes its routing choices in a fixed order.
 * First, if registration is disabled, it clears the stored user and opens MainActivity. Next, if
 * the user has already registered and needs no auth, it opens MainActivity. Otherwise the form
 * stays up; the skip button clears the stored user and opens MainActivity. attachBaseContext
 * applies the chosen locale before onCreate, so all strings load in that language.
 */
package com.d6.lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import em.app.tracker.EmTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class RegistrationActivity extends Activity  {
	private static final String DEFAULT_USER_NAME = "USER NAME";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
	public static final String PROPERTY_RED_ID = "PROPERTY_RED_ID";

	private Button buttonSignIn;
	private EditText editName;
	private EditText editEmail;
	private String regID;
	private SharedPreferencesManager sharedPreferencesManager;
    public final String TAG = "REGISTRATION_ACTIVITY";
    private TextView link;
	public Context context;
	private DaoSession daoSession;
	private ImageView logo;
	private TextView appName;
	private View buttonSkip;
	private View container;
    public AtomicInteger atomicInteger = new AtomicInteger();
    public SharedPreferencesManager sharedPref;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EmTracker.getInstance(getApplicationContext(), "com.d6","school-communicator", "RegistrationActivity", "YOUR_TRACKER_ID",false).getTracker();

		ApplicationInfo ai = null;
		try {
			ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Bundle bundle = ai.metaData;

		setContentView(R.layout.activity_registration);
		
        // The click listeners below read this field when they run, not when they are created.
        sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        daoSession = ((D6CommunicatorApplication)getApplication()).getDaoSession();
        
        logo = (ImageView)findViewById(R.id.registration_activity_logo);
        appName = (TextView)findViewById(R.id.registration_activity_app_name);
        container = findViewById(R.id.registration_activity_background);
        editEmail = (EditText) findViewById(R.id.edit_email);
        editName = (EditText) findViewById(R.id.edit_username);
        buttonSkip = findViewById(R.id.button_skip);

        // Declared final so the link's anonymous click listener can capture it.
        final Settings settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();
        
        logo.setImageDrawable(settings.getLogoDrawable(getResources()));
		appName.setText(getString(R.string.d6_communicator));
        
		link = (TextView)findViewById(R.id.link);
		// The link shows only the host part of the app URL, while a click opens the full URL.
		link.setText(Uri.parse(settings.getAppUrl()).getHost());
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(settings.getAppUrl()));
				startActivity(i);
			}
		});

		// Color.parseColor throws IllegalArgumentException if the settings color is not a format
		// it accepts, such as "#RRGGBB".
		link.setTextColor(Color.parseColor(settings.getColor()));
		buttonSignIn = (Button) findViewById(R.id.button_sign_in);
		buttonSignIn.setBackgroundColor(Color.parseColor(settings.getColor()));
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = editEmail.getText().toString();
				String name = editName.getText().toString();
				
				// Email is checked before name, so if both are invalid only the email popup is
				// shown.
				if (!validateEmail(email)) {
					popup(getResources().getString(R.string.invalid_email_title),
							getResources().getString(R.string.invalid_email));
					return;
				}
				if (!validateName(name)) {
					popup(getResources().getString(R.string.invalid_name_title),
							getResources().getString(R.string.invalid_name));
					return;
				}
				
				sharedPreferencesManager.setUserEmail(email);
				sharedPreferencesManager.setUserName(name);
				// Clearing the auth flag meets the second half of the check near the end of
				// onCreate, so on a later launch a registered user is sent straight to the main
				// screen.
				sharedPreferencesManager.setNeedsAuth(false);

                Intent i = new Intent(getApplicationContext(),
                        FeedActivity.class);
                startActivity(i);
                // finish removes this screen from the back stack, so Back from the feed does not
                // return here.
                finish();
			}
		});
        
        // The skip button is only hidden, and it still gets its listener below; a GONE view cannot
        // be clicked.
        if (!settings.getRegistrationSkip()){
        	buttonSkip.setVisibility(View.GONE);
        }
        
        // This returns before the skip listener is set and before the registration check, so it
        // wins over both.
        if (!settings.getRegistrationEnabled()){
        	sharedPreferencesManager.setUserEmail("");
        	sharedPreferencesManager.setUserName("");
            Intent main = new Intent(getApplicationContext(),
                    MainActivity.class);
            startActivity(main);
            finish();
            return;
        }
        buttonSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sharedPreferencesManager.setUserEmail("");
	        	sharedPreferencesManager.setUserName("");

				Intent i = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(i);
                finish();
			}
		});
        
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());
		// When this holds, the form has already been built and styled but is replaced at once.
		if (sharedPreferencesManager.hasRegistered() && !sharedPreferencesManager.needsAuth()) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(i);
			finish();
			return;
		}
		
	}

	/**
	 * Any non-empty string passes, including one made only of spaces.
	 */
	private boolean validateName(String name) {
		if (name == null){
			return false;
		}
		return name.length() > 0;
	}

	private boolean validateEmail(final String email) {
		if (email == null) return false;
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	private void popup(String title, String message) {
		// The dialog is shown without blocking; the caller returns right after and the form stays
		// as typed. Its single button only dismisses it.
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message).setPositiveButton(
						android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		regID = sharedPreferencesManager.getRegistrationId();
    }

	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context here means resources resolve in the stored locale for
		// everything this activity loads.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
}
