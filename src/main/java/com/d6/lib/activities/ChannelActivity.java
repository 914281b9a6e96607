/*
 * Screen that lists channels in an expandable list, with groups and children supplied by
 * ChannelListAdapter over the shared DAO session. Tapping a child toggles that channel's
 * subscribed flag, and the menu can subscribe to or unsubscribe from every channel. Each change is
 * written to the database at once through Channel.update, after which the adapter is refreshed.
 * The result starts as RESULT_CANCELED and becomes RESULT_OK after any change, which lets the
 * caller tell whether subscriptions changed. The action bar is tinted with the color from the
 * application settings.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.ChannelListAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;

public class ChannelActivity extends AppCompatActivity {
    private DaoSession daoSession;
    private ExpandableListView listView;
    private ChannelListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        getSupportActionBar().setTitle(R.string.channel_activity_subscribed);

        Settings appSettings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();
        // The settings color must be a string Color.parseColor accepts, such as "#1565C0";
        // otherwise parsing throws IllegalArgumentException.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appSettings.getColor())));

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
        listView = (ExpandableListView) findViewById(R.id.channel_list);
        adapter = new ChannelListAdapter(getApplicationContext(), daoSession);
        listView.setAdapter(adapter);

        // Leaving without any change reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                setResult(RESULT_OK);

                Channel channel = (Channel) adapter.getChild(groupPosition, childPosition);
                // greenDAO refuses update() on an entity with no session attached, so the session
                // is set before the flag is written.
                channel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                if (channel.getSubscribed()) {
                    channel.setSubscribed(false);
                } else {
                    channel.setSubscribed(true);
                }
                channel.update();
                adapter.notifyDataSetChanged();

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grades, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item except Up is handled here and then passed to the superclass.
        if (id != android.R.id.home) {
            if (item.getItemId() == R.id.select_all) {
                setResult(RESULT_OK);
                // Walks every child of every group, writing each channel on its own and refreshing
                // the list after each write.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                        Channel channel = (Channel) adapter.getChild(i, j);
                        channel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                        channel.setSubscribed(true);
                        channel.update();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (item.getItemId() == R.id.deselect_all) {
                // Same walk as select all, clearing each channel's subscribed flag instead.
                setResult(RESULT_OK);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                        Channel channel = (Channel) adapter.getChild(i, j);
                        channel.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
                        channel.setSubscribed(false);
                        channel.update();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            return super.onOptionsItemSelected(item);
        }

        // Up closes the screen with whatever result has been set so far.
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with LocaleManager makes this screen's resources use the
        // chosen locale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
