/*
 * Shows one coupon's details from a map passed in the "couponDetail" intent extra. The name,
 * terms, validity and logo are read by key, and the "value" entry becomes the save button label.
 * With no map, the views keep whatever the layout sets.
 */
package com.d6.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.coupons.model.CouponCampaign;

import em.app.tracker.EmTracker;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Map;

public class CouponDetailActivity extends AppCompatActivity {

    private CouponCampaign couponCampaign;

    private NetworkImageView couponLogo;
    private TextView couponTitle;
    private TextView couponValidity;
    private TextView couponTandC;
    private Button couponValueBtn;
    private TextView couponAddLink;

    /**
     * Keys read are name, tandc, validity, value and logo; the text entries are cast to String, so
     * an entry of another type throws ClassCastException.
     */
    private Map<String, Serializable> couponDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        EmTracker emTracker = EmTracker.getInstance(getApplicationContext(),
                "com.d6",
                "school-communicator",
                CouponDetailActivity.class.getSimpleName(),
                "YOUR_EMTRACKER_APP_ID",
                false);
        emTracker.getTracker();

        couponLogo = (NetworkImageView) findViewById(R.id.coupon_det_logo);
        couponTitle = (TextView) findViewById(R.id.coupon_det_title);
        couponTandC = (TextView) findViewById(R.id.coupon_det_tandc);
        couponValueBtn = (Button) findViewById(R.id.coupon_save_btn);
        couponAddLink = (TextView) findViewById(R.id.coupon_add_link);
        couponValidity = (TextView) findViewById(R.id.coupon_det_validity);

        Intent intent = getIntent();
        // Unchecked cast, so the extra must be a Map with String keys. When the extra is absent
        // the result is null, which skips all the setup below.
        couponDetail = (Map<String, Serializable>) intent.getSerializableExtra("couponDetail");

        if (couponDetail != null) {
            couponTitle.setText((String) couponDetail.get("name"));
            couponTandC.setText((String) couponDetail.get("tandc"));
            couponValidity.setText((String) couponDetail.get("validity"));
            couponAddLink.setText(getResources().getString(R.string.add_coupon));
            // "value" is an Integer in hundredths: 1250 shows as "12.50" and 5 as "0.05". A
            // missing value throws on unboxing.
            String value = getResources().getString(R.string.save) + " " + new DecimalFormat("#0.00").format(((Integer) couponDetail.get("value"))/ 100.0);
            couponValueBtn.setText(value);
            // Loads the logo from the URL in "logo" through the application's shared Volley image
            // loader.
            couponLogo.setImageUrl((String) couponDetail.get("logo"), ((D6CommunicatorApplication) getApplication()).getImageLoader());
        }
    }
}
