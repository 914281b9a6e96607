/*
 * Turns queued settings JSON, one object per feed, into stored Settings rows, plus translated
 * strings and custom tabs for each feed. Each object starts from the feed's saved Settings, or
 * from the row stored under id 0 when the feed has none, and only the fields present in the JSON
 * are overwritten. Strings and custom tabs are written to their DAOs as each object is read. The
 * collected Settings are written in one transaction once the queue is drained, and a
 * FeedSettingsLoadedEvent is then posted. Any JSONException stops processing and returns false.
 */
package com.d6.lib.processors;

import android.content.Context;

import com.d6.lib.daos.CustomTabDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.utils.D6Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsProcessor extends Processor{

    private static final String TAG = SettingsProcessor.class.getSimpleName();
    Context context;

    public SettingsProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    /**
     * Drains the whole queue and returns true only when every object parsed; a JSONException ends
     * the loop with false, and then no Settings rows are written and no event is posted.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> response) {

        Settings settings = null;
        ArrayList<Settings> settingsList = new ArrayList<>();

        try {
            while (!response.isEmpty()) {
                JSONObject list = response.remove();
                // feedId is required, since getLong throws JSONException when it is absent or not
                // numeric, which aborts the whole batch; this id keys the Settings row, the
                // translations and the custom tabs.
                long id = list.getLong("feedId");

                // A feed with no saved row starts from the row stored under id 0, so values held
                // there act as defaults for any field the JSON omits; either way a new Settings is
                // built from the loaded row.
                if (daoSession.getSettingsDao().load(id) != null) {
                    settings = new Settings(daoSession.getSettingsDao().load(id));
                } else {
                    settings = new Settings(daoSession.getSettingsDao().load(0L));
                }

                // Sets this feed's id whichever row the settings were built from, so the result is
                // saved under the feed being processed.
                settings.setIdentifier(id);
                // The app name always comes from the stored UserFeed's feed title for this id,
                // never from the JSON.
                settings.setAppName(daoSession.getUserFeedDao().load(id).getFeed().getTitle());
                // Each optional section overwrites only the fields whose keys exist; a missing key
                // leaves the base row's value in place.
                if (list.has("urls")) {
                    JSONObject urls = list.getJSONObject("urls");
                    if (urls.has("app") ) {
                        settings.setAppUrl(urls.getString("app"));
                    }
                    if (urls.has("auth") ) {
                        settings.setAuthUrl(urls.getString("auth"));
                    }
                    if (urls.has("password")) {
                        settings.setPasswordUrl(urls.getString("password"));
                    }
                    if (urls.has("banners")) {
                        settings.setBannersUrl(urls.getString("banners"));
                    }
                    if (urls.has("content")) {
                        settings.setContentUrl(urls.getString("content"));
                    }
                }

                if (list.has("defaults")) {
                    JSONObject defaults = list.getJSONObject("defaults");

                    if (defaults.has("lang")) {
                        settings.setDefaultLang(defaults.getString("lang"));
                    }
                    if (defaults.has("landingScreen")) {
                        settings.setDefaultLandingScreen(defaults.getString("landingScreen"));
                    }
                }

                if (list.has("colors")) {
                    JSONObject colors = list.getJSONObject("colors");

                    // Only the key "1" inside colors is read; any other color keys are ignored.
                    if (colors.has("1")) {
                        settings.setColor(colors.getString("1"));
                    }

                }

                // Feature flags use getBoolean, which throws JSONException for a value that is
                // neither a boolean nor the string "true" or "false", aborting the batch.
                if (list.has("news")) {
                    if (list.getJSONObject("news").has("feed")) {
                        settings.setNewsFeed(list.getJSONObject("news").getBoolean("feed"));
                    }
                    if (list.getJSONObject("news").has("enabled")) {
                        settings.setNewsEnabled(list.getJSONObject("news").getBoolean("enabled"));
                    }
                }
                if (list.has("calendar")) {
                    // calendarFeed is forced to false whenever a calendar section is present,
                    // whatever it contains; only enabled is taken from the JSON.
                    settings.setCalendarFeed(false);
                    if (list.getJSONObject("calendar").has("enabled")) {
                        settings.setCalendarEnabled(list.getJSONObject("calendar").getBoolean("enabled"));
                    }
                }
                if (list.has("gallery")) {
                    if (list.getJSONObject("gallery").has("feed")) {
                        settings.setGalleryFeed(list.getJSONObject("gallery").getBoolean("feed"));
                    }
                    if (list.getJSONObject("gallery").has("enabled")) {
                        settings.setGalleryEnabled(list.getJSONObject("gallery").getBoolean("enabled"));
                    }
                    if (list.getJSONObject("gallery").has("hiRes")) {
                        settings.setGalleryHiRes(list.getJSONObject("gallery").getBoolean("hiRes"));
                    }
                    if (list.getJSONObject("gallery").has("uploads")) {
                        settings.setGalleryUploads(list.getJSONObject("gallery").getBoolean("uploads"));
                    }
                }
                if (list.has("ads")) {
                    if (list.getJSONObject("ads").has("enabled")) {
                        settings.setAdsEnabled(list.getJSONObject("ads").getBoolean("enabled"));
                    }
                    if (list.getJSONObject("ads").has("thirdParty")) {
                        settings.setThirdPartyEnabled(list.getJSONObject("ads").getBoolean("thirdParty"));
                    }
                }
                if (list.has("coupons")) {
                    if (list.getJSONObject("coupons").has("enabled")) {
                        settings.setCouponsEnabled(list.getJSONObject("coupons").getBoolean("enabled"));
                    }
                }
                if (list.has("videos")) {
                    if (list.getJSONObject("videos").has("feed")) {
                        settings.setVideoFeed(list.getJSONObject("videos").getBoolean("feed"));
                    }
                    if (list.getJSONObject("videos").has("enabled")) {
                        settings.setVideoEnabled(list.getJSONObject("videos").getBoolean("enabled"));
                    }
                }
                if (list.has("sounds")) {
                    if (list.getJSONObject("sounds").has("feed")) {
                        settings.setSoundFeed(list.getJSONObject("sounds").getBoolean("feed"));
                    }
                    if (list.getJSONObject("sounds").has("enabled")) {
                        settings.setSoundEnabled(list.getJSONObject("sounds").getBoolean("enabled"));
                    }
                }
                if (list.has("resources")) {
                    if (list.getJSONObject("resources").has("feed")) {
                        settings.setResourceFeed(list.getJSONObject("resources").getBoolean("feed"));
                    }
                    if (list.getJSONObject("resources").has("enabled")) {
                        settings.setResourceEnabled(list.getJSONObject("resources").getBoolean("enabled"));
                    }
                }
                if (list.has("homework")) {
                    if (list.getJSONObject("homework").has("feed")) {
                        settings.setHomeworkFeed(list.getJSONObject("homework").getBoolean("feed"));
                    }
                    if (list.getJSONObject("homework").has("enabled")) {
                        settings.setHomeworkEnabled(list.getJSONObject("homework").getBoolean("enabled"));
                    }
                }

                if (list.has("contacts")) {
                    if (list.getJSONObject("contacts").has("feed")) {
                        settings.setContactFeed(list.getJSONObject("contacts").getBoolean("feed"));
                    }
                    if (list.getJSONObject("contacts").has("enabled")) {
                        settings.setContactEnabled(list.getJSONObject("contacts").getBoolean("enabled"));
                    }
                }
                if (list.has("sharing")) {
                    if (list.getJSONObject("sharing").has("enabled")) {
                        settings.setSharingEnabled(list.getJSONObject("sharing").getBoolean("enabled"));
                    }
                }


                if (list.has("grades")) {
                    JSONObject gradesJson = list.getJSONObject("grades");
                    if (gradesJson.has("enabled")) {
                        settings.setGradeEnabled(gradesJson.getBoolean("enabled"));
                    }
                }
                if (list.has("channels")) {
                    JSONObject channelsJson = list.getJSONObject("channels");
                    if (channelsJson.has("enabled")) {
                        settings.setChannelEnabled(channelsJson.getBoolean("enabled"));
                    }
                }
                if (list.has("userInfo")) {
                    JSONObject userInfoJson = list.getJSONObject("userInfo");
                    if (userInfoJson.has("enabled")) {
                        settings.setUserInfoEnabled(userInfoJson.getBoolean("enabled"));
                    }

                    // Listed names only switch flags on, so a name missing from the array keeps
                    // the base row's value and unrecognised names are ignored; for example
                    // ["name","telCell"] sets userInfoName and userInfoTelCell to true and touches
                    // no other flag.
                    if (userInfoJson.has("fields")) {
                        JSONArray fields = userInfoJson.getJSONArray("fields");

                        for (int i = 0; i < fields.length(); i++) {
                            String fieldName = fields.getString(i);
                            if (fieldName.equals("name")) {
                                settings.setUserInfoName(true);
                            }
                            if (fieldName.equals("surname")) {
                                settings.setUserInfoSurname(true);
                            }
                            if (fieldName.equals("telHome")) {
                                settings.setUserInfoTelHome(true);
                            }
                            if (fieldName.equals("telWork")) {
                                settings.setUserInfoTelWork(true);
                            }
                            if (fieldName.equals("telCell")) {
                                settings.setUserInfoTelCell(true);
                            }
                            if (fieldName.equals("address")) {
                                settings.setUserInfoAddress(true);
                            }
                            if (fieldName.equals("medical")) {
                                settings.setUserInfoMedical(true);
                            }
                            if (fieldName.equals("child_name")) {
                                settings.setUserInfoChildName(true);
                            }
                            if (fieldName.equals("child_surname")) {
                                settings.setUserInfoChildSurname(true);
                            }

                        }
                    }
                }

                // translations maps a language code to an object of key/value strings, and each
                // pair is upserted as a Strings row identified by key, feed id and language.
                if (list.has("translations")) {
                    JSONObject translations = list.getJSONObject("translations");
                    Iterator<String> langs = translations.keys();

                    while (langs.hasNext()) {
                        String lang = langs.next();

                        JSONObject transMap = translations.getJSONObject(lang);
                        Iterator<String> translationKeys = transMap.keys();

                        while (translationKeys.hasNext()) {
                            String trKey = translationKeys.next();
                            Strings strs = null;

                            List<Strings> stringsList = daoSession.getStringsDao().queryBuilder()
                                    .where(StringsDao.Properties.Key.eq(trKey))
                                    .where(StringsDao.Properties.FeedId.eq(id))
                                    .where(StringsDao.Properties.Language.eq(lang))
                                    .list();

                            // An existing row for the same key, feed and language is reused, so
                            // insertOrReplace updates it rather than adding another; when several
                            // match, only the first is reused.
                            if (stringsList.isEmpty()) {
                                strs = new Strings();
                            } else {
                                strs = stringsList.get(0);
                            }
                            strs.setKey(trKey);
                            strs.setValue(transMap.getString(trKey));
                            strs.setLanguage(lang);
                            strs.setFeedId(id);

                            daoSession.getStringsDao().insertOrReplace(strs);
                        }
                    }
                }



                // Custom tabs are replaced as a set: every stored tab for this feed is deleted
                // before the array is inserted, so an empty array clears them all, while an absent
                // custom_tabs key leaves them untouched.
                if (list.has("custom_tabs")) {
                    JSONArray tabsJson = list.getJSONArray("custom_tabs");
                    daoSession.getCustomTabDao().deleteInTx(daoSession.getCustomTabDao().queryBuilder().where(CustomTabDao.Properties.FeedId.eq(id)).list());
                    for (int i = 0; i < tabsJson.length(); i++) {
                        JSONObject tabJson = tabsJson.getJSONObject(i);
                        CustomTab tab = new CustomTab();

                        if (tabJson.has("name")) {
                            tab.setKey(tabJson.getString("name"));
                        }
                        if (tabJson.has("url")) {
                            tab.setUrl(tabJson.getString("url"));
                        }
                        // params are joined with commas: ["a","b"] builds "a,b," and cutting the
                        // last character gives "a,b"; an empty array leaves an empty string.
                        if (tabJson.has("params")) {
                            JSONArray paramsJson = tabJson.getJSONArray("params");
                            String params = "";
                            for (int j = 0; j < paramsJson.length(); j++) {
                                params += paramsJson.getString(j).concat(",");
                            }
                            // strip the trailing comma
                            tab.setParams(params.isEmpty() ? params : params.substring(0, params.length() - 1));
                        }
                        tab.setFeedId(id);
                        // Each tab becomes a new row, and a name or url absent from the JSON stays
                        // unset.
                        daoSession.getCustomTabDao().insert(tab);
                    }
                }
                settingsList.add(settings);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the Settings write and the event, but Strings and CustomTab
            // rows written before the error stay in the database.
            return false;
        }

        // All collected Settings are saved in one transaction, reached only after every object has
        // parsed.
        daoSession.getSettingsDao().insertOrReplaceInTx(settingsList);

        // Posted after the write, so listeners that read Settings see the new values.
        D6Util.getInstance().getEventBus().post(new FeedSettingsLoadedEvent());

        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> response) {
        // Delete responses are not handled by this processor, which always returns false.
        return false;
    }

    @Override
    protected void onCompleted() {

    }

    @Override
    protected void onError() {

    }

}
