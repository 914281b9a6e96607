/*
 * Orders feed items by the start date of the calendar entry stored under each item's identifier,
 * earliest first.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.CalendarDao;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.FeedItem;

import java.util.Comparator;

public class EventComparitor implements Comparator<FeedItem>{
	
	private CalendarDao calendarDao;
	
	public EventComparitor(CalendarDao calendarDao){
		this.calendarDao = calendarDao;
	}
	
	public int compare(FeedItem feedItem1, FeedItem feedItem2){
		Calendar c1 = calendarDao.load(feedItem1.getIdentifier());
		Calendar c2 = calendarDao.load(feedItem2.getIdentifier());

		// Compares milliseconds: starts 1000 and 2000 give -1, putting the first item ahead.
		return Long.valueOf(c1.getStartDate().getTime()).compareTo(c2.getStartDate().getTime());
	}
}
