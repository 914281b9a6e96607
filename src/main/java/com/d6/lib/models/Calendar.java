package com.d6.lib.models;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.daos.CalendarDao;
import com.d6.lib.daos.DaoSession;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Persisted calendar entry with a to-many list of per-language CalendarLocale rows. Session and
 * DAO are transient, so a deserialized copy stays detached until __setDaoSession is called again.
 */
public class Calendar implements Serializable{

    public static final String ID = "identifier";
    public static final String STARTDATE = "startDate";
    public static final String ENDDATE = "endDate";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String RELID = "relId";
    public static final String TITLE = "title";
    public static final String CHANNELS = "channels";
    public static final String LANG = "lang";

    private Long identifier;
    private Date startDate;
    private Date endDate;
    private String startTime;
    private String endTime;
    private Integer relId;


    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    /** Used for active entity operations. */
    private transient CalendarDao myDao;


    /**
     * Not transient, so once loaded the list is serialized with the entity, and the getter returns
     * it even without a session. If it was never loaded, the getter on a detached copy throws
     * DaoException.
     */
    private List<CalendarLocale> calendarLocaleList;
    private transient DaoSession daoSession;

    // KEEP OBJECTS - put your custom objects here
    // KEEP OBJECTS END

    public Calendar() {
    }

    public Calendar(Long identifier) {
        this.identifier = identifier;
    }

    public Calendar(Long identifier, Date startDate, Date endDate, String startTime, String endTime, Integer relId) {
        this.identifier = identifier;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.relId = relId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getCalendarDao() : null;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getRelId() {
        return relId;
    }

    public void setRelId(Integer relId) {
        this.relId = relId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<CalendarLocale> getCalendarLocaleList() {
        if (calendarLocaleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; only the first
            // result is stored and the other is dropped. The lookup key is identifier.
            List<CalendarLocale> calendarLocaleListNew = daoSession.getCalendarLocaleDao()._queryCalendar_CalendarLocaleList(identifier);
            synchronized (this) {
                if(calendarLocaleList == null) {
                    calendarLocaleList = calendarLocaleListNew;
                }
            }
        }
        return calendarLocaleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCalendarLocaleList() {
        calendarLocaleList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
    public String getDefaultTitle(int lang) {



        // Returns the title of the first locale whose lang matches, else the first locale's title.
        // An empty list makes that fallback throw IndexOutOfBoundsException, and a detached entity
        // with no loaded list throws DaoException.
        for (CalendarLocale calendarLocale : getCalendarLocaleList()) {

            if (calendarLocale.getLang() == lang) {

                return calendarLocale.getTitle();
            }
        }

        // there is no match for the requested language code so we just take the first one available
        return getCalendarLocaleList().get(0).getTitle();

    }

    public String getDefaultLocation(int lang) {

        // Same lookup and fallback as getDefaultTitle, for location; an empty list throws on
        // get(0).
        for (CalendarLocale calendarLocale : getCalendarLocaleList()) {

            if (calendarLocale.getLang() == lang) {

                return calendarLocale.getLocation();
            }
        }

        // there is no match for the requested language code so we just take the first one available
        return getCalendarLocaleList().get(0).getLocation();

    }


    public String getDefaultDetails(int lang) {

        // Same lookup and fallback as getDefaultTitle, for details; an empty list throws on
        // get(0).
        for (CalendarLocale calendarLocale : getCalendarLocaleList()) {

            if (calendarLocale.getLang() == lang) {

                return calendarLocale.getDetails();
            }
        }

        // there is no match for the requested language code so we just take the first one available
        return getCalendarLocaleList().get(0).getDetails();

    }


    public String getDefaultURL(int lang) {

        // Same lookup and fallback as getDefaultTitle, for the URL; an empty list throws on
        // get(0).
        for (CalendarLocale calendarLocale : getCalendarLocaleList()) {

            if (calendarLocale.getLang() == lang) {

                return calendarLocale.getUrl();
            }
        }

        // there is no match for the requested language code so we just take the first one available
        return getCalendarLocaleList().get(0).getUrl();

    }

    public String getStartDateString() {
        // A new formatter on each call, using the default locale and time zone. The output is a
        // four-digit year, two-digit month and two-digit day joined by hyphens. A null start date
        // makes format throw NullPointerException.
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd");
        String startDateString = formatter.format(getStartDate());

        return startDateString;
    }

    public int getDefaultImage(){
        return R.drawable.event_default_image;
    }

    public String getDefaultName(D6CommunicatorApplication application) {
        // A runtime string stored under "tab.events" takes precedence over the bundled events
        // resource.
        if (application.hasString("tab.events"))
            return application.getString("tab.events");
        else
            return application.getString(R.string.events);
    }
    // KEEP METHODS END

}
