/*
 * Orders feed items by their feed title, compared after upper-casing so case is ignored; items of
 * one user feed are instead ordered by the order of the contact that the data cache holds under
 * each item's identifier.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.services.DataCache;

import java.util.Comparator;

public class ContactComparator implements Comparator<FeedItem>{

	private DaoSession daoSession;
	private DataCache dataCache;
	
	public ContactComparator(DataCache dataCache, DaoSession daoSession){
		this.dataCache = dataCache;
		this.daoSession = daoSession;
	}
	
	@Override
	public int compare(FeedItem feedItem1, FeedItem feedItem2) {
		// Attaches the session to both items before their related user feed and feed are read
		// through them.
		feedItem1.__setDaoSession(daoSession);
		feedItem2.__setDaoSession(daoSession);
		if (feedItem1.getUserFeed().getIdentifier().equals(feedItem2.getUserFeed().getIdentifier())) {
			return dataCache.getContact(feedItem1.getIdentifier()).getOrder().compareTo(dataCache.getContact(feedItem2.getIdentifier()).getOrder());
		} else {
			return feedItem1.getUserFeed().getFeed().getTitle().toUpperCase().compareTo(feedItem2.getUserFeed().getFeed().getTitle().toUpperCase());
		}

	}
}
