/*
 * ImageView that can recolor its current drawable with a multiply color filter; every constructor
 * passes straight through to ImageView.
 */
package com.d6.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument ImageView constructor exists only from API level 21, which is why the
     * NewApi lint check is suppressed.
     */
    @SuppressLint("NewApi")
	public TintableImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * MULTIPLY scales each pixel channel by the matching channel of color over 255, so white areas
     * take on the color and black stays black. With no image set, getDrawable returns null and the
     * call throws NullPointerException.
     */
    public void tint(int color) {
        Drawable drawable = getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        setImageDrawable(drawable);

    }
	
}
