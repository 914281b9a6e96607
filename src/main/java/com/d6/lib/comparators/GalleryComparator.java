/*
 * Orders galleries by their title in the language given at construction, upper-cased so case is
 * ignored; when several rows share that language, the last one is used.
 */
package com.d6.lib.comparators;

import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryLocale;

import java.util.Comparator;
import java.util.List;

public class GalleryComparator implements Comparator<Gallery> {
	private int lang;

	public GalleryComparator(int lang) {
		this.lang = lang;
	}

	@Override
	public int compare(Gallery lhs, Gallery rhs) {
		List<GalleryLocale> lhsLocales = lhs.getGalleryLocaleList();
		List<GalleryLocale> rhsLocales = rhs.getGalleryLocaleList();

		GalleryLocale lhsGL = null;
		for (GalleryLocale gl : lhsLocales) {
			if (gl.getLang() == lang) {
				lhsGL = gl;
			}
		}
		// A gallery with no title in lang, on either side, falls back to its first locale.
		if (lhsGL == null) {
			// get(0) needs at least one locale row; an empty list throws here.
			lhsGL = lhsLocales.get(0);
		}

		GalleryLocale rhsGL = null;
		for (GalleryLocale gl : rhsLocales) {
			if (gl.getLang() == lang) {
				rhsGL = gl;
			}
		}
		if (rhsGL == null) {
			rhsGL = rhsLocales.get(0);
		}

		// For example, "apple" and "Banana" become APPLE and BANANA, so apple sorts first.
		return lhsGL.getTitle().toUpperCase().compareTo(rhsGL.getTitle().toUpperCase());
	}

}
