/*
 * Application subclass that prepares shared services when the process starts: it opens a greenDAO
 * session on the "d6communicator-liv" SQLite database, applies the saved boot language to the
 * default locale, and initializes ad impression logging, the API client, Fresco and, on Android
 * 8+, a high-importance notification channel. It then holds state that screens share: a lazily
 * built Volley queue and image loader, the current Settings row, and localized strings read from
 * the Strings table by key and by the current settings' identifier. Settings must be loaded
 * through loadGlobalSettings, loadClientSettings or getApplicationSettings before getString or
 * isSingleSchool, because both read the settings field directly. On Android 8+, getResources
 * returns a wrapper that adjusts the notification icon drawable.
 */
package com.d6.lib;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.d6.lib.ads.AdConfigCache;
import com.d6.lib.ads.AdImpressionLogger;
import com.d6.lib.coupons.model.api.wigroup.ApiClientGenerator;
import com.d6.lib.daos.DaoMaster;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class D6CommunicatorApplication extends Application {

    /**
     * Created once in setupDatabase during onCreate and handed out by getDaoSession, so the
     * activities below work on this same session.
     */
    private DaoSession daoSession;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    Resources resources;
    /**
     * Set to true at startup and changed only through setLoading.
     */
    private boolean loading;
    private Settings settings;

    private long selectedSchool = 0;
    private HashMap<String, String> strings;
    private String language;
    private DataCache dataCache;

    @Override
    public void onCreate() {
        super.onCreate();
        loading = true;
        setupDatabase();
        getStartupLanguage();

        strings = new HashMap<>();

        dataCache = DataCache.getInstance(this);

        AdImpressionLogger.getInstance(getApplicationContext());
        ApiClientGenerator.init(getApplicationContext());

        // Fresco must be initialized before any Fresco view is inflated, so it runs here in
        // onCreate ahead of any activity.
        Fresco.initialize(this);
        setupChannel();
    }

    private void setupChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Calling createNotificationChannel again with an existing id is allowed on each
            // start; the platform keeps settings the user has changed, such as importance.
            String id = "id_channel_notification";
            CharSequence name = "Product";
            String description = "Notifications regarding our products";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void setupDatabase() {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored rows do not survive a schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "d6communicator-liv", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster m = new DaoMaster(db);
        daoSession = m.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Built on first call with the application context, so the queue is not tied to the lifetime
     * of any activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mRequestQueue = getRequestQueue();
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // LruCache here does not override sizeOf, so the limit of 30 counts bitmaps, not
                // bytes; the least recently used entry is evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(30);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }

        return mImageLoader;
    }

    public void loadGlobalSettings() {
        // Row 0 holds the global settings; if that row is absent, settings becomes null.
        settings = getDaoSession().getSettingsDao().load(0L);
    }

    /**
     * Unlike loadGlobalSettings, this keeps the current settings when no row matches. On a hit it
     * sets the ad feed identifier, for example 7 for settingsId 7 but null for the global id 0,
     * and then requests "mobile" ads for that identifier.
     */
    public void loadClientSettings(long settingsId) {
        Settings temp = getDaoSession().getSettingsDao().load(settingsId);
        if (temp != null) {
            settings = temp;
            if (settingsId != 0) {
                AdConfigCache.getInstance().setUserFeedIdentifier(settingsId);
            } else {
                AdConfigCache.getInstance().setUserFeedIdentifier(null);
            }
            DataServiceHelper.getInstance(getApplicationContext()).loadAds("mobile", AdConfigCache.getInstance().getUserFeedIdentifier());
        }
    }

    public Settings getApplicationSettings() {
        // Falls back to the global row 0; the result can still be null if that row is missing as
        // well.
        if (settings == null) {
            loadClientSettings(0L);
        }
        return settings;
    }

    public boolean isSingleSchool() {
        // True when the current settings belong to a specific feed rather than the global id 0.
        return settings.getIdentifier() != 0L;
    }

    public String getString(String key) {
        if (language == null) {
            language = "en";
        }

        // Rows match on both key and current feed id. A row in the current language wins;
        // otherwise the first row is used. For example, with rows "en" and "af" and language "af",
        // the "af" value is returned, while language "fr" returns the "en" row's value. Null is
        // returned when no row matches.
        List<Strings> allStrings = daoSession
                .getStringsDao()
                .queryBuilder()
                .where(StringsDao.Properties.Key.eq(key))
                .where(StringsDao.Properties.FeedId.eq(settings.getIdentifier()))
                .list();

        if (allStrings.size() > 0) {
            for (Strings string : allStrings) {
                if (string.getLanguage().equals(language)) {
                    return string.getValue();
                }
            }
            return allStrings.get(0).getValue();
        }

        return null;
    }

    public boolean hasString(String key) {
        return getString(key) != null;
    }

    public void setLanguage(String lang) {
        language = lang;
    }

    public void getStartupLanguage() {
        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(getApplicationContext());

        // This local variable shadows the language field, so the field is not set here; getString
        // falls back to "en" until setLanguage is called.
        int language = spm.getBootLanguage();

        Locale locale = new Locale(Lang.encodeLang(language));

        // The configuration is replaced only when the language actually differs from the current
        // default.
        if (!Locale.getDefault().getLanguage().equals(locale.getLanguage())) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();

            // Configuration.setLocale exists from API 17; older versions assign the public locale
            // field.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                getApplicationContext().getResources().updateConfiguration(config,
                        getApplicationContext().getResources().getDisplayMetrics());
            } else {
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config,
                        getApplicationContext().getResources().getDisplayMetrics());
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public static void logExceptionToCrashlytics(Throwable t) {
        Crashlytics.logException(t);
    }

    @Override
    public Resources getResources() {
        // The choice is made once and cached, so every later call returns the same Resources
        // instance.
        if (resources == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources = new ResourcesForSupportFirebaseNotificationsOnAndroid8(super.getResources());
            } else {
                resources = super.getResources();
            }

        }
        return resources;
    }
}
