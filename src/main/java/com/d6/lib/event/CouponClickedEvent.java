/*
 * Carries the CouponCampaign of a tapped coupon row; the field is final, so it is fixed at
 * construction.
 */
package com.d6.lib.event;

import com.d6.lib.coupons.model.CouponCampaign;

/**
 * A coupon row was tapped.
 */
public class CouponClickedEvent {

    private final CouponCampaign coupon;

    public CouponClickedEvent(CouponCampaign coupon) {
        this.coupon = coupon;
    }

    public CouponCampaign getCoupon() {
        return coupon;
    }
}
