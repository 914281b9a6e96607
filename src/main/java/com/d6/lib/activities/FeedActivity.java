/*
 * Lets the user choose which feeds to subscribe to or drop, sends those changes to a data service,
 * and then opens the main screen. The feeds shown depend on a country picked in a dialog and a
 * region picked from the action bar list. onCreate builds the adapters and registers a broadcast
 * receiver whose listeners handle feed-loading and registration results; picking a region calls
 * loadFeeds, and its success makes the adapter re-read feeds. Tapping subscribe writes selection
 * flags to the database and splits the chosen feeds into secure ones, each sent through a login
 * screen, and plain ones. When secure feeds exist, registration waits until onActivityResult has
 * received every login outcome. The pending lists and adapter selections are saved and rebuilt
 * across instance state as arrays of ids.
 */
package com.d6.lib.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.CountrySpinnerAdapter;
import com.d6.lib.adapters.FeedSelectionAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Country;
import com.d6.lib.models.Feed;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.receivers.DataServiceBroadcastReceiver;
import com.d6.lib.receivers.FeedBroadcastListener;
import com.d6.lib.receivers.RegistrationBroadcastListener;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeedActivity extends AppCompatActivity {
    private FeedSelectionAdapter feedSelectionAdapter;
    private ListView feedList;
    private ImageView buttonSubscribe;
    /**
     * Starts true because onCreate makes the button invisible; the click handler checks it so the
     * show or hide animation runs only when the state actually changes.
     */
    private boolean subscribeButtonHidden = true;
    private D6CommunicatorApplication application;
    private SharedPreferencesManager sharedPreferencesManager;
    private CountrySpinnerAdapter countrySpinnerAdapter;
    private DaoSession daoSession;
    /**
     * Feeds to register without a login: filled in registerSubscriptionChanges and by successful
     * logins in onActivityResult, then passed whole to registerFeeds.
     */
    private ArrayList<UserFeed> selectedFeeds;
    /**
     * Secure feeds still waiting on a login result; each login is started with the feed's index in
     * this list as its request code.
     */
    private ArrayList<UserFeed> authFeeds;
    private UserFeed autoFeed;
    /**
     * Holds -1 until onCreateOptionsMenu reads the spinner's last selected position.
     */
    private int selectedRegion;
    private Country selectedCountry;
    private DataServiceHelper dataServiceHelper;
    private DataServiceBroadcastReceiver dataServiceBroadcastReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar subscribeProgress;
    private Settings settings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        sharedPreferencesManager = SharedPreferencesManager.getInstance(getApplication());
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        application = (D6CommunicatorApplication) getApplication();
        dataServiceHelper = DataServiceHelper.getInstance(this);
        selectedRegion = -1;

        // Without client selection, go straight to auto registration or the main screen
        if (!settings.getClientsEnabled()) {
            int reg = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list().size();
            // finish() does not return from onCreate, so the rest of setup still runs; the
            // isFinishing checks below keep the receiver and the country dialog out of that case.
            if (reg == 0) {
                Intent newActivity = new Intent(getApplicationContext(), AutoRegisterActivity.class);
                startActivity(newActivity);
                finish();
            } else {
                finishActivitySuccessful();
            }
        }

        dataServiceBroadcastReceiver = new DataServiceBroadcastReceiver();
        // These callbacks arrive only while the receiver is registered, between onCreate and
        // onDestroy.
        dataServiceBroadcastReceiver.setRegistrationBroadcastListener(new RegistrationBroadcastListener() {
            @Override
            public void onRegistrationSuccessful() {
                Log.i("ACTIVITY", "Successfully registered all feeds");
                finishActivitySuccessful();
            }

            @Override
            public void onRegistrationPartiallySuccessful() {
                Log.i("ACTIVITY", "Only managed to register some feeds");
                // Dismissing this warning still opens the main screen, the same outcome as full
                // success.
                AlertDialog dialog = new AlertDialog.Builder(FeedActivity.this).create();
                dialog.setTitle("Warning");
                dialog.setMessage("Some feeds were unable to be subscribed.");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivitySuccessful();
                    }
                });
                dialog.show();
            }

            @Override
            public void onRegistrationFailure() {
                Log.i("ACTIVITY", "Unsuccessfully registered feeds");
                AlertDialog dialog = new AlertDialog.Builder(FeedActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("There was a problem connecting to the server.");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Failure closes only this screen and does not open the main screen.
                        finish();
                    }
                });
                dialog.show();
            }

            @Override
            public void onDeregistrationSuccessful() {
                Log.i("ACTIVITY", "Successfully deregistered all feeds");
                finishActivitySuccessful();
            }

            @Override
            public void onDeregistrationFailure() {
                Log.i("ACTIVITY", "Unsuccessfully deregistered feeds");
                AlertDialog dialog = new AlertDialog.Builder(FeedActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("There was a problem connecting to the server.");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }

            @Override
            public void onAmadeusRegistrationFailure(String uuid) {
                // Only logged: no dialog is shown and the screen stays open.
                Log.i("ACTIVITY", "Amadeus unsuccessful registration");
            }
        });

        dataServiceBroadcastReceiver.setFeedBroadcastListener(new FeedBroadcastListener() {
            @Override
            public void onLoadingFeedsSuccessful() {
                Log.i("ACTIVITY", "Successfully loaded feeds");

                // Makes the adapter re-read the feeds the service just stored, then stops the
                // refresh indicator started on creation or on region selection.
                feedSelectionAdapter.retrieveFeeds();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadingFeedsFailed() {
                Log.i("ACTIVITY", "Unsuccessfully loaded feeds");
                swipeRefreshLayout.setRefreshing(false);
                AlertDialog dialog = new AlertDialog.Builder(FeedActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("There was a problem connecting to the server.");
                // A null listener means OK only closes the dialog; the screen stays open with its
                // current list.
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                dialog.show();
            }
        });

        // Registered until onDestroy, so a result broadcast while the user is briefly away still
        // arrives. A screen that is already finishing above does not listen.
        if (!isFinishing()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(dataServiceBroadcastReceiver, new IntentFilter("DATA_INTENT"));
        }

        setContentView(R.layout.activity_feed);
        // Ignores the rotation sensor, so turning the device does not rotate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        List<UserFeed> registrations;
        registrations = daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();
        // Up navigation is offered only when at least one active subscription exists.
        if (registrations.size() == 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Color.parseColor throws IllegalArgumentException if the settings colour string is
        // malformed; the same string also tints the refresh indicator and the subscribe button.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));


        authFeeds = new ArrayList<>();
        selectedFeeds = new ArrayList<>();
        feedSelectionAdapter = new FeedSelectionAdapter((D6CommunicatorApplication) getApplication());
        countrySpinnerAdapter = new CountrySpinnerAdapter(getApplicationContext(), application.getDaoSession());

        subscribeProgress = (ProgressBar) findViewById(R.id.subscribe_progress);
        feedList = (ListView) findViewById(R.id.list_feeds);
        buttonSubscribe = (ImageView) findViewById(R.id.subscribe);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_feeds_refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(settings.getColor()));
        feedList.setFocusable(false);
        // Hidden at start to match subscribeButtonHidden being true.
        buttonSubscribe.setVisibility(View.INVISIBLE);
        Drawable buttonBackground1 = getResources().getDrawable(R.drawable.round_button);
        // MULTIPLY blends the button drawable with the settings colour, tinting it.
        buttonBackground1.setColorFilter(new PorterDuffColorFilter(Color.parseColor(settings.getColor()), PorterDuff.Mode.MULTIPLY));
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            buttonSubscribe.setBackgroundDrawable(buttonBackground1);
        else
            buttonSubscribe.setBackground(buttonBackground1);
        buttonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerSubscriptionChanges();
            }
        });
        // Posting defers the call until the layout has been attached; the indicator is turned off
        // by the feed-loading callbacks.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // First selects the row at the default country id, converted to int, then moves to the
        // last row whose item id equals the default region, if any row matches.
        feedList.setSelection(safeLongToInt(settings.getDefaultCountry()));
        for (int i = 0; i < feedSelectionAdapter.getCount(); i++) {
            if (feedSelectionAdapter.getItemId(i) == settings.getDefaultRegion()) {
                feedList.setSelection(i);
            }
        }
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // After toggling, the first check hides the button when nothing is selected and
                // the unselected list is as long as the preselected ids; the second hides it when
                // both lists are empty, otherwise shows it if hidden. Example: 1 selected, 0
                // unselected shows it; 0 and 0 hides it.
                feedSelectionAdapter.selectItem(position);
                if (feedSelectionAdapter.getUnselectedList().size() == feedSelectionAdapter.getPreselectedFeedIds().size() &&
                        feedSelectionAdapter.getSelectedList().size() <= 0 && !subscribeButtonHidden) {
                    hideSubscribeButton();

                }
                if (feedSelectionAdapter.getSelectedList().size() == 0 && feedSelectionAdapter.getUnselectedList().size() == 0) {
                    if (!subscribeButtonHidden) {
                        hideSubscribeButton();
                    }
                } else if (subscribeButtonHidden) {
                    showSubscribeButton();
                }
            }

        });

        // A stored country id of -1 means none has been chosen yet, so the user is asked;
        // otherwise the default country from settings drives the spinner and selectedCountry.
        if (sharedPreferencesManager.getCountryId() == -1) {
            if (!isFinishing()) {
                showSelectCountryDialog();
            }

        } else {
            countrySpinnerAdapter.setCountry(daoSession.getCountryDao().load(settings.getDefaultCountry()));

            selectedCountry = daoSession.getCountryDao().load(settings.getDefaultCountry());
        }
        // The adapter is attached last, after the click handling and the country state are set up.
        feedList.setAdapter(feedSelectionAdapter);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataServiceBroadcastReceiver);


        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The search field, country menu item and region list exist only when client selection is
        // enabled.
        if (settings.getClientsEnabled()) {
            getMenuInflater().inflate(R.menu.menu_feed, menu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView default; filtering happens
                    // on every text change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    feedSelectionAdapter.setSearchText(newText);
                    return true;
                }
            });
            menu.findItem(R.id.action_select_country).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showSelectCountryDialog();
                    // Returning false lets the menu's normal item handling run as well.
                    return false;
                }
            });

            // List navigation turns countrySpinnerAdapter into the region dropdown in the action
            // bar.
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            getSupportActionBar().setListNavigationCallbacks(countrySpinnerAdapter, new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    // Each region pick shows the refresh indicator, asks the service for that
                    // country's and region's feeds, records the position, and points the adapter
                    // at the same pair; results return through onLoadingFeedsSuccessful.
                    swipeRefreshLayout.setRefreshing(true);
                    dataServiceHelper.loadFeeds(selectedCountry.getId(), itemId);
                    countrySpinnerAdapter.setLastSelected(itemPosition);
                    feedSelectionAdapter.setCountryId(selectedCountry.getId(), countrySpinnerAdapter.getItemId(itemPosition));
                    return true;
                }
            });
            // A previous region is reselected only when the shown country equals the stored
            // country id.
            selectedRegion = countrySpinnerAdapter.getLastSelected();
            if (selectedRegion != -1) {
                if (selectedCountry.getId().equals(sharedPreferencesManager.getCountryId()))
                    getSupportActionBar().setSelectedNavigationItem(selectedRegion);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    private void showSubscribeButton() {
        // Shows nothing, and leaves subscribeButtonHidden true, when the adapter reports no feeds
        // selected.
        if (feedSelectionAdapter.isFeedsSelected()) {
            buttonSubscribe.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
            buttonSubscribe.startAnimation(anim);
            subscribeButtonHidden = false;
        }
    }

    private void hideSubscribeButton() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only once the slide-out finishes, so the animation can be
                // seen; the flag is set at once.
                buttonSubscribe.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        buttonSubscribe.startAnimation(anim);
        subscribeButtonHidden = true;
    }

    private void registerSubscriptionChanges() {
        // The button and list stay disabled during the request; onActivityResult enables them
        // again when nothing is left to send.
        subscribeProgress.setVisibility(View.VISIBLE);
        buttonSubscribe.setBackgroundResource(R.drawable.round_button);
        buttonSubscribe.setEnabled(false);
        feedList.setEnabled(false);
        UserFeed userFeed;
        Feed feed;

        for (Long id : feedSelectionAdapter.getSelectedList()) {
            // Reuses the stored UserFeed with this id, or builds one with a random UUID and the
            // Feed of the same id, so UserFeed ids match Feed ids.
            userFeed = daoSession.getUserFeedDao().load(id);
            if(userFeed == null) {
                userFeed = new UserFeed(id);
                userFeed.setUuid(UUID.randomUUID().toString());
                userFeed.setFeed(daoSession.getFeedDao().load(id));
            }
            userFeed.setActive(true);
            userFeed.setSerial(-1L);

            // The Feed is marked selected in the database before the server result is known.
            feed = daoSession.getFeedDao().load(id);
            feed.setSelected(true);
            daoSession.getFeedDao().update(feed);
            // Secure feeds need a login first; others go straight into selectedFeeds.
            if (userFeed.getFeed().getSecure()) {
                authFeeds.add(userFeed);
            } else {
                selectedFeeds.add(userFeed);
            }
        }
        // Feeds the user deselected have their selected flag cleared in the database.
        for (Long id : feedSelectionAdapter.getUnselectedList()) {
            feed = daoSession.getFeedDao().load(id);
            feed.setSelected(false);
            daoSession.getFeedDao().update(feed);
        }

        // With no secure feeds, registration starts at once.
        if (authFeeds.size() == 0) {
            doRegisterDeregister();
        } else {
            if (!authFeeds.isEmpty()) {
                // One login screen per secure feed; the request code is the feed's index at
                // launch, which onActivityResult uses to remove it.
                for (int i = 0; i < authFeeds.size(); i++) {
                    UserFeed feed1 = authFeeds.get(i);
                    Intent loginPrompt = new Intent(getApplicationContext(), LoginActivity.class);
                    loginPrompt.putExtra("userFeed", feed1);
                    startActivityForResult(loginPrompt, authFeeds.indexOf(feed1));
                }
            }
        }
    }

    /**
     * Registers selectedFeeds when the adapter has any selection and deregisters the adapter's
     * unselected ids; outcomes arrive through the registration listener set in onCreate.
     */
    private void doRegisterDeregister() {
        if (feedSelectionAdapter.getSelectedList().size() > 0) {
            dataServiceHelper.registerFeeds(selectedFeeds);
        }

        if (feedSelectionAdapter.getUnselectedList().size() > 0) {
            dataServiceHelper.deregisterFeeds(feedSelectionAdapter.getUnselectedList());
        }
    }


    /**
     * The loading flag is set before MainActivity starts; NEW_TASK with CLEAR_TASK clears the
     * task, so back does not return here.
     */
    private void finishActivitySuccessful() {
        application.setLoading(true);
        Intent newActivity = new Intent(getApplicationContext(), MainActivity.class);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newActivity);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the feed moves from authFeeds into selectedFeeds and stays selected;
        // otherwise it is dropped and its selected flag is cleared, undoing the change made in
        // registerSubscriptionChanges.
        if (resultCode == RESULT_OK) {
            UserFeed feed = authFeeds.remove(requestCode);
            feed.getFeed().setSelected(true);
            daoSession.getFeedDao().update(feed.getFeed());
            selectedFeeds.add(feed);
        } else {
            UserFeed feed = authFeeds.remove(requestCode);
            feed.getFeed().setSelected(false);
            daoSession.getFeedDao().update(feed.getFeed());
        }
        // Registers and deregisters only once every login has returned and at least one feed is
        // left to register or drop. Otherwise the list and button are enabled again.
        if (authFeeds.isEmpty() && (!selectedFeeds.isEmpty() || feedSelectionAdapter.getUnselectedList().size() > 0)) {
            doRegisterDeregister();
        } else {
            subscribeProgress.setVisibility(View.GONE);
            buttonSubscribe.setEnabled(true);
            feedList.setEnabled(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores four id arrays: adapter selections, pending secure feeds, plain feeds to
        // register, and adapter deselections; UserFeed objects are kept only as identifiers.
        long[] selectedFeeds = new long[feedSelectionAdapter.getSelectedList().size()];
        for (int i = 0; i < feedSelectionAdapter.getSelectedList().size(); i++) {
            selectedFeeds[i] = feedSelectionAdapter.getSelectedList().get(i);
        }
        outState.putLongArray("allSelectedFeeds", selectedFeeds);
        long[] authFeedsArray = new long[authFeeds.size()];
        for(int i = 0; i < authFeeds.size(); i++) {
            authFeedsArray[i] = authFeeds.get(i).getIdentifier();
        }
        outState.putLongArray("authFeeds", authFeedsArray);
        long[] selectedFeedsArray = new long[this.selectedFeeds.size()];
        for(int i = 0; i < this.selectedFeeds.size(); i++) {
            selectedFeedsArray[i] = this.selectedFeeds.get(i).getIdentifier();
        }
        outState.putLongArray("nonAuthFeeds", selectedFeedsArray);
        long[] unselected = new long[feedSelectionAdapter.getUnselectedList().size()];
        for (int i = 0; i < feedSelectionAdapter.getUnselectedList().size(); i++) {
            unselected[i] = feedSelectionAdapter.getUnselectedList().get(i);
        }
        outState.putLongArray("unselected", unselected);


        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Rebuilds the adapter selections from saved ids.
        ArrayList<Long> selected = new ArrayList<>();
        for (int i = 0; i < savedInstanceState.getLongArray("allSelectedFeeds").length; i++) {
            selected.add(new Long(savedInstanceState.getLongArray("allSelectedFeeds")[i]));
        }
        feedSelectionAdapter.setFeedSelectionAdapter(selected);

        authFeeds = new ArrayList<>();
        long[] authFeedsTemp = savedInstanceState.getLongArray("authFeeds");
        for(int i = 0; i < authFeedsTemp.length; i++) {
            // Rebuilt UserFeeds get a new random UUID and active set to true, with the Feed loaded
            // by the same id; the earlier UUID and serial are not kept.
            UserFeed feed = new UserFeed(authFeedsTemp[i]);
            feed.setUuid(UUID.randomUUID().toString());
            feed.setActive(true);
            feed.setFeed(daoSession.getFeedDao().load(authFeedsTemp[i]));
            authFeeds.add(feed);
        }
        selectedFeeds = new ArrayList<>();
        long[] selectedFeedsTemp = savedInstanceState.getLongArray("nonAuthFeeds");
        for(int i = 0; i < selectedFeedsTemp.length; i++) {
            UserFeed feed = new UserFeed(selectedFeedsTemp[i]);
            feed.setUuid(UUID.randomUUID().toString());
            feed.setActive(true);
            feed.setFeed(daoSession.getFeedDao().load(selectedFeedsTemp[i]));
            selectedFeeds.add(feed);
        }
        ArrayList<Long> unselected = new ArrayList<>();
        for (int i = 0; i < savedInstanceState.getLongArray("unselected").length; i++) {
            unselected.add(new Long(savedInstanceState.getLongArray("unselected")[i]));
        }
        feedSelectionAdapter.setUnselectedList(unselected);


        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showSelectCountryDialog() {
        // The array is sized by the row count and filled in loadAll order, so a clicked index maps
        // straight into countryList.
        CharSequence[] countries = new CharSequence[(int) daoSession.getCountryDao().count()];
        final List<Country> countryList;
        countryList = daoSession.getCountryDao().loadAll();
        int i = 0;
        for (Country country : countryList) {
            countries[i++] = country.getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Country")
                .setItems(countries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick updates the spinner, selectedCountry, the stored country id and
                        // the settings default together.
                        countrySpinnerAdapter.setCountry(countryList.get(which));
                        selectedCountry = countryList.get(which);
                        sharedPreferencesManager.setCountryId(selectedCountry.getId());
                        settings.setDefaultCountry(selectedCountry.getId());

                    }
                });
        // Not cancelable, so the dialog closes only when a country is picked.
        builder.setCancelable(false)
                .show();
    }

    /**
     * Returns a new list with the default country moved to the front and the rest in their given
     * order, e.g. ids [3, 7, 9] with default 7 give [7, 3, 9]; with no match the order is
     * unchanged.
     */
    public List<Country> getCountryList(List<Country> countries) {
        long defaultCountry = settings.getDefaultCountry();
        List<Country> countryList = new ArrayList<>();
        Country topCountry = null;

        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getId() != defaultCountry) {
                countryList.add(countries.get(i));
            } else {
                topCountry = countries.get(i);
            }
        }
        if (topCountry != null) {
            countryList.add(0, topCountry);
        }
        return countryList;
    }

    /**
     * Throws IllegalArgumentException for values outside the int range, e.g. 2147483648 throws
     * while 42 returns 42.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
