/*
 * Wraps the coupon campaign whose add button was tapped; the final field is set once at
 * construction and never changes.
 */
package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

/**
 * A coupon's add button was tapped.
 */
public class CouponAddClickedEvent {

    private final CouponCampaign coupon;

    public CouponAddClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }
}
