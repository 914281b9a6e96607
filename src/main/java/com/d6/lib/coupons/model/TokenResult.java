package com.d6.lib.coupons.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a redeem request: the code that redeems the coupons; response code "-1" means
 * success.
 */
public class TokenResult {

    @SerializedName("responseCode")
    @Expose
    private String responseCode;
    @SerializedName("token")
    @Expose
    private Token token;

    /**
     * @return The responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return The token
     */
    public Token getToken() {
        return token;
    }

    public static class Token {

        @SerializedName("wiCode")
        @Expose
        private String wiCode;

        /**
         * @return The wiCode
         */
        public String getWiCode() {
            return wiCode;
        }
    }
}
