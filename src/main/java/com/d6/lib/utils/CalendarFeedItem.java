/*
 * Adapts a FeedItem paired with one of two event sources, Calendar or CalendarRE, chosen by the
 * constructor, so lists can treat both alike. Each getter reads from calendar when it is non-null,
 * otherwise from calendarRE. getStartTS and getEndTS add the parsed hour and minute to the stored
 * date, and compareTo orders items by that start timestamp for sorting.
 */
package com.d6.lib.utils;

import android.support.annotation.NonNull;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.FeedItem;

import java.io.Serializable;
import java.util.Date;

public class CalendarFeedItem implements Serializable, Comparable<CalendarFeedItem> {
    private static String TIMEFORMAT = "HH:ss";
    private FeedItem feedItem;
    private Calendar calendar;
    /**
     * If the setters leave both sources non-null, calendar takes precedence in every getter.
     */
    private CalendarRE calendarRE;

    public CalendarFeedItem(FeedItem feedItem, Calendar calendar) {
        this.feedItem = feedItem;
        this.calendar = calendar;
    }

    public CalendarFeedItem(FeedItem feedItem, CalendarRE calendarRE) {
        this.feedItem = feedItem;
        this.calendarRE = calendarRE;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public CalendarRE getCalendarRE() {
        return calendarRE;
    }

    public void setCalendarRE(CalendarRE calendarRE) {
        this.calendarRE = calendarRE;
    }

    public Date getEndDate() {
        if (calendar != null) {
            return calendar.getEndDate();
        } else {
            return calendarRE.getEndDate();
        }
    }

    public Date getStartDate() {
        if (calendar != null) {
            return calendar.getStartDate();
        } else {
            return calendarRE.getStartDate();
        }
    }

    public String getEndTime() {
        if (calendar != null) {
            return calendar.getEndTime();
        } else {
            return calendarRE.getEndTime();
        }
    }

    public Date getStartTS() {
        if (calendar != null) {
            return addStartHourMinutes(calendar);
        } else {
            return addStartHourMinutes(calendarRE);
        }
    }

    public Date getEndTS() {
        if (calendar != null) {
            return addEndHourMinutes(calendar);
        } else {
            return addEndHourMinutes(calendarRE);
        }
    }

    /**
     * The "HH?MM" time string is added as an offset to the start date; for example, a date at
     * midnight with "09:30" gives 09:30 that day.
     */
    private Date addStartHourMinutes(Calendar calendar) {
        java.util.Calendar calendarObject = java.util.Calendar.getInstance();
        calendarObject.setTime(calendar.getStartDate());

        if (getStartTime() != null) {
            // Characters 0–1 are read as hours and 3–4 as minutes. A string shorter than five
            // characters throws StringIndexOutOfBoundsException, and non-digits throw
            // NumberFormatException.
            String h = getStartTime().substring(0, 2);
            String m = getStartTime().substring(3, 5);

            int hours1 = Integer.parseInt(h);
            int minutes1 = Integer.parseInt(m);

            calendarObject.add(java.util.Calendar.HOUR_OF_DAY, hours1);
            calendarObject.add(java.util.Calendar.MINUTE, minutes1);
        }
        return calendarObject.getTime();
    }

    private Date addEndHourMinutes(Calendar calendar) {
        java.util.Calendar calendarObject = java.util.Calendar.getInstance();
        calendarObject.setTime(calendar.getEndDate());

        if (getEndTime() != null) {
            String h = getEndTime().substring(0, 2);
            String m = getEndTime().substring(3, 5);

            int hours1 = Integer.parseInt(h);
            int minutes1 = Integer.parseInt(m);

            calendarObject.add(java.util.Calendar.HOUR_OF_DAY, hours1);
            calendarObject.add(java.util.Calendar.MINUTE, minutes1);
        }
        return calendarObject.getTime();
    }

    /**
     * The CalendarRE variant adds time only for strings longer than five characters: "09:30"
     * returns the bare date, while "09:30:00" adds 9 hours and 30 minutes.
     */
    private Date addStartHourMinutes(CalendarRE calendar) {
        java.util.Calendar calendarObject = java.util.Calendar.getInstance();
        calendarObject.setTime(calendar.getStartDate());

        if (getStartTime() != null) {
            if (getStartTime().length() <= 5)
                return calendarObject.getTime();
            String h = getStartTime().substring(0, 2);
            String m = getStartTime().substring(3, 5);

            int hours1 = Integer.parseInt(h);
            int minutes1 = Integer.parseInt(m);

            calendarObject.add(java.util.Calendar.HOUR_OF_DAY, hours1);
            calendarObject.add(java.util.Calendar.MINUTE, minutes1);
        }
        return calendarObject.getTime();
    }

    /**
     * Same rule for the end: a time of five characters or fewer leaves the end date unchanged.
     */
    private Date addEndHourMinutes(CalendarRE calendar) {
        java.util.Calendar calendarObject = java.util.Calendar.getInstance();
        calendarObject.setTime(calendar.getEndDate());

        if (getEndTime() != null) {
            if (getEndTime().length() <= 5)
                return calendarObject.getTime();

            String h = getEndTime().substring(0, 2);
            String m = getEndTime().substring(3, 5);

            int hours1 = Integer.parseInt(h);
            int minutes1 = Integer.parseInt(m);

            calendarObject.add(java.util.Calendar.HOUR_OF_DAY, hours1);
            calendarObject.add(java.util.Calendar.MINUTE, minutes1);
        }
        return calendarObject.getTime();
    }

    public String getStartTime() {
        if (calendar != null) {
            return calendar.getStartTime();
        } else {
            return calendarRE.getStartTime();
        }
    }

    public int getDefaultImage() {
        return R.drawable.event_default_image;
    }

    /**
     * Returns the title whose locale lang equals the given code (the Lang constants, such as EN =
     * 0). Otherwise it returns the first locale's title, and an empty locale list throws
     * IndexOutOfBoundsException.
     */
    public String getDefaultTitle(int lang) {
        if (calendar != null) {
            for (CalendarLocale feedItemLocale: calendar.getCalendarLocaleList()) {
                if (feedItemLocale.getLang() == lang) {
                    return feedItemLocale.getTitle();
                }
            }
            return calendar.getCalendarLocaleList().get(0).getTitle();
        } else {
            for (CalendarLocale feedItemLocale: calendarRE.getCalendarLocaleList()) {
                if (feedItemLocale.getLang() == lang) {
                    return feedItemLocale.getTitle();
                }
            }
            return calendarRE.getCalendarLocaleList().get(0).getTitle();
        }


    }

    /**
     * A "tab.events" string supplied by the app overrides the built-in events resource.
     */
    public String getDefaultName(D6CommunicatorApplication app) {
        if (app.hasString("tab.events")) {
            return app.getString("tab.events");
        } else {
            return app.getString(R.string.events);
        }
    }

    @Override
    public int compareTo(@NonNull CalendarFeedItem o) {
        // Each comparison rebuilds both start timestamps, so items with equal start instants
        // compare as 0 and sort stably next to each other.
        if (getStartTS().getTime() > o.getStartTS().getTime()) {
            return 1;
        } else if (getStartTS().getTime() == o.getStartTS().getTime()) {
            return 0;
        } else if (getStartTS().getTime() < o.getStartTS().getTime()) {
            return -1;
        }
        return 0;
    }
}
