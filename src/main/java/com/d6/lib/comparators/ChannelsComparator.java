/*
 * Orders user feeds, but compare returns 0 for every pair, so a stable sort such as
 * Collections.sort keeps the input order.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.ChannelDao;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.models.UserFeed;

import java.util.Comparator;

public class ChannelsComparator implements Comparator<UserFeed> {
	private ChannelDao channelDao;
	private FeedDao feedDao;

	public ChannelsComparator(ChannelDao channelDao, FeedDao feedDao) {
		this.channelDao = channelDao;
		this.feedDao = feedDao;
	}
	
	@Override
	public int compare(UserFeed lhs, UserFeed rhs) {
		return 0;
	}
}
