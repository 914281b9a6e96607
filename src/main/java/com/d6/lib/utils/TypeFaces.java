/*
 * Loads typefaces from the app's assets and keeps one per asset path in a static table that all
 * callers share, locking that table so that concurrent requests for the same path create it only
 * once.
 */
package com.d6.lib.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypeFaces {
	private static final String TAG = "TypeFaces";
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(),
							assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					Log.e(TAG,
							"Could not get typeface '" + assetPath
									+ "' because " + e.getMessage());
					// Failures are logged but not cached, so the next call for that path tries
					// again.
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
