/*
 * Base screen for showing one feed item: onCreate reads the FEED_ITEM extra, either a FeedItem
 * itself or one unwrapped from a CalendarFeedItem, binds it to the DAO session, marks it read and
 * saves it. Subclasses read the protected feedItem after calling super.onCreate. attachBaseContext
 * routes the context through LocaleManager before any resources load.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.LocaleManager;

public abstract class FeedItemActivity extends AppCompatActivity {
    private DaoSession daoSession;
    public static final String FEED_ITEM = "FEED_ITEM";
    protected FeedItem feedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        Object extra = getIntent().getSerializableExtra(FEED_ITEM);
        if(extra instanceof CalendarFeedItem) {
            feedItem = ((CalendarFeedItem) getIntent().getSerializableExtra(FEED_ITEM)).getFeedItem();
        } else if(extra instanceof FeedItem) {
            feedItem = (FeedItem) extra;
        }
        // The session must be attached before update can write the item back; opening the screen
        // is what marks the item as read.
        feedItem.__setDaoSession(daoSession);
        feedItem.setRead(true);
        daoSession.getFeedItemDao().update(feedItem);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource this screen loads uses the locale LocaleManager
        // sets.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
