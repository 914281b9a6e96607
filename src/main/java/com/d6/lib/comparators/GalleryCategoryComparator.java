/*
 * Orders feed items that stand for gallery categories: items of different user feeds sort by the
 * title of the feed loaded under each user feed id, and items of one user feed sort by category
 * title in the chosen language. Titles are compared after upper-casing, so letter case does not
 * affect order.
 */
package com.d6.lib.comparators;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Feed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;

import java.util.Comparator;
import java.util.List;

public class GalleryCategoryComparator implements Comparator<FeedItem> {
	private DaoSession daoSession;
	private int lang;

	public GalleryCategoryComparator(int lang, DaoSession daoSession) {
		this.lang = lang;
		this.daoSession = daoSession;
	}

	public int compare(FeedItem feedItem1, FeedItem feedItem2){
		if (feedItem1.getUserFeedId().equals(feedItem2.getUserFeedId())) {
			GalleryCategory category1 = daoSession.getGalleryCategoryDao().load(feedItem1.getIdentifier());
			GalleryCategory category2 = daoSession.getGalleryCategoryDao().load(feedItem2.getIdentifier());

			// An item with no stored category compares equal to anything, leaving its place to the
			// sort.
			if (category1 == null || category2 == null) {
				return 0;
			}

			List<GalleryCategoryLocale> categoryTitles1 = category1.getGalleryCategoryLocaleList();
			List<GalleryCategoryLocale> categoryTitles2 = category2.getGalleryCategoryLocaleList();

			GalleryCategoryLocale gl1 = null;
			// If several locale rows share lang, the last one wins; with none, the first row is
			// used, so each category needs at least one row.
			for (GalleryCategoryLocale gcl : categoryTitles1) {
				if (gcl.getLang() == lang) {
					gl1 = gcl;
				}
			}
			if (gl1 == null) {
				gl1 = categoryTitles1.get(0);
			}

			GalleryCategoryLocale gl2 = null;
			for (GalleryCategoryLocale gcl : categoryTitles2) {
				if (gcl.getLang() == lang) {
					gl2 = gcl;
				}
			}
			if (gl2 == null) {
				gl2 = categoryTitles2.get(0);
			}

			return gl1.getTitle().toUpperCase().compareTo(gl2.getTitle().toUpperCase());
		} else {
			Feed feed1 = daoSession.getFeedDao().load(feedItem1.getUserFeedId());
			Feed feed2 = daoSession.getFeedDao().load(feedItem2.getUserFeedId());
			return feed1.getTitle().toUpperCase().compareTo(feed2.getTitle().toUpperCase());
		}
	}
}
