/*
 * Reads the stored boot language, turns it into a Locale through Lang.encodeLang, and returns a
 * context that uses that locale.
 */
package com.d6.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives screens a context in the app's language, the boot language stored from the settings.
 */
public class LocaleManager {

    public static Context setLocale(Context base) {
        int language = SharedPreferencesManager.getInstance(base).getBootLanguage();
        Locale locale = new Locale(Lang.encodeLang(language));

        Configuration config = new Configuration(base.getResources().getConfiguration());
        // From API 17 on, a new configured context is returned and the base is left unchanged; on
        // older versions the base's resources are updated in place and the base itself is
        // returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            return base.createConfigurationContext(config);
        }
        config.locale = locale;
        base.getResources().updateConfiguration(config, base.getResources().getDisplayMetrics());
        return base;
    }
}
