package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a retailer's coupons request; response code "-1" means success.
 */
public class Coupons {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    @SerializedName("couponCampaigns")
    @Expose
    private List<CouponCampaign> couponCampaigns = new ArrayList<CouponCampaign>();

    /**
     * @return The responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return The couponCampaigns
     */
    public List<CouponCampaign> getCouponCampaigns() {
        return couponCampaigns;
    }
}
