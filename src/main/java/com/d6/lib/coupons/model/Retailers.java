package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the retailers request; response code "-1" means success.
 */
public class Retailers {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    @SerializedName("retailers")
    @Expose
    private List<Retailer> retailers = new ArrayList<Retailer>();

    /**
     * @return The responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return The retailers
     */
    public List<Retailer> getRetailers() {
        return retailers;
    }
}
