/*
 * Orders resources in three tiers through the feed item stored under each resource's identifier:
 * by feed title when the user feeds differ, by category title in the chosen language when
 * categories differ, and otherwise by the resource's own title. Titles are upper-cased before
 * comparing to ignore case. Each locale lookup keeps the last row whose lang matches and falls
 * back to the first row.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.ResourceLocale;

import java.util.Comparator;
import java.util.List;

public class ResourceItemComparator implements Comparator<Resource> {
	private DaoSession daoSession;
	private int lang;

	public ResourceItemComparator(int lang, DaoSession daoSession) {
		this.lang = lang;
		this.daoSession = daoSession;
	}

	public int compare(Resource resource1, Resource resource2){
		// Both resources get the session before their locale lists are read through them.
		resource1.__setDaoSession(daoSession);
		resource2.__setDaoSession(daoSession);
		FeedItem feedItem1 = daoSession.getFeedItemDao().load(resource1.getIdentifier());
		FeedItem feedItem2 = daoSession.getFeedItemDao().load(resource2.getIdentifier());

		// A missing feed item on either side makes the pair compare equal.
		if (feedItem1 == null || feedItem2 == null) {
			return 0;
		} else if (!feedItem1.getUserFeedId().equals(feedItem2.getUserFeedId())) {
			return feedItem1.getUserFeed().getFeed().getTitle().toUpperCase().compareTo(feedItem2.getUserFeed().getFeed().getTitle().toUpperCase());
		} else if (!resource1.getResourceCategoryId().equals(resource2.getResourceCategoryId())){
			ResourceCategory category1 = daoSession.getResourceCategoryDao().load(resource1.getResourceCategoryId());
			ResourceCategory category2 = daoSession.getResourceCategoryDao().load(resource2.getResourceCategoryId());
			// A resource whose category is missing sorts first; two such resources by category id.
			if (category1 == null || category2 == null) {
				// Example: category1 loaded and category2 null give 1, so resource2 sorts ahead.
				return category1 != null ? 1 : category2 != null ? -1 : resource1.getResourceCategoryId().compareTo(resource2.getResourceCategoryId());
			} else {
				List<ResourceCategoryLocale> categoryTitles1 = category1.getResourceCategoryLocaleList();
				List<ResourceCategoryLocale> categoryTitles2 = category2.getResourceCategoryLocaleList();

				ResourceCategoryLocale rcl1 = null;
				for (ResourceCategoryLocale rcl : categoryTitles1) {
					if (rcl.getLang() == lang) {
						rcl1 = rcl;
					}
				}
				if (rcl1 == null) {
					// Unlike the resource-title tier below, this fallback has no empty-list check,
					// so each category needs a locale row.
					rcl1 = categoryTitles1.get(0);
				}

				ResourceCategoryLocale rcl2 = null;
				for (ResourceCategoryLocale rcl : categoryTitles2) {
					if (rcl.getLang() == lang) {
						rcl2 = rcl;
					}
				}
				if (rcl2 == null) {
					rcl2 = categoryTitles2.get(0);
				}

				return rcl1.getTitle().toUpperCase().compareTo(rcl2.getTitle().toUpperCase());
			}
		} else {
			// Same user feed and same category: the resource's own title decides.
			List<ResourceLocale> categoryTitles1 = resource1.getResourceLocaleList();
			List<ResourceLocale> categoryTitles2 = resource2.getResourceLocaleList();

			ResourceLocale rl1 = null;
			for (ResourceLocale hl : categoryTitles1) {
				if (hl.getLang() == lang) {
					rl1 = hl;
				}
			}
			if (rl1 == null) {
				// A resource with no locale rows sorts by an empty title.
				rl1 = categoryTitles1.isEmpty() ? new ResourceLocale(null, null, null, "", null) : categoryTitles1.get(0);
			}

			ResourceLocale rl2 = null;
			for (ResourceLocale rl : categoryTitles2) {
				if (rl.getLang() == lang) {
					rl2 = rl;
				}
			}
			if (rl2 == null) {
				// The second side uses the same empty-title row, so a resource without rows sorts
				// before any titled one.
				rl2 = categoryTitles2.isEmpty() ? new ResourceLocale(null, null, null, "", null) : categoryTitles2.get(0);
			}

			return rl1.getTitle().toUpperCase().compareTo(rl2.getTitle().toUpperCase());
		}
	}
}
