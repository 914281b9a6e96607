/*
 * Shows a network-loaded ad image that remembers its banner. When clicked, it posts a
 * BannerClickEvent on the shared event bus if the banner is clickable.
 */
package com.d6.lib.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.event.BannerClickEvent;
import com.d6.lib.utils.D6Util;

public class D6NetworkImageAdView extends NetworkImageView implements View.OnClickListener {

  private AdConfigCache.Banner banner;

  public D6NetworkImageAdView(Context context) {
    super(context);
  }

  public D6NetworkImageAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public D6NetworkImageAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AdConfigCache.Banner getBanner() {
    return banner;
  }

  public void setBanner(AdConfigCache.Banner banner) {
    this.banner = banner;
  }

  @Override
  public void onClick(View v) {
    // Runs only if this view has been set as its own click listener, which the constructors do not
    // do. setBanner must be called first, since banner is read without a null check.
    if (banner.getClickable()) {
      D6Util.getInstance().getEventBus().post(new BannerClickEvent(banner));
    }
  }
}
