/*
 * ViewPager whose constructors and canScroll pass straight to ViewPager, plus a helper that uses
 * an ImageViewTouch's bitmap rectangle to decide whether the image can still pan horizontally.
 */
package com.d6.lib.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }
	
	private boolean imageViewTouchCanScroll(ImageViewTouch v, int dx) {
		RectF r = v.getBitmapRect();
		Rect vpRect = new Rect();
		this.getGlobalVisibleRect(vpRect);
		if ( r == null ) {
			// no bitmap, or scale is 1 so we can scroll every way
			return false;
		} else {
			// For dx < 0 it compares the bitmap's right edge with the pager's visible right edge,
			// otherwise the two left edges; a gap of more than 1 pixel means part of the image
			// still lies beyond that edge.
			if ( dx < 0 ) {
				return Math.abs(r.right-vpRect.right) > 1;
			} else {
				return Math.abs(r.left-vpRect.left) > 1;
			}
		}
	}

	
}
