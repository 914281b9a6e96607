/*
 * Resources subclass built from another Resources' assets, display metrics and configuration. It
 * routes getDrawable(int, Theme) to the wrapped instance, and for the notification icon drawable
 * it sets the bounds to the drawable's intrinsic size before returning it. Other calls are served
 * by the superclass on the same assets.
 */
package com.d6.lib;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public class ResourcesForSupportFirebaseNotificationsOnAndroid8 extends Resources {

    private final Resources resources;

    public ResourcesForSupportFirebaseNotificationsOnAndroid8(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.resources = resources;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawable(int resourceId, @Nullable Theme theme) throws NotFoundException {
        if (resourceId == R.drawable.ic_stat_notification_icon) {
            Drawable notificationVectorDrawable = resources.getDrawable(resourceId, theme);
            // The bounds run from (0,0) to the drawable's intrinsic width and height, so the icon
            // is returned with a drawing area matching its own size.
            notificationVectorDrawable.setBounds(0, 0, notificationVectorDrawable.getIntrinsicWidth(), notificationVectorDrawable.getIntrinsicHeight());
            return notificationVectorDrawable;
        } else {
            return resources.getDrawable(resourceId, theme);
        }
    }

}
