/*
 * Shows and edits the user's profile for one feed, picked from the action bar's list navigation,
 * and hides each field that the feed's Settings flags turn off. The text fields are read from
 * SharedPreferencesManager. Children come from ChildDao for the selected feed and are kept in
 * childrenList, which refresh draws. The edit menu item switches between editing and saving.
 * saveData writes the fields back to preferences, stores childrenList, fills the shared jsonObject
 * and sends it through DataServiceHelper.updateUser once for each active feed. Settings rows and
 * children are looked up by the same identifier as the UserFeed.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GradesSpinnerAdapter;
import com.d6.lib.adapters.UserFeedSpinnerAdapter;
import com.d6.lib.daos.ChildDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Child;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen to view and edit a users profile
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Profile inputs; updateUserInfo fills them from SharedPreferencesManager and saveData writes
     * them back.
     */
    private EditText
        textName,
        textFirstName,
        textLastName,
        textEmail,
        textCellNumber,
        textHomeNumber,
        textWorkNumber,
        textMedicalAidName,
        textLocation;

    private TextView
        textUsernameLabel,
        textLocationLabel,
        textEmailLabel,
        textGetInfo;
    /**
     * Add-child icon, visible only while editing: editProfile shows it and saveData hides it
     * again.
     */
    private ImageView
        buttonAddChild;

    /**
     * Same view as containerChildren (R.id.container_children), so updateUserInfo can later
     * override the visibility set in onCreate.
     */
    private LinearLayout childrenLayout;

    private DaoSession daoSession;
    /**
     * Payload for DataServiceHelper.updateUser. The keys that updateUserInfo adds through
     * setJsonObj decide which profile fields saveData fills in. saveData replaces the "children"
     * entry for each feed.
     */
    private JSONObject jsonObject;
    /**
     * False while the fields are read-only and true while they are editable; only toggleEdit flips
     * it.
     */
    private boolean editingFlag = false;
    /**
     * Position, not identifier, in the feed adapter; the navigation callback sets it and addChild
     * passes it to getItem.
     */
    private long selectedUserFeed;
    /**
     * Identifier of the Grade last picked in the add-child dialog; it keeps its value across
     * dialogs until another item is selected.
     */
    private long selectedGrade;
    SharedPreferencesManager sharedPreferencesManager;
    /**
     * Settings row for the current feed, whose UserInfo flags decide which fields are shown; its
     * identifier equals the UserFeed identifier.
     */
    Settings settings;
    private UserFeedSpinnerAdapter userFeedSpinnerAdapter;

    private View containerName,
            containerFirstName,
            containerLastName,
            containerNumber,
            containerCell,
            containerHome,
            containerWork,
            containerMedical,
            containerAddress,
            containerUser,
            containerChildren;

    /**
     * Children of the selected feed loaded from ChildDao, plus any added in the dialog, which stay
     * unsaved until saveData.
     */
    private List<Child> childrenList;
    private static final String TAG = "AJ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addChild reads position 0 of the feed adapter until the navigation callback picks
        // another position.
        selectedUserFeed = 0;
        childrenList = new ArrayList<>();
        setContentView(R.layout.activity_profile);
        sharedPreferencesManager = sharedPreferencesManager.getInstance(this);
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        userFeedSpinnerAdapter = new UserFeedSpinnerAdapter(daoSession, getApplicationContext());

        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        childrenLayout = (LinearLayout) findViewById(R.id.container_children);

        if(settings.getAppType().equalsIgnoreCase("corporate")){
            childrenLayout.setVisibility(View.GONE);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        // Reloads the Settings row from the database by the same identifier, so the bar colour is
        // applied a second time from the stored copy and the later checks read the stored flags.
        settings = daoSession.getSettingsDao().load(settings.getIdentifier());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle("Profile");

        textFirstName = (EditText) findViewById(R.id.text_first_name);
        textLastName = (EditText) findViewById(R.id.text_last_name);
        textEmail = (EditText) findViewById(R.id.text_email);
        textLocation = (EditText)findViewById(R.id.text_location);
        textMedicalAidName = (EditText)findViewById(R.id.text_medical_aid);
        textCellNumber = (EditText) findViewById(R.id.text_cell_number);
        textHomeNumber = (EditText) findViewById(R.id.text_home_numbers);
        textWorkNumber = (EditText) findViewById(R.id.text_work_number);

        containerAddress = findViewById(R.id.container_address);
        containerFirstName = findViewById(R.id.container_first_name);
        containerLastName = findViewById(R.id.container_last_name);
        containerCell = findViewById(R.id.container_cell_number);
        containerHome = findViewById(R.id.container_home_number);
        containerWork = findViewById(R.id.container_work_number);
        containerMedical = findViewById(R.id.container_medical);
        containerUser = findViewById(R.id.container_user);
        containerChildren = findViewById(R.id.container_children);
        containerNumber = findViewById(R.id.container_number);

        // refresh needs only childrenList and the children layout, so it can run before the add
        // button is looked up; here it shows the "no children" text.
        refresh();
        buttonAddChild = (ImageView) findViewById(R.id.add_child_button);
        buttonAddChild.setOnClickListener(this);
        // The keyboard starts hidden because the fields open in read-only mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setAvailability(false);

        // An identifier of 0 loads the Settings row keyed by the first active UserFeed's
        // identifier; with no active feed, get(0) throws.
        if(settings.getIdentifier() == 0){
            updateUserInfo(daoSession.getSettingsDao().load(daoSession.getUserFeedDao().queryBuilder()
                    .where(UserFeedDao.Properties.Active.eq(true)).list().get(0).getIdentifier()));
        } else {
            updateUserInfo(settings);
        }

        buttonAddChild.setEnabled(true);
        refresh();
        // Hidden until the edit menu item turns on edit mode.
        buttonAddChild.setVisibility(View.GONE);
        // On a fresh start this replaces jsonObject with an empty object, so the keys
        // updateUserInfo just added are absent until updateUserInfo runs again, as the navigation
        // callback does.
        if(savedInstanceState == null) {
            jsonObject = new JSONObject();
        }

    }

    /**
     * Applies one feed's Settings. It refills the inputs from preferences, shows or hides each
     * container by its UserInfo flag, and adds a jsonObject key for each enabled field. saveData
     * later fills only those keys.
     */
    public void updateUserInfo(Settings settings){
        this.settings=settings;

        // The logging block has no effect on the screen.
        if(settings != null) {
            Log.i(TAG, "settings.GetIdentifier(): " + settings.getIdentifier());
            Log.i(TAG, "settings.getUserInfoEnabled(): " + settings.getUserInfoEnabled());
            Log.i(TAG, "settings.getUserInfoName(): " + settings.getUserInfoName());
            Log.i(TAG, "settings.getUserInfoTelCell(): " + settings.getUserInfoTelCell());
            Log.i(TAG, "settings.getUserInfoTelHome(): " + settings.getUserInfoTelHome());
            Log.i(TAG, "settings.getUserInfoTelWork(): " + settings.getUserInfoTelWork());
            Log.i(TAG, "settings.getUserInfoAddress(): " + settings.getUserInfoAddress());
            Log.i(TAG, "settings.getUserInfoMedical(): " + settings.getUserInfoMedical());
            Log.i(TAG, "settings.getUserInfoSurname(): " + settings.getUserInfoSurname());
            Log.i(TAG, "settings.toString(): " + settings.toString());
        } else{
            Log.i(TAG, "Setting is null");
            // With a null argument, the row to use is the last one returned by loadAll.
            int numberOfSchools = daoSession.getSettingsDao().loadAll().size();
            if(numberOfSchools > 0){
                settings = daoSession.getSettingsDao().load(daoSession.getSettingsDao().loadAll().get(numberOfSchools-1).getIdentifier());
            } else {
                settings =  daoSession.getSettingsDao().load(daoSession.getSettingsDao().loadAll().get(0).getIdentifier());
            }

        }
        // Every feed shares the same preference values; only which rows are visible differs
        // between feeds.
        textFirstName.setText(SharedPreferencesManager.getInstance(this).getUserName());
        textLocation.setText(SharedPreferencesManager.getInstance(this).getUserAdress());
        textLastName.setText(SharedPreferencesManager.getInstance(this).getUserLastName());
        textEmail.setText(SharedPreferencesManager.getInstance(this).getUserEmail());
        textMedicalAidName.setText(SharedPreferencesManager.getInstance(this).getUserMedicalAid());
        textCellNumber.setText(SharedPreferencesManager.getInstance(this).getUserNumbers());
        textHomeNumber.setText(SharedPreferencesManager.getInstance(this).getHomeNumber());
        textWorkNumber.setText(SharedPreferencesManager.getInstance(this).getWorkNumber());

        sharedPreferencesManager.getInstance(this);

        if(!settings.getUserInfoName()) {
            containerFirstName.setVisibility(View.GONE);
        } else {
            // Adding the "name" key makes saveData send the first name for this feed.
            setJsonObj("name", "temp");
            containerFirstName.setVisibility(View.VISIBLE);
        }

        if(!settings.getUserInfoSurname()) {
            containerLastName.setVisibility(View.GONE);
        } else {
            setJsonObj("surname", "temp");
            containerLastName.setVisibility(View.VISIBLE);
        }

        // The user container holds both name rows and is hidden only when both flags are off; with
        // name on and surname off it stays visible with just the first-name row.
        if(!settings.getUserInfoName() && !settings.getUserInfoSurname()) {
            containerUser.setVisibility(View.GONE);
        } else {
            containerUser.setVisibility(View.VISIBLE);
        }

        if(!settings.getUserInfoAddress()) {
            containerAddress.setVisibility(View.GONE);
        } else {
            containerAddress.setVisibility(View.VISIBLE);
            setJsonObj("address", "temp");
        }

        if(!settings.getUserInfoMedical()) {
            containerMedical.setVisibility(View.GONE);
        } else {
            containerMedical.setVisibility(View.VISIBLE);
            setJsonObj("medical", "temp");
        }

        if(!settings.getUserInfoTelCell()) {

            containerCell.setVisibility(View.GONE);
        } else {
            containerCell.setVisibility(View.VISIBLE);
            setJsonObj("tel_cell", "temp");
        }

        if(!settings.getUserInfoTelHome()) {
            containerHome.setVisibility(View.GONE);
        } else {
            containerHome.setVisibility(View.VISIBLE);
            setJsonObj("tel_home", "temp");
        }

        if(!settings.getUserInfoTelWork()) {
            containerWork.setVisibility(View.GONE);
        } else {
            containerWork.setVisibility(View.VISIBLE);
            setJsonObj("tel_work", "temp");
        }

        // childrenLayout in onCreate is the same view (R.id.container_children), so this exact,
        // case-sensitive "school" check and the child field check below decide its final
        // visibility.
        if(settings.getAppType().equals("school")){
            containerChildren.setVisibility(View.VISIBLE);
        } else {
            containerChildren.setVisibility(View.GONE);
        }

        // The email key is added for every feed whatever the flags say, so saveData always sends
        // the email.
        setJsonObj("email", "temp");


        // containerNumber is hidden when no phone field is enabled, and shown again otherwise.
        if(!settings.getUserInfoTelCell() && !settings.getUserInfoTelHome() && !settings.getUserInfoTelWork()){
            containerNumber.setVisibility(View.GONE);
        } else {
            containerNumber.setVisibility(View.VISIBLE);
        }


        // containerChildren is hidden when neither child name nor child surname is enabled.
        if(!settings.getUserInfoChildName() && !settings.getUserInfoChildSurname()){
            containerChildren.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add-child icon is registered with this listener.
        if(view.getId()==R.id.add_child_button){
            addChild();
        }
    }

    /**
     * Driven by the edit menu item. When entering edit mode the flag is set before editProfile
     * because editProfile passes it to setAvailability; if the order were reversed the fields
     * would stay disabled. When leaving edit mode the flag is cleared and the data saved.
     */
    private void toggleEdit() {
        if (!editingFlag) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(textName, InputMethodManager.SHOW_FORCED);
            editingFlag = !editingFlag;
            editProfile();
        } else {
            editingFlag = !editingFlag;
            saveData();
        }
    }

    private void editProfile(){
        setAvailability(editingFlag);
        buttonAddChild.setVisibility(View.VISIBLE);
    }

    /**
     * Enables or disables all eight inputs together; callers pass editingFlag or false.
     */
    public void setAvailability(boolean bool){
        textLocation.setEnabled(bool);
        textFirstName.setEnabled(bool);
        textCellNumber.setEnabled(bool);
        textHomeNumber.setEnabled(bool);
        textWorkNumber.setEnabled(bool);
        textMedicalAidName.setEnabled(bool);
        textLastName.setEnabled(bool);
        textEmail.setEnabled(bool);
    }

    /**
     * Ends edit mode and saves. Children are inserted first because getChildren queries the
     * database, so rows added in the dialog only reach the payload after this insert.
     */
    public void saveData(){
        buttonAddChild.setVisibility(View.GONE);
        setAvailability(false);

        daoSession.getChildDao().insertOrReplaceInTx(childrenList);

        // Preferences are written before jsonObject is filled, because the fill reads the values
        // back from the preferences.
        sharedPreferencesManager.setUserName(textFirstName.getText().toString());
        sharedPreferencesManager.setUserLastName(textLastName.getText().toString());
        sharedPreferencesManager.setUserEmail(textEmail.getText().toString());
        sharedPreferencesManager.setUserAdress(textLocation.getText().toString());
        sharedPreferencesManager.setUserNumbers(textCellNumber.getText().toString());
        sharedPreferencesManager.setHomeNumber(textHomeNumber.getText().toString());
        sharedPreferencesManager.setWorkNumber(textWorkNumber.getText().toString());
        sharedPreferencesManager.setUserMedicalAid(textMedicalAidName.getText().toString());
        
        // Only keys that updateUserInfo added are overwritten; a field whose flag was never
        // enabled is not sent.
        if(jsonObject.has("name")){
            setJsonObj("name", sharedPreferencesManager.getUserName());
        }
        if(jsonObject.has("surname")){
            setJsonObj("surname", sharedPreferencesManager.getUserLastName());
        }
        if(jsonObject.has("address")){
            setJsonObj("address", sharedPreferencesManager.getUserAdress());
        }
        if(jsonObject.has("tel_cell")){
            setJsonObj("tel_cell", sharedPreferencesManager.getUserNumbers());
        }
        if(jsonObject.has("tel_home")){
            setJsonObj("tel_home", sharedPreferencesManager.getHomeNumber());
        }
        if(jsonObject.has("tel_work")){
            setJsonObj("tel_work", sharedPreferencesManager.getWorkNumber());
        }
        if(jsonObject.has("medical")) {
            setJsonObj("medical", sharedPreferencesManager.getUserMedicalAid());
        }
        if(jsonObject.has("email")) {
            setJsonObj("email", sharedPreferencesManager.getUserEmail());
        }

        // One update is sent per active feed, each with a single-element list. The same jsonObject
        // is reused, and only its "children" array changes between feeds.
        List<UserFeed> list = daoSession.getUserFeedDao().queryBuilder()
                .where(UserFeedDao.Properties.Active.eq(true)).list();
        ArrayList<UserFeed> tempFeed;
        for(UserFeed user: list) {
            tempFeed = new ArrayList<>();
            tempFeed.add(user);

            try {
                jsonObject.put("children", getChildren(user));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DataServiceHelper.getInstance(getApplicationContext()).updateUser(tempFeed, jsonObject);
        }

    }

    /**
     * Opens a dialog for a new child of the feed at adapter position selectedUserFeed, with a
     * grade spinner listing that feed's grades. Accepting only adds the child to childrenList;
     * nothing is written to the database until saveData.
     */
    public void addChild(){
        View view = View.inflate(getApplicationContext(), R.layout.view_dialog_add_child, null);
        final EditText editName = (EditText) view.findViewById(R.id.edit_name);
        final EditText editSurname = (EditText) view.findViewById(R.id.edit_surname);
        final UserFeedSpinnerAdapter feedListAdapter = new UserFeedSpinnerAdapter(((D6CommunicatorApplication) getApplication()).getDaoSession(), getApplicationContext());

        Spinner spinnerGrade = (Spinner) view.findViewById(R.id.spinner_user_grade);
        UserFeed userFeed = (UserFeed)feedListAdapter.getItem((int) selectedUserFeed);
        spinnerGrade.setAdapter(new GradesSpinnerAdapter(getApplicationContext(), ((D6CommunicatorApplication) getApplication()).getDaoSession(), userFeed.getIdentifier()));

        spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int which, long id) {
                // Kept in a field because the accept handler, in a separate listener, reads it to
                // set the child's grade.
                selectedGrade = ((Grade)parent.getSelectedItem()).getIdentifier();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        new AlertDialog.Builder(this)
                .setTitle(R.string.add_child)
                .setView(view)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a fully empty name is rejected; a name of spaces passes the exact
                        // comparison with "" and creates a child. refresh runs either way.
                        if(!editName.getText().toString().equals("")){
                            Child c = new Child();
                            c.setName(editName.getText().toString());
                            c.setSurname(editSurname.getText().toString());
                            c.setUserFeed((UserFeed) feedListAdapter.getItem((int) selectedUserFeed));
                            c.setGrade(selectedGrade);
                            childrenList.add(c);
                        }
                        refresh();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
    }

    /**
     * Rebuilds the children list from scratch on each call: it clears the old rows, then adds one
     * row per child or a single grey message.
     */
    public void refresh(){
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_children);

        if(linearLayout.getChildCount()>0){
            linearLayout.removeAllViews();
        }

        if(childrenList.size()>0){
            for(int i=0;i<childrenList.size();i++){
                linearLayout.addView(buildView(childrenList.get(i)));
            }
        } else {
            TextView textView = new TextView(getApplicationContext());
            textView.setTextSize(14);
            textView.setTextColor(getResources().getColor(R.color.grey));
            textView.setText(getResources().getString(R.string.no_children_specified));
            linearLayout.addView(textView);
        }
    }

    /**
     * Removing a saved child deletes it from the database at once, unlike additions, which wait for
     * saveData.
     */
    public View buildView(final Child child){
        // Each row shows the child's name and, through the application's ImageLoader, the image
        // URL of the child's feed.
        View v = View.inflate(getApplicationContext(), R.layout.view_child, null);
        ((TextView)v.findViewById(R.id.text_child_name)).setText(child.getName());
        Button button = (Button)v.findViewById(R.id.button_remove);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A child added since the last save has no row yet.
                if (child.getIdentifier() != null) {
                    daoSession.getChildDao().delete(child);
                }
                childrenList.remove(child);
                refresh();
            }
        });
        ((NetworkImageView) v.findViewById(R.id.image_user_feed))
                .setImageUrl(child.getUserFeed().getFeed().getImageURL(), ((D6CommunicatorApplication) getApplication()).getImageLoader());

        return v;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // The icon on this item shows the mode: the save icon while editing, the edit icon
        // otherwise.
        final MenuItem editItem = menu.findItem(R.id.action_edit);

        editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(!editingFlag){
                    editItem.setIcon(R.drawable.save_white);
                    toggleEdit();
                } else if(textEmail.getText().toString().trim().length() > 0 ){
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(textEmail.getText()).matches()) {
                        editItem.setIcon(R.drawable.edit);
                        toggleEdit();
                    } else {
                        new AlertDialog.Builder(ProfileActivity.this)
                                .setTitle(getString(R.string.invalid_email_title))
                                .setMessage(R.string.invalid_email)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                } else {
                    // An empty email gets the same invalid-email dialog, so saving needs a valid
                    // email.
                    new AlertDialog.Builder(ProfileActivity.this)
                            .setTitle(getString(R.string.invalid_email_title))
                            .setMessage(R.string.invalid_email)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
                // Returning false does not consume the click, so normal options-menu handling
                // still runs after the listener.
                return false;
            }
        });

        // The title is cleared so the list-navigation spinner of feeds takes its place.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(userFeedSpinnerAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // The adapter's item id serves both as the Settings key and as the Child
                // UserFeedID used below.
                updateUserInfo(daoSession.getSettingsDao().load(itemId));
                settings = daoSession.getSettingsDao().load(itemId);
                selectedUserFeed = itemPosition;
                // Replacing the list drops any children added but not saved for the previously
                // selected feed.
                childrenList = new ArrayList<>(daoSession.getChildDao().queryBuilder().where(ChildDao.Properties.UserFeedID.eq(itemId)).list());
                refresh();
                return true;
            }
        });
        return true;
    }

    /**
     * Creates jsonObject on first use, so updateUserInfo can add keys before onCreate assigns it.
     * A JSONException from put is printed and otherwise ignored.
     */
    public void setJsonObj(String key, String value){
        if(jsonObject == null){
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the "children" array from the database rows of one feed, so in-memory children appear
     * only after saveData has inserted them. Each put has its own try, so one failing field leaves
     * the others in that child's object; grade is the stored Grade identifier.
     */
    public JSONArray getChildren(UserFeed userFeed){
        List<Child> childList = daoSession.getChildDao().queryBuilder().where(ChildDao.Properties.UserFeedID.eq(userFeed.getIdentifier())).list();
        JSONArray jsonArray = new JSONArray();

        for(int i=0;i<childList.size();i++){
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("name",childList.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jObj.put("surname",childList.get(i).getSurname());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jObj.put("grade",childList.get(i).getGrade());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jObj);
        }

        return jsonArray;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleManager.setLocale before attaching it, so this
        // screen's resources resolve in that locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
