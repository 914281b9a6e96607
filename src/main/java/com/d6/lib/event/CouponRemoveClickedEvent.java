/*
 * Carries the CouponCampaign whose remove button was tapped; the constructor sets it once and it
 * never changes.
 */
package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

/**
 * A coupon's remove button was tapped.
 */
public class CouponRemoveClickedEvent {

    private final CouponCampaign coupon;

    public CouponRemoveClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }
}
