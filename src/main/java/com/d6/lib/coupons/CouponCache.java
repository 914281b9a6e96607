/*
 * Holds one process-wide basket of coupon campaigns, reached through getInstance; callers add and
 * remove campaigns and read back either the list or its total, formatted from minor units into a
 * two-decimal string.
 */
package com.d6.lib.coupons;

import com.d6.lib.coupons.model.CouponCampaign;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CouponCache {
    private static CouponCache ourInstance = new CouponCache();
    private List<CouponCampaign> couponBasket = new ArrayList<CouponCampaign>();

    public static CouponCache getInstance() {
        return ourInstance;
    }

    private CouponCache() {

    }

    public void addCouponToBaket(CouponCampaign couponCampaign) {
        couponBasket.add(couponCampaign);
    }

    public void removeCouponFromBasket(CouponCampaign couponCampaign) {
        couponBasket.remove(couponCampaign);
    }

    /**
     * Sums each campaign's max redemption amount as whole minor units, then divides by 100 to
     * format it: amounts 1999 and 50 give 2049, shown as "20.49"; an empty basket gives "0.00".
     */
    public String getBasketValue() {
        int ammount = 0;
        for (CouponCampaign couponCampaign : couponBasket) {
            ammount = ammount + couponCampaign.getMaxRedemptionRuleAmount().intValue();
        }
        return new DecimalFormat("#0.00").format(ammount / 100d);
    }

    public List<CouponCampaign> getCouponBasket() {
        return couponBasket;
    }
}
