/*
 * Orders homework entries in three tiers through the feed item stored under each homework's
 * identifier: first by feed title when the items belong to different user feeds, then by category
 * title in the chosen language when categories differ, and last by the homework's own title. All
 * titles are upper-cased before comparing, so case is ignored. Locale lookups take the last row
 * matching lang and fall back to the first row.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.HomeworkLocale;

import java.util.Comparator;
import java.util.List;

public class HomeworkItemComparator implements Comparator<Homework> {
	private DaoSession daoSession;
	private int lang;

	public HomeworkItemComparator(int lang, DaoSession daoSession) {
		this.lang = lang;
		this.daoSession = daoSession;
	}

	public int compare(Homework homework1, Homework homework2) {
		// Both homeworks get the session before their locale lists are read through them.
		homework1.__setDaoSession(daoSession);
		homework2.__setDaoSession(daoSession);
		FeedItem feedItem1 = daoSession.getFeedItemDao().load(homework1.getIdentifier());
		FeedItem feedItem2 = daoSession.getFeedItemDao().load(homework2.getIdentifier());

		// If either feed item is missing, the pair compares equal and no tier is reached.
		if (feedItem1 == null || feedItem2 == null) {
			return 0;
		} else if (!feedItem1.getUserFeedId().equals(feedItem2.getUserFeedId())) {
			return feedItem1.getUserFeed().getFeed().getTitle().toUpperCase().compareTo(feedItem2.getUserFeed().getFeed().getTitle().toUpperCase());
		} else if (!homework1.getHomeworkCategoryId().equals(homework2.getHomeworkCategoryId())){
			HomeworkCategory category1 = daoSession.getHomeworkCategoryDao().load(homework1.getHomeworkCategoryId());
			HomeworkCategory category2 = daoSession.getHomeworkCategoryDao().load(homework2.getHomeworkCategoryId());
			// A homework whose category is missing sorts first; two such homeworks by category id.
			if (category1 == null || category2 == null) {
				// For example, category1 null and category2 loaded give -1, so homework1 sorts
				// ahead.
				return category1 != null ? 1 : category2 != null ? -1 : homework1.getHomeworkCategoryId().compareTo(homework2.getHomeworkCategoryId());
			}

			List<HomeworkCategoryLocale> categoryTitles1 = category1.getHomeworkCategoryLocaleList();
			List<HomeworkCategoryLocale> categoryTitles2 = category2.getHomeworkCategoryLocaleList();

			HomeworkCategoryLocale hcl1 = null;
			for (HomeworkCategoryLocale hcl : categoryTitles1) {
				if (hcl.getLang() == lang) {
					hcl1 = hcl;
				}
			}
			if (hcl1 == null) {
				// Every category and homework must have at least one locale row for this fallback.
				hcl1 = categoryTitles1.get(0);
			}

			HomeworkCategoryLocale hcl2 = null;
			for (HomeworkCategoryLocale hcl : categoryTitles2) {
				if (hcl.getLang() == lang) {
					hcl2 = hcl;
				}
			}
			if (hcl2 == null) {
				hcl2 = categoryTitles2.get(0);
			}

			return hcl1.getTitle().toUpperCase().compareTo(hcl2.getTitle().toUpperCase());
		} else {
			// Same user feed and same category: the homework's own title decides.
			List<HomeworkLocale> categoryTitles1 = homework1.getHomeworkLocaleList();
			List<HomeworkLocale> categoryTitles2 = homework2.getHomeworkLocaleList();

			HomeworkLocale hl1 = null;
			for (HomeworkLocale hl : categoryTitles1) {
				if (hl.getLang() == lang) {
					hl1 = hl;
				}
			}
			if (hl1 == null) {
				hl1 = categoryTitles1.get(0);
			}

			HomeworkLocale hl2 = null;
			for (HomeworkLocale hl : categoryTitles2) {
				if (hl.getLang() == lang) {
					hl2 = hl;
				}
			}
			if (hl2 == null) {
				hl2 = categoryTitles2.get(0);
			}

			return hl1.getTitle().toUpperCase().compareTo(hl2.getTitle().toUpperCase());
		}
	}
}
