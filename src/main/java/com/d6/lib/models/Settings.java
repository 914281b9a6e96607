/*
 * Holds one row of application-wide configuration as 62 independently stored values: strings for
 * names and addresses, Long and Integer numbers, many Boolean feature flags and a raw logo byte
 * array. Values enter through the no-argument, identifier-only or full constructor, through the
 * copy constructor, or through the setters. The getters return them unchanged, with no defaults
 * for null. Only getLogoDrawable does any work: it decodes the stored logo bytes into an Android
 * drawable. It is the only method that needs the Android imports, and the rest of the class is
 * plain Java.
 */
package com.d6.lib.models;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Entity mapped to table "SETTINGS".
 */
public class Settings implements Serializable {

    /**
     * Boxed Long, so it can be null; the identifier-only constructor sets just this field and
     * leaves every other field null.
     */
    private Long identifier;
    /**
     * Stored and returned as-is; nothing in this class compares, increments or validates it.
     */
    private Long serial;
    private String appName;
    private String appType;
    /**
     * Like every address-style field here, a plain String that is never parsed, trimmed or checked
     * in this class, so an empty or malformed value reaches callers exactly as stored.
     */
    private String appUrl;
    private String authUrl;
    /**
     * Every Boolean flag in this class is boxed and so has three states: TRUE, FALSE and null. A
     * caller writing if (settings.getAdsEnabled()) unboxes the value and throws
     * NullPointerException when it is null, for example after new Settings(5L).
     * Boolean.TRUE.equals(settings.getAdsEnabled()) treats null as false instead.
     */
    private Boolean adsEnabled;
    private String passwordUrl;
    private String bannersUrl;
    private String contentUrl;
    private String logosUrl;
    private String clientsUrl;
    /**
     * Kept as a String, whereas the locale entities in this package store their language as an
     * Integer; this class does no conversion between the two forms.
     */
    private String defaultLang;
    private String defaultLandingScreen;
    /**
     * Stored as plain numbers; no lookup or consistency check between defaultCountry and
     * defaultRegion happens here.
     */
    private Long defaultCountry;
    private Long defaultRegion;
    /**
     * Kept as text and never parsed in this class, so its format is not enforced here.
     */
    private String color;
    private Boolean clientsEnabled;
    private Boolean registrationEnabled;
    private Boolean registrationSkip;
    /**
     * Boxed Integer with no enforced set of values; null is accepted.
     */
    private Integer subType;
    /**
     * Each content area has separate ...Feed and ...Enabled flags that are stored independently.
     * Nothing here ties one to the other, so any combination can be held, including one TRUE and
     * the other null.
     */
    private Boolean newsFeed;
    private Boolean newsEnabled;
    private Boolean calendarFeed;
    private Boolean calendarEnabled;
    private Boolean galleryFeed;
    private Boolean galleryEnabled;
    private Boolean galleryHiRes;
    private Boolean galleryUploads;
    /**
     * Integer with no bounds checking: null, zero and negative values are all stored as given.
     */
    private Integer galleryUploadLimit;
    private Boolean videoFeed;
    private Boolean videoEnabled;
    private Boolean soundFeed;
    private Boolean soundEnabled;
    private Boolean resourceFeed;
    private Boolean resourceEnabled;
    private Boolean homeworkFeed;
    private Boolean homeworkEnabled;
    private Boolean contactFeed;
    private Boolean contactEnabled;
    private Boolean channelEnabled;
    private Boolean gradeEnabled;
    /**
     * Kept separately from the per-area sharing flags below, and this class never combines them,
     * so sharingNews can read TRUE while sharingEnabled reads FALSE.
     */
    private Boolean sharingEnabled;
    private Boolean sharingNews;
    private Boolean sharingCalendar;
    private Boolean sharingGallery;
    private Boolean sharingSounds;
    private Boolean sharingResources;
    private Boolean sharingHomework;
    /**
     * Encoded image bytes, held by reference. The setter, the full constructor and the copy
     * constructor all store the caller's array itself, and the getter hands back that same array,
     * so changing its contents anywhere changes this Settings. The array is also written out when
     * the object is serialized.
     */
    private byte[] applicationLogo;
    /**
     * As with sharing, the individual userInfo flags are independent of this master flag; no
     * method here applies one to the others.
     */
    private Boolean userInfoEnabled;
    private Boolean userInfoName;
    private Boolean userInfoSurname;
    private Boolean userInfoTelHome;
    private Boolean userInfoTelCell;
    private Boolean userInfoTelWork;
    private Boolean userInfoAddress;
    private Boolean userInfoMedical;
    private Boolean userInfoChildName;
    private Boolean userInfoChildSurname;
    private Boolean thirdPartyEnabled;
    private Boolean couponsEnabled;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Settings() {
    }

    /**
     * Leaves all fields except identifier null, so each getter returns null and getLogoDrawable
     * returns null until values are set.
     */
    public Settings(Long identifier) {
        this.identifier = identifier;
    }

    /**
     * Parameters follow field declaration order exactly. Many neighbouring parameters are Boolean,
     * so swapping two arguments still compiles and silently stores each value in the wrong field.
     * The copy constructor depends on this same order.
     */
    public Settings(Long identifier, Long serial, String appName, String appType, String appUrl, String authUrl, Boolean adsEnabled, String passwordUrl, String bannersUrl, String contentUrl, String logosUrl, String clientsUrl, String defaultLang, String defaultLandingScreen, Long defaultCountry, Long defaultRegion, String color, Boolean clientsEnabled, Boolean registrationEnabled, Boolean registrationSkip, Integer subType, Boolean newsFeed, Boolean newsEnabled, Boolean calendarFeed, Boolean calendarEnabled, Boolean galleryFeed, Boolean galleryEnabled, Boolean galleryHiRes, Boolean galleryUploads, Integer galleryUploadLimit, Boolean videoFeed, Boolean videoEnabled, Boolean soundFeed, Boolean soundEnabled, Boolean resourceFeed, Boolean resourceEnabled, Boolean homeworkFeed, Boolean homeworkEnabled, Boolean contactFeed, Boolean contactEnabled, Boolean channelEnabled, Boolean gradeEnabled, Boolean sharingEnabled, Boolean sharingNews, Boolean sharingCalendar, Boolean sharingGallery, Boolean sharingSounds, Boolean sharingResources, Boolean sharingHomework, byte[] applicationLogo, Boolean userInfoEnabled, Boolean userInfoName, Boolean userInfoSurname, Boolean userInfoTelHome, Boolean userInfoTelCell, Boolean userInfoTelWork, Boolean userInfoAddress, Boolean userInfoMedical, Boolean userInfoChildName, Boolean userInfoChildSurname, Boolean thirdPartyEnabled, Boolean couponsEnabled) {
        this.identifier = identifier;
        this.serial = serial;
        this.appName = appName;
        this.appType = appType;
        this.appUrl = appUrl;
        this.authUrl = authUrl;
        this.adsEnabled = adsEnabled;
        this.passwordUrl = passwordUrl;
        this.bannersUrl = bannersUrl;
        this.contentUrl = contentUrl;
        this.logosUrl = logosUrl;
        this.clientsUrl = clientsUrl;
        this.defaultLang = defaultLang;
        this.defaultLandingScreen = defaultLandingScreen;
        this.defaultCountry = defaultCountry;
        this.defaultRegion = defaultRegion;
        this.color = color;
        this.clientsEnabled = clientsEnabled;
        this.registrationEnabled = registrationEnabled;
        this.registrationSkip = registrationSkip;
        this.subType = subType;
        this.newsFeed = newsFeed;
        this.newsEnabled = newsEnabled;
        this.calendarFeed = calendarFeed;
        this.calendarEnabled = calendarEnabled;
        this.galleryFeed = galleryFeed;
        this.galleryEnabled = galleryEnabled;
        this.galleryHiRes = galleryHiRes;
        this.galleryUploads = galleryUploads;
        this.galleryUploadLimit = galleryUploadLimit;
        this.videoFeed = videoFeed;
        this.videoEnabled = videoEnabled;
        this.soundFeed = soundFeed;
        this.soundEnabled = soundEnabled;
        this.resourceFeed = resourceFeed;
        this.resourceEnabled = resourceEnabled;
        this.homeworkFeed = homeworkFeed;
        this.homeworkEnabled = homeworkEnabled;
        this.contactFeed = contactFeed;
        this.contactEnabled = contactEnabled;
        this.channelEnabled = channelEnabled;
        this.gradeEnabled = gradeEnabled;
        this.sharingEnabled = sharingEnabled;
        this.sharingNews = sharingNews;
        this.sharingCalendar = sharingCalendar;
        this.sharingGallery = sharingGallery;
        this.sharingSounds = sharingSounds;
        this.sharingResources = sharingResources;
        this.sharingHomework = sharingHomework;
        // Keeps the passed array itself rather than a copy, so later writes to the caller's array
        // show up here.
        this.applicationLogo = applicationLogo;
        this.userInfoEnabled = userInfoEnabled;
        this.userInfoName = userInfoName;
        this.userInfoSurname = userInfoSurname;
        this.userInfoTelHome = userInfoTelHome;
        this.userInfoTelCell = userInfoTelCell;
        this.userInfoTelWork = userInfoTelWork;
        this.userInfoAddress = userInfoAddress;
        this.userInfoMedical = userInfoMedical;
        this.userInfoChildName = userInfoChildName;
        this.userInfoChildSurname = userInfoChildSurname;
        this.thirdPartyEnabled = thirdPartyEnabled;
        this.couponsEnabled = couponsEnabled;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    /**
     * Like every getter here, it returns the stored boxed value with no default substituted, so a
     * flag that was never set reads as null rather than false.
     */
    public Boolean getAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(Boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public String getPasswordUrl() {
        return passwordUrl;
    }

    public void setPasswordUrl(String passwordUrl) {
        this.passwordUrl = passwordUrl;
    }

    public String getBannersUrl() {
        return bannersUrl;
    }

    public void setBannersUrl(String bannersUrl) {
        this.bannersUrl = bannersUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getLogosUrl() {
        return logosUrl;
    }

    public void setLogosUrl(String logosUrl) {
        this.logosUrl = logosUrl;
    }

    public String getClientsUrl() {
        return clientsUrl;
    }

    public void setClientsUrl(String clientsUrl) {
        this.clientsUrl = clientsUrl;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    public String getDefaultLandingScreen() {
        return defaultLandingScreen;
    }

    public void setDefaultLandingScreen(String defaultLandingScreen) {
        this.defaultLandingScreen = defaultLandingScreen;
    }

    public Long getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(Long defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public Long getDefaultRegion() {
        return defaultRegion;
    }

    public void setDefaultRegion(Long defaultRegion) {
        this.defaultRegion = defaultRegion;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getClientsEnabled() {
        return clientsEnabled;
    }

    public void setClientsEnabled(Boolean clientsEnabled) {
        this.clientsEnabled = clientsEnabled;
    }

    public Boolean getRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(Boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public Boolean getRegistrationSkip() {
        return registrationSkip;
    }

    public void setRegistrationSkip(Boolean registrationSkip) {
        this.registrationSkip = registrationSkip;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Boolean getNewsFeed() {
        return newsFeed;
    }

    public void setNewsFeed(Boolean newsFeed) {
        this.newsFeed = newsFeed;
    }

    public Boolean getNewsEnabled() {
        return newsEnabled;
    }

    public void setNewsEnabled(Boolean newsEnabled) {
        this.newsEnabled = newsEnabled;
    }

    public Boolean getCalendarFeed() {
        return calendarFeed;
    }

    public void setCalendarFeed(Boolean calendarFeed) {
        this.calendarFeed = calendarFeed;
    }

    public Boolean getCalendarEnabled() {
        return calendarEnabled;
    }

    public void setCalendarEnabled(Boolean calendarEnabled) {
        this.calendarEnabled = calendarEnabled;
    }

    public Boolean getGalleryFeed() {
        return galleryFeed;
    }

    public void setGalleryFeed(Boolean galleryFeed) {
        this.galleryFeed = galleryFeed;
    }

    public Boolean getGalleryEnabled() {
        return galleryEnabled;
    }

    public void setGalleryEnabled(Boolean galleryEnabled) {
        this.galleryEnabled = galleryEnabled;
    }

    public Boolean getGalleryHiRes() {
        return galleryHiRes;
    }

    public void setGalleryHiRes(Boolean galleryHiRes) {
        this.galleryHiRes = galleryHiRes;
    }

    public Boolean getGalleryUploads() {
        return galleryUploads;
    }

    public void setGalleryUploads(Boolean galleryUploads) {
        this.galleryUploads = galleryUploads;
    }

    /**
     * Returned as the raw Integer; a caller doing arithmetic with it must handle null before
     * unboxing.
     */
    public Integer getGalleryUploadLimit() {
        return galleryUploadLimit;
    }

    public void setGalleryUploadLimit(Integer galleryUploadLimit) {
        this.galleryUploadLimit = galleryUploadLimit;
    }

    public Boolean getVideoFeed() {
        return videoFeed;
    }

    public void setVideoFeed(Boolean videoFeed) {
        this.videoFeed = videoFeed;
    }

    public Boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(Boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public Boolean getSoundFeed() {
        return soundFeed;
    }

    public void setSoundFeed(Boolean soundFeed) {
        this.soundFeed = soundFeed;
    }

    public Boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public Boolean getResourceFeed() {
        return resourceFeed;
    }

    public void setResourceFeed(Boolean resourceFeed) {
        this.resourceFeed = resourceFeed;
    }

    public Boolean getResourceEnabled() {
        return resourceEnabled;
    }

    public void setResourceEnabled(Boolean resourceEnabled) {
        this.resourceEnabled = resourceEnabled;
    }

    public Boolean getHomeworkFeed() {
        return homeworkFeed;
    }

    public void setHomeworkFeed(Boolean homeworkFeed) {
        this.homeworkFeed = homeworkFeed;
    }

    public Boolean getHomeworkEnabled() {
        return homeworkEnabled;
    }

    public void setHomeworkEnabled(Boolean homeworkEnabled) {
        this.homeworkEnabled = homeworkEnabled;
    }

    public Boolean getContactFeed() {
        return contactFeed;
    }

    public void setContactFeed(Boolean contactFeed) {
        this.contactFeed = contactFeed;
    }

    public Boolean getContactEnabled() {
        return contactEnabled;
    }

    public void setContactEnabled(Boolean contactEnabled) {
        this.contactEnabled = contactEnabled;
    }

    public Boolean getChannelEnabled() {
        return channelEnabled;
    }

    public void setChannelEnabled(Boolean channelEnabled) {
        this.channelEnabled = channelEnabled;
    }

    public Boolean getGradeEnabled() {
        return gradeEnabled;
    }

    public void setGradeEnabled(Boolean gradeEnabled) {
        this.gradeEnabled = gradeEnabled;
    }

    public Boolean getSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(Boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public Boolean getSharingNews() {
        return sharingNews;
    }

    public void setSharingNews(Boolean sharingNews) {
        this.sharingNews = sharingNews;
    }

    public Boolean getSharingCalendar() {
        return sharingCalendar;
    }

    public void setSharingCalendar(Boolean sharingCalendar) {
        this.sharingCalendar = sharingCalendar;
    }

    public Boolean getSharingGallery() {
        return sharingGallery;
    }

    public void setSharingGallery(Boolean sharingGallery) {
        this.sharingGallery = sharingGallery;
    }

    public Boolean getSharingSounds() {
        return sharingSounds;
    }

    public void setSharingSounds(Boolean sharingSounds) {
        this.sharingSounds = sharingSounds;
    }

    public Boolean getSharingResources() {
        return sharingResources;
    }

    public void setSharingResources(Boolean sharingResources) {
        this.sharingResources = sharingResources;
    }

    public Boolean getSharingHomework() {
        return sharingHomework;
    }

    public void setSharingHomework(Boolean sharingHomework) {
        this.sharingHomework = sharingHomework;
    }

    /**
     * Returns the internal array, not a copy; writing into it changes this object's logo and what
     * getLogoDrawable decodes next.
     */
    public byte[] getApplicationLogo() {
        return applicationLogo;
    }

    /**
     * Stores the reference only. Passing null makes getLogoDrawable return null.
     */
    public void setApplicationLogo(byte[] applicationLogo) {
        this.applicationLogo = applicationLogo;
    }

    public Boolean getUserInfoEnabled() {
        return userInfoEnabled;
    }

    public void setUserInfoEnabled(Boolean userInfoEnabled) {
        this.userInfoEnabled = userInfoEnabled;
    }

    public Boolean getUserInfoName() {
        return userInfoName;
    }

    public void setUserInfoName(Boolean userInfoName) {
        this.userInfoName = userInfoName;
    }

    public Boolean getUserInfoSurname() {
        return userInfoSurname;
    }

    public void setUserInfoSurname(Boolean userInfoSurname) {
        this.userInfoSurname = userInfoSurname;
    }

    public Boolean getUserInfoTelHome() {
        return userInfoTelHome;
    }

    public void setUserInfoTelHome(Boolean userInfoTelHome) {
        this.userInfoTelHome = userInfoTelHome;
    }

    public Boolean getUserInfoTelCell() {
        return userInfoTelCell;
    }

    public void setUserInfoTelCell(Boolean userInfoTelCell) {
        this.userInfoTelCell = userInfoTelCell;
    }

    public Boolean getUserInfoTelWork() {
        return userInfoTelWork;
    }

    public void setUserInfoTelWork(Boolean userInfoTelWork) {
        this.userInfoTelWork = userInfoTelWork;
    }

    public Boolean getUserInfoAddress() {
        return userInfoAddress;
    }

    public void setUserInfoAddress(Boolean userInfoAddress) {
        this.userInfoAddress = userInfoAddress;
    }

    public Boolean getUserInfoMedical() {
        return userInfoMedical;
    }

    public void setUserInfoMedical(Boolean userInfoMedical) {
        this.userInfoMedical = userInfoMedical;
    }

    public Boolean getUserInfoChildName() {
        return userInfoChildName;
    }

    public void setUserInfoChildName(Boolean userInfoChildName) {
        this.userInfoChildName = userInfoChildName;
    }

    public Boolean getUserInfoChildSurname() {
        return userInfoChildSurname;
    }

    public void setUserInfoChildSurname(Boolean userInfoChildSurname) {
        this.userInfoChildSurname = userInfoChildSurname;
    }

    public Boolean getThirdPartyEnabled() {
        return thirdPartyEnabled;
    }

    public void setThirdPartyEnabled(Boolean thirdPartyEnabled) {
        this.thirdPartyEnabled = thirdPartyEnabled;
    }

    public Boolean getCouponsEnabled() {
        return couponsEnabled;
    }

    public void setCouponsEnabled(Boolean couponsEnabled) {
        this.couponsEnabled = couponsEnabled;
    }

    // KEEP METHODS - put your custom methods here
    public Settings(Settings other) {
        // Delegates to the full constructor, reading all 62 fields of other in declaration order.
        // The copy is shallow: the String and boxed values cannot be changed, so sharing them has
        // no effect, but applicationLogo ends up as the same array in both objects. A null other
        // throws NullPointerException on the first field read. A new field must be added to the
        // field list, the full constructor and this call, or copies will silently drop it.
        this(other.identifier, other.serial, other.appName, other.appType, other.appUrl, other.authUrl,
                other.adsEnabled, other.passwordUrl, other.bannersUrl, other.contentUrl, other.logosUrl,
                other.clientsUrl, other.defaultLang, other.defaultLandingScreen, other.defaultCountry,
                other.defaultRegion, other.color, other.clientsEnabled, other.registrationEnabled,
                other.registrationSkip, other.subType, other.newsFeed, other.newsEnabled, other.calendarFeed,
                other.calendarEnabled, other.galleryFeed, other.galleryEnabled, other.galleryHiRes,
                other.galleryUploads, other.galleryUploadLimit, other.videoFeed, other.videoEnabled,
                other.soundFeed, other.soundEnabled, other.resourceFeed, other.resourceEnabled,
                other.homeworkFeed, other.homeworkEnabled, other.contactFeed, other.contactEnabled,
                other.channelEnabled, other.gradeEnabled, other.sharingEnabled, other.sharingNews,
                other.sharingCalendar, other.sharingGallery, other.sharingSounds, other.sharingResources,
                other.sharingHomework, other.applicationLogo, other.userInfoEnabled, other.userInfoName,
                other.userInfoSurname, other.userInfoTelHome, other.userInfoTelCell, other.userInfoTelWork,
                other.userInfoAddress, other.userInfoMedical, other.userInfoChildName,
                other.userInfoChildSurname, other.thirdPartyEnabled, other.couponsEnabled);
    }

    /**
     * Decodes the logo bytes again on every call and returns a new drawable each time, so callers
     * that show the logo repeatedly may want to keep the result. The resources argument is handed
     * to BitmapDrawable, which uses it to set the bitmap's target density.
     */
    public Drawable getLogoDrawable(Resources resources) {
        // A missing logo returns null before any decoding is attempted, so a null return means no
        // bytes are stored.
        if (applicationLogo == null) {
            return null;
        }
        // Offset 0 and applicationLogo.length make the decoder read the whole array; for example,
        // a 2048-byte array is decoded as bytes 0 through 2047. decodeByteArray returns null for
        // empty or undecodable data, and that null bitmap is still wrapped in a BitmapDrawable, so
        // a non-null result does not by itself show that an image was decoded.
        return new BitmapDrawable(resources, BitmapFactory.decodeByteArray(applicationLogo, 0, applicationLogo.length));
    }
    // KEEP METHODS END

}
