/*
 * Carries the body of a redemption request: a list of campaign ids and a campaign type, mapped by
 * Gson under the keys couponCampaignIds and campaignType.
 */
package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RedeemObject {

    @SerializedName("couponCampaignIds")
    @Expose
    private List<String> couponCampaignIds = new ArrayList<String>();
    @SerializedName("campaignType")
    @Expose
    private String campaignType = null;


    public RedeemObject() {
    }

    /**
     * Keeps the given list reference as is, so later changes the caller makes to that list show up
     * in the serialized body.
     */
    public RedeemObject(List<String> couponCampaignIds, String campaignType) {
        this.couponCampaignIds = couponCampaignIds;
        this.campaignType = campaignType;
    }


    /**
     * @return The couponCampaignIds
     */
    public List<String> getCouponCampaignIds() {
        return couponCampaignIds;
    }

    /**
     * @param couponCampaignIds The couponCampaignIds
     */
    public void setCouponCampaignIds(List<String> couponCampaignIds) {
        this.couponCampaignIds = couponCampaignIds;
    }

    /**
     * @return The campaignType
     */
    public String getCampaignType() {
        return campaignType;
    }

    /**
     * @param campaignType The campaignType
     */
    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

}
