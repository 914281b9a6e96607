package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A retailer's coupon. The maximum redemption amount is in cents.
 */
public class CouponCampaign {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("termsAndConditions")
    @Expose
    private String termsAndConditions;
    @SerializedName("issueToDate")
    @Expose
    private String issueToDate;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("maxRedemptionRuleAmount")
    @Expose
    private Integer maxRedemptionRuleAmount;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The termsAndConditions
     */
    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    /**
     * @return The issueToDate
     */
    public String getIssueToDate() {
        return issueToDate;
    }

    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return The maxRedemptionRuleAmount
     */
    public Integer getMaxRedemptionRuleAmount() {
        return maxRedemptionRuleAmount;
    }
}
