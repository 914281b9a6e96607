/*
 * Orders user feeds alphabetically by the title of the feed loaded under each user feed's
 * identifier, ignoring case by upper-casing both titles.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;

public class FeedComparator implements Comparator<UserFeed> {
	private FeedDao feedDao;

	public FeedComparator(FeedDao feedDao) {
		this.feedDao = feedDao;
	}

	@Override
	public int compare(UserFeed lhs, UserFeed rhs) {
		Feed lhsFeed = feedDao.load(lhs.getIdentifier());
		Feed rhsFeed = feedDao.load(rhs.getIdentifier());

		return lhsFeed.getTitle().toUpperCase().compareTo(rhsFeed.getTitle().toUpperCase());
	}
}
