/*
 * Builds the persistence session that hands out one data-access object (DAO) per stored entity
 * type, all backed by one SQLite database. The constructor runs in three phases in a fixed order.
 * First it copies each entity's configuration from the supplied map and gives the copy an identity
 * scope of the requested type. Then it builds each DAO around its copy and this session, and
 * finally it registers every DAO under its model class with the base session. Config fields and
 * DAO fields are paired one to one, and each identity scope is shared by a config and the DAO
 * built from it. clear() empties those scopes, and the getters return the DAOs created once at
 * construction.
 */
package com.d6.lib.daos;

import android.database.sqlite.SQLiteDatabase;

import com.d6.lib.models.Alert;
import com.d6.lib.models.AlertLocale;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.models.Child;
import com.d6.lib.models.Contact;
import com.d6.lib.models.Country;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.GalleryLocale;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.HomeworkLocale;
import com.d6.lib.models.Lang;
import com.d6.lib.models.News;
import com.d6.lib.models.NewsLocale;
import com.d6.lib.models.Region;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.ResourceLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the 37 entity configurations. Each holds the table details taken from
     * the shared map plus the identity scope created for this session, and clear() reaches the
     * caches through these fields.
     */
    private final DaoConfig channelDaoConfig;
    private final DaoConfig gradeDaoConfig;
    private final DaoConfig feedChannelDaoConfig;
    private final DaoConfig feedGradesDaoConfig;
    private final DaoConfig feedDaoConfig;
    private final DaoConfig userFeedDaoConfig;
    private final DaoConfig feedItemDaoConfig;
    private final DaoConfig regionDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig channelLocaleDaoConfig;
    private final DaoConfig gradeLocaleDaoConfig;
    private final DaoConfig newsLocaleDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig calendarLocaleDaoConfig;
    private final DaoConfig calendarDaoConfig;
    private final DaoConfig alertLocaleDaoConfig;
    private final DaoConfig alertDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig resourceCategoryDaoConfig;
    private final DaoConfig resourceCategoryLocaleDaoConfig;
    private final DaoConfig galleryLocaleDaoConfig;
    private final DaoConfig galleryDaoConfig;
    private final DaoConfig galleryCategoryLocaleDaoConfig;
    private final DaoConfig galleryCategoryDaoConfig;
    private final DaoConfig homeworkCategoryLocaleDaoConfig;
    private final DaoConfig homeworkLocaleDaoConfig;
    private final DaoConfig homeworkDaoConfig;
    private final DaoConfig homeworkCategoryDaoConfig;
    private final DaoConfig resourceLocaleDaoConfig;
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig childDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig tabDaoConfig;
    private final DaoConfig langDaoConfig;
    private final DaoConfig stringsDaoConfig;
    private final DaoConfig customTabDaoConfig;
    private final DaoConfig calendarREDaoConfig;

    /**
     * One DAO per entity type, each built in the constructor from the matching config field above
     * and never reassigned, so every getter returns the same instance for the life of the session.
     */
    private final ChannelDao channelDao;
    private final GradeDao gradeDao;
    private final FeedChannelDao feedChannelDao;
    private final FeedGradesDao feedGradesDao;
    private final FeedDao feedDao;
    private final UserFeedDao userFeedDao;
    private final FeedItemDao feedItemDao;
    private final RegionDao regionDao;
    private final CountryDao countryDao;
    private final ChannelLocaleDao channelLocaleDao;
    private final GradeLocaleDao gradeLocaleDao;
    private final NewsLocaleDao newsLocaleDao;
    private final NewsDao newsDao;
    private final CalendarLocaleDao calendarLocaleDao;
    private final CalendarDao calendarDao;
    private final AlertLocaleDao alertLocaleDao;
    private final AlertDao alertDao;
    private final ContactDao contactDao;
    private final ResourceCategoryDao resourceCategoryDao;
    private final ResourceCategoryLocaleDao resourceCategoryLocaleDao;
    private final GalleryLocaleDao galleryLocaleDao;
    private final GalleryDao galleryDao;
    private final GalleryCategoryLocaleDao galleryCategoryLocaleDao;
    private final GalleryCategoryDao galleryCategoryDao;
    private final HomeworkCategoryLocaleDao homeworkCategoryLocaleDao;
    private final HomeworkLocaleDao homeworkLocaleDao;
    private final HomeworkDao homeworkDao;
    private final HomeworkCategoryDao homeworkCategoryDao;
    private final ResourceLocaleDao resourceLocaleDao;
    private final ResourceDao resourceDao;
    private final ChildDao childDao;
    private final SettingsDao settingsDao;
    private final TabDao tabDao;
    private final LangDao langDao;
    private final StringsDao stringsDao;
    private final CustomTabDao customTabDao;
    private final CalendarREDao calendarREDao;

    /**
     * The one identity scope type passed in is applied to all 37 configurations, so every entity
     * in a session gets the same kind of cache. Only get is called on the map and the clones are
     * what get changed, so one map can feed any number of sessions.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the base session first, because registerDao and the base class's
        // own insert, load and transaction helpers work through it.
        super(db);

        // Cloning gives this session a private config, so the identity scope attached on the next
        // line belongs to this session and never ends up in the template held by the map or in
        // another session built from it. If the map lacks an entry for a DAO class, get returns
        // null and the clone call throws NullPointerException, so the map must cover all 37 DAO
        // classes.
        channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        // Creates the cache that maps primary keys to entity objects already loaded for this type.
        // The DAO built later takes the scope from this same config, so the scope has to be in
        // place before that DAO is constructed.
        channelDaoConfig.initIdentityScope(type);

        gradeDaoConfig = daoConfigMap.get(GradeDao.class).clone();
        gradeDaoConfig.initIdentityScope(type);

        feedChannelDaoConfig = daoConfigMap.get(FeedChannelDao.class).clone();
        feedChannelDaoConfig.initIdentityScope(type);

        feedGradesDaoConfig = daoConfigMap.get(FeedGradesDao.class).clone();
        feedGradesDaoConfig.initIdentityScope(type);

        feedDaoConfig = daoConfigMap.get(FeedDao.class).clone();
        feedDaoConfig.initIdentityScope(type);

        userFeedDaoConfig = daoConfigMap.get(UserFeedDao.class).clone();
        userFeedDaoConfig.initIdentityScope(type);

        feedItemDaoConfig = daoConfigMap.get(FeedItemDao.class).clone();
        feedItemDaoConfig.initIdentityScope(type);

        regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        regionDaoConfig.initIdentityScope(type);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);

        channelLocaleDaoConfig = daoConfigMap.get(ChannelLocaleDao.class).clone();
        channelLocaleDaoConfig.initIdentityScope(type);

        gradeLocaleDaoConfig = daoConfigMap.get(GradeLocaleDao.class).clone();
        gradeLocaleDaoConfig.initIdentityScope(type);

        newsLocaleDaoConfig = daoConfigMap.get(NewsLocaleDao.class).clone();
        newsLocaleDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        calendarLocaleDaoConfig = daoConfigMap.get(CalendarLocaleDao.class).clone();
        calendarLocaleDaoConfig.initIdentityScope(type);

        calendarDaoConfig = daoConfigMap.get(CalendarDao.class).clone();
        calendarDaoConfig.initIdentityScope(type);

        alertLocaleDaoConfig = daoConfigMap.get(AlertLocaleDao.class).clone();
        alertLocaleDaoConfig.initIdentityScope(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).clone();
        alertDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        resourceCategoryDaoConfig = daoConfigMap.get(ResourceCategoryDao.class).clone();
        resourceCategoryDaoConfig.initIdentityScope(type);

        resourceCategoryLocaleDaoConfig = daoConfigMap.get(ResourceCategoryLocaleDao.class).clone();
        resourceCategoryLocaleDaoConfig.initIdentityScope(type);

        galleryLocaleDaoConfig = daoConfigMap.get(GalleryLocaleDao.class).clone();
        galleryLocaleDaoConfig.initIdentityScope(type);

        galleryDaoConfig = daoConfigMap.get(GalleryDao.class).clone();
        galleryDaoConfig.initIdentityScope(type);

        galleryCategoryLocaleDaoConfig = daoConfigMap.get(GalleryCategoryLocaleDao.class).clone();
        galleryCategoryLocaleDaoConfig.initIdentityScope(type);

        galleryCategoryDaoConfig = daoConfigMap.get(GalleryCategoryDao.class).clone();
        galleryCategoryDaoConfig.initIdentityScope(type);

        homeworkCategoryLocaleDaoConfig = daoConfigMap.get(HomeworkCategoryLocaleDao.class).clone();
        homeworkCategoryLocaleDaoConfig.initIdentityScope(type);

        homeworkLocaleDaoConfig = daoConfigMap.get(HomeworkLocaleDao.class).clone();
        homeworkLocaleDaoConfig.initIdentityScope(type);

        homeworkDaoConfig = daoConfigMap.get(HomeworkDao.class).clone();
        homeworkDaoConfig.initIdentityScope(type);

        homeworkCategoryDaoConfig = daoConfigMap.get(HomeworkCategoryDao.class).clone();
        homeworkCategoryDaoConfig.initIdentityScope(type);

        resourceLocaleDaoConfig = daoConfigMap.get(ResourceLocaleDao.class).clone();
        resourceLocaleDaoConfig.initIdentityScope(type);

        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(type);

        childDaoConfig = daoConfigMap.get(ChildDao.class).clone();
        childDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        tabDaoConfig = daoConfigMap.get(TabDao.class).clone();
        tabDaoConfig.initIdentityScope(type);

        langDaoConfig = daoConfigMap.get(LangDao.class).clone();
        langDaoConfig.initIdentityScope(type);

        stringsDaoConfig = daoConfigMap.get(StringsDao.class).clone();
        stringsDaoConfig.initIdentityScope(type);

        customTabDaoConfig = daoConfigMap.get(CustomTabDao.class).clone();
        customTabDaoConfig.initIdentityScope(type);

        calendarREDaoConfig = daoConfigMap.get(CalendarREDao.class).clone();
        // All configurations are prepared in this one pass before any DAO is built, so each DAO
        // below receives a config whose identity scope already exists.
        calendarREDaoConfig.initIdentityScope(type);

        // Each DAO takes its prepared config, which carries the table details and the identity
        // scope, together with this session as its owner. The pairing must match field for field,
        // since a DAO given another entity's config would read the wrong table and cache.
        channelDao = new ChannelDao(channelDaoConfig, this);
        gradeDao = new GradeDao(gradeDaoConfig, this);
        feedChannelDao = new FeedChannelDao(feedChannelDaoConfig, this);
        feedGradesDao = new FeedGradesDao(feedGradesDaoConfig, this);
        feedDao = new FeedDao(feedDaoConfig, this);
        userFeedDao = new UserFeedDao(userFeedDaoConfig, this);
        feedItemDao = new FeedItemDao(feedItemDaoConfig, this);
        regionDao = new RegionDao(regionDaoConfig, this);
        countryDao = new CountryDao(countryDaoConfig, this);
        channelLocaleDao = new ChannelLocaleDao(channelLocaleDaoConfig, this);
        gradeLocaleDao = new GradeLocaleDao(gradeLocaleDaoConfig, this);
        newsLocaleDao = new NewsLocaleDao(newsLocaleDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        calendarLocaleDao = new CalendarLocaleDao(calendarLocaleDaoConfig, this);
        calendarDao = new CalendarDao(calendarDaoConfig, this);
        alertLocaleDao = new AlertLocaleDao(alertLocaleDaoConfig, this);
        alertDao = new AlertDao(alertDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        resourceCategoryDao = new ResourceCategoryDao(resourceCategoryDaoConfig, this);
        resourceCategoryLocaleDao = new ResourceCategoryLocaleDao(resourceCategoryLocaleDaoConfig, this);
        galleryLocaleDao = new GalleryLocaleDao(galleryLocaleDaoConfig, this);
        galleryDao = new GalleryDao(galleryDaoConfig, this);
        galleryCategoryLocaleDao = new GalleryCategoryLocaleDao(galleryCategoryLocaleDaoConfig, this);
        galleryCategoryDao = new GalleryCategoryDao(galleryCategoryDaoConfig, this);
        homeworkCategoryLocaleDao = new HomeworkCategoryLocaleDao(homeworkCategoryLocaleDaoConfig, this);
        homeworkLocaleDao = new HomeworkLocaleDao(homeworkLocaleDaoConfig, this);
        homeworkDao = new HomeworkDao(homeworkDaoConfig, this);
        homeworkCategoryDao = new HomeworkCategoryDao(homeworkCategoryDaoConfig, this);
        resourceLocaleDao = new ResourceLocaleDao(resourceLocaleDaoConfig, this);
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        childDao = new ChildDao(childDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        tabDao = new TabDao(tabDaoConfig, this);
        langDao = new LangDao(langDaoConfig, this);
        stringsDao = new StringsDao(stringsDaoConfig, this);
        customTabDao = new CustomTabDao(customTabDaoConfig, this);
        // Every DAO field is assigned by this point, so the registrations that follow only ever
        // map to fully constructed DAOs.
        calendarREDao = new CalendarREDao(calendarREDaoConfig, this);

        // Registration records the model class to DAO mapping in the base session. Session calls
        // that take only an entity object, such as insert, update or delete, can then find the
        // right DAO from the object's class. The keys here are the model classes, unlike the DAO
        // classes used as keys into the config map above.
        registerDao(Channel.class, channelDao);
        registerDao(Grade.class, gradeDao);
        registerDao(FeedChannel.class, feedChannelDao);
        registerDao(FeedGrades.class, feedGradesDao);
        registerDao(Feed.class, feedDao);
        registerDao(UserFeed.class, userFeedDao);
        registerDao(FeedItem.class, feedItemDao);
        registerDao(Region.class, regionDao);
        registerDao(Country.class, countryDao);
        registerDao(ChannelLocale.class, channelLocaleDao);
        registerDao(GradeLocale.class, gradeLocaleDao);
        registerDao(NewsLocale.class, newsLocaleDao);
        registerDao(News.class, newsDao);
        registerDao(CalendarLocale.class, calendarLocaleDao);
        registerDao(Calendar.class, calendarDao);
        registerDao(AlertLocale.class, alertLocaleDao);
        registerDao(Alert.class, alertDao);
        registerDao(Contact.class, contactDao);
        registerDao(ResourceCategory.class, resourceCategoryDao);
        registerDao(ResourceCategoryLocale.class, resourceCategoryLocaleDao);
        registerDao(GalleryLocale.class, galleryLocaleDao);
        registerDao(Gallery.class, galleryDao);
        registerDao(GalleryCategoryLocale.class, galleryCategoryLocaleDao);
        registerDao(GalleryCategory.class, galleryCategoryDao);
        registerDao(HomeworkCategoryLocale.class, homeworkCategoryLocaleDao);
        registerDao(HomeworkLocale.class, homeworkLocaleDao);
        registerDao(Homework.class, homeworkDao);
        registerDao(HomeworkCategory.class, homeworkCategoryDao);
        registerDao(ResourceLocale.class, resourceLocaleDao);
        registerDao(Resource.class, resourceDao);
        registerDao(Child.class, childDao);
        registerDao(Settings.class, settingsDao);
        registerDao(Tab.class, tabDao);
        registerDao(Lang.class, langDao);
        registerDao(Strings.class, stringsDao);
        registerDao(CustomTab.class, customTabDao);
        // All 37 model classes are registered. The base session's generic methods can handle only
        // objects whose class appears in this list.
        registerDao(CalendarRE.class, calendarREDao);
    }
    
    /**
     * Drops every cached entity from all 37 identity scopes without touching the database. After
     * that, the next load of any row builds a fresh object from the current database contents
     * instead of returning an instance held in memory. Objects that callers already hold are left
     * as they are; later loads simply no longer return them.
     */
    public void clear() {
        // The scopes are reached through the config fields because each config holds the very
        // scope object its DAO was built with, so clearing it here empties the cache that DAO
        // consults.
        channelDaoConfig.getIdentityScope().clear();
        gradeDaoConfig.getIdentityScope().clear();
        feedChannelDaoConfig.getIdentityScope().clear();
        feedGradesDaoConfig.getIdentityScope().clear();
        feedDaoConfig.getIdentityScope().clear();
        userFeedDaoConfig.getIdentityScope().clear();
        feedItemDaoConfig.getIdentityScope().clear();
        regionDaoConfig.getIdentityScope().clear();
        countryDaoConfig.getIdentityScope().clear();
        channelLocaleDaoConfig.getIdentityScope().clear();
        gradeLocaleDaoConfig.getIdentityScope().clear();
        newsLocaleDaoConfig.getIdentityScope().clear();
        newsDaoConfig.getIdentityScope().clear();
        calendarLocaleDaoConfig.getIdentityScope().clear();
        calendarDaoConfig.getIdentityScope().clear();
        alertLocaleDaoConfig.getIdentityScope().clear();
        alertDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        resourceCategoryDaoConfig.getIdentityScope().clear();
        resourceCategoryLocaleDaoConfig.getIdentityScope().clear();
        galleryLocaleDaoConfig.getIdentityScope().clear();
        galleryDaoConfig.getIdentityScope().clear();
        galleryCategoryLocaleDaoConfig.getIdentityScope().clear();
        galleryCategoryDaoConfig.getIdentityScope().clear();
        homeworkCategoryLocaleDaoConfig.getIdentityScope().clear();
        homeworkLocaleDaoConfig.getIdentityScope().clear();
        homeworkDaoConfig.getIdentityScope().clear();
        homeworkCategoryDaoConfig.getIdentityScope().clear();
        resourceLocaleDaoConfig.getIdentityScope().clear();
        resourceDaoConfig.getIdentityScope().clear();
        childDaoConfig.getIdentityScope().clear();
        settingsDaoConfig.getIdentityScope().clear();
        tabDaoConfig.getIdentityScope().clear();
        langDaoConfig.getIdentityScope().clear();
        stringsDaoConfig.getIdentityScope().clear();
        customTabDaoConfig.getIdentityScope().clear();
        calendarREDaoConfig.getIdentityScope().clear();
    }

    /**
     * None of the getters builds a new DAO; each returns the instance created in the constructor.
     * Repeated calls therefore share one identity scope per entity type, the same scopes that
     * clear() empties.
     */
    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public GradeDao getGradeDao() {
        return gradeDao;
    }

    public FeedChannelDao getFeedChannelDao() {
        return feedChannelDao;
    }

    public FeedGradesDao getFeedGradesDao() {
        return feedGradesDao;
    }

    public FeedDao getFeedDao() {
        return feedDao;
    }

    public UserFeedDao getUserFeedDao() {
        return userFeedDao;
    }

    public FeedItemDao getFeedItemDao() {
        return feedItemDao;
    }

    public RegionDao getRegionDao() {
        return regionDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public ChannelLocaleDao getChannelLocaleDao() {
        return channelLocaleDao;
    }

    public GradeLocaleDao getGradeLocaleDao() {
        return gradeLocaleDao;
    }

    public NewsLocaleDao getNewsLocaleDao() {
        return newsLocaleDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public CalendarLocaleDao getCalendarLocaleDao() {
        return calendarLocaleDao;
    }

    public CalendarDao getCalendarDao() {
        return calendarDao;
    }

    public AlertLocaleDao getAlertLocaleDao() {
        return alertLocaleDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ResourceCategoryDao getResourceCategoryDao() {
        return resourceCategoryDao;
    }

    public ResourceCategoryLocaleDao getResourceCategoryLocaleDao() {
        return resourceCategoryLocaleDao;
    }

    public GalleryLocaleDao getGalleryLocaleDao() {
        return galleryLocaleDao;
    }

    public GalleryDao getGalleryDao() {
        return galleryDao;
    }

    public GalleryCategoryLocaleDao getGalleryCategoryLocaleDao() {
        return galleryCategoryLocaleDao;
    }

    public GalleryCategoryDao getGalleryCategoryDao() {
        return galleryCategoryDao;
    }

    public HomeworkCategoryLocaleDao getHomeworkCategoryLocaleDao() {
        return homeworkCategoryLocaleDao;
    }

    public HomeworkLocaleDao getHomeworkLocaleDao() {
        return homeworkLocaleDao;
    }

    public HomeworkDao getHomeworkDao() {
        return homeworkDao;
    }

    public HomeworkCategoryDao getHomeworkCategoryDao() {
        return homeworkCategoryDao;
    }

    public ResourceLocaleDao getResourceLocaleDao() {
        return resourceLocaleDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public ChildDao getChildDao() {
        return childDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public TabDao getTabDao() {
        return tabDao;
    }

    public LangDao getLangDao() {
        return langDao;
    }

    public StringsDao getStringsDao() {
        return stringsDao;
    }

    public CustomTabDao getCustomTabDao() {
        return customTabDao;
    }

    /**
     * Like the other getters, returns the field fixed at construction. A DAO obtained before
     * clear() keeps working afterwards, only with an emptied cache.
     */
    public CalendarREDao getCalendarREDao() {
        return calendarREDao;
    }

}
