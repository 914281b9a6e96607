/*
 * Feeds a list view from one of two lists, chosen by the type string given at construction:
 * RETAILER rows show a retailer's name and logo, and any other type shows coupon rows. getCount,
 * getItem and getView all branch on that same type, so the matching display list must be set
 * through its setter before the view asks for rows. Coupon rows turn taps into events carrying the
 * tapped campaign, posted on the event bus from D6Util, instead of acting on the coupon here. Row
 * views are recycled through view holders kept in each view's tag.
 */
package com.d6.lib.coupons.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.coupons.model.CouponCampaign;
import com.d6.lib.coupons.model.Retailer;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.event.CouponAddClickedEvent;
import com.d6.lib.event.CouponClickedEvent;
import com.d6.lib.event.CouponRemoveClickedEvent;
import com.d6.lib.services.DataCache;
import com.d6.lib.utils.D6Util;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.utils.TypeFaces;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RetailerCouponAdapter extends BaseAdapter {

    /**
     * These type strings are compared with equals, so the type passed to the constructor must be
     * non-null and match one exactly; an unknown value falls into the coupon branches.
     */
    public static String TYPE_COUPON = "COUPON";
    public static String TYPE_RETALER = "RETAILER";
    public static String TYPE_COUPON_BASKET = "COUPON_BASKET";
    private D6CommunicatorApplication application;
    private DataCache dataCache;
    private DaoSession daoSession;
    private Context context;
    private String addOn = "";
    private String type;
    private ImageLoader imageLoader;
    private SharedPreferencesManager sharedPreferencesManager;
    private List<Retailer> retailerDisplayList = new ArrayList<Retailer>();
    private List<CouponCampaign> couponDisplayList = new ArrayList<CouponCampaign>();


    /**
     * Pulls the data cache, DAO session, context, image loader and preferences from the
     * application once, at construction.
     */
    public RetailerCouponAdapter(D6CommunicatorApplication application, String TYPE) {
        this.dataCache = DataCache.getInstance(application);
        this.type = TYPE;
        this.daoSession = application.getDaoSession();
        this.context = application.getApplicationContext();
        this.application = application;
        this.imageLoader = application.getImageLoader();
        this.sharedPreferencesManager = SharedPreferencesManager.getInstance(context);


    }

    @Override
    public int getCount() {
        if (type.equals(TYPE_RETALER)) {
            return retailerDisplayList.size();
        } else {
            return couponDisplayList.size();
        }

    }

    @Override
    public Object getItem(int position) {
        if (type.equals(TYPE_RETALER)) {
            return retailerDisplayList.get(position);
        } else {
            return couponDisplayList.get(position);
        }
    }

    /**
     * Rows have no ids: every position reports -1 and hasStableIds is false, so the list view
     * cannot track rows by id across data changes.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (type.equals(TYPE_RETALER)) {
            return getRetailerView(position, convertView, parent);
        } else {
            return getCouponView(position, convertView, parent);
        }
    }

    /**
     * A new row inflates list_item_retailer and caches its child views in a holder set as the
     * view's tag; a recycled row already carries that holder, so the tag read below works in both
     * cases, and the text style is reapplied on every bind.
     */
    public View getRetailerView(int position, View convertView, ViewGroup parent) {

        RetailerViewHolder holder = null;
        if (convertView == null) {
            holder = new RetailerViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_retailer, parent, false);
            holder.retailerName = (TextView) convertView.findViewById(R.id.retailer_name);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.retailer_logo);
            convertView.setTag(holder);
        }

        holder = (RetailerViewHolder) convertView.getTag();
        holder.retailerName.setText(retailerDisplayList.get(position).getName());
        holder.image.setImageUrl(retailerDisplayList.get(position).getLogoUrl(), application.getImageLoader());
        holder.retailerName.setTextSize(14);
        holder.retailerName.setMaxLines(1);
        holder.retailerName.setEllipsize(TextUtils.TruncateAt.END);
        holder.retailerName.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        return convertView;
    }

    /**
     * Uses the same holder scheme as getRetailerView with list_item_coupon; every text and
     * listener is reset on each bind because a recycled view may still show another coupon.
     */
    public View getCouponView(int position, View convertView, ViewGroup parent) {

        CouponViewHolder holder = null;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.coupon_name);
            holder.tandcs = (TextView) convertView.findViewById(R.id.coupon_tandc);
            holder.couponLogo = (NetworkImageView) convertView.findViewById(R.id.coupon_logo);
            holder.couponSaveBtn = (Button) convertView.findViewById(R.id.coupon_save_btn);
            holder.couponAddLink = (TextView) convertView.findViewById(R.id.coupon_add_link);
            holder.couponContainer = (LinearLayout) convertView.findViewById(R.id.coupon_container);

            convertView.setTag(holder);
        }

        holder = (CouponViewHolder) convertView.getTag();
        // Captured as final so the listeners below post the coupon of this bind, not the one the
        // recycled view showed before.
        final CouponCampaign coupon = couponDisplayList.get(position);
        holder.title.setText(couponDisplayList.get(position).getName());
        holder.couponLogo.setImageUrl(couponDisplayList.get(position).getImageUrl(), application.getImageLoader());
        holder.title.setTextSize(14);
        holder.title.setMaxLines(1);
        holder.title.setEllipsize(TextUtils.TruncateAt.END);
        holder.title.setTypeface(TypeFaces.get(context, "Roboto/ROBOTO-REGULAR.TTF"), Typeface.BOLD);

        holder.tandcs.setText(couponDisplayList.get(position).getTermsAndConditions());
        holder.tandcs.setMaxLines(2);

        // Only COUPON and COUPON_BASKET set the link label; any other coupon type keeps whatever
        // text the layout or an earlier bind left.
        if(type.equals(TYPE_COUPON)){
            holder.couponAddLink.setText(context.getResources().getString(R.string.add_coupon));
        }else if(type.equals(TYPE_COUPON_BASKET)){
            holder.couponAddLink.setText(context.getResources().getString(R.string.remove_coupon));
        }

        // The amount is in minor units and is shown with two decimals. For example, 1999 gives
        // "19.99", and 50 gives "0.50".
        String saveText = context.getResources().getString(R.string.save) + " " + new DecimalFormat("#0.00").format(couponDisplayList.get(position).getMaxRedemptionRuleAmount().intValue() / 100d);
        holder.couponSaveBtn.setText(saveText);

        // Taps on the container and on the logo post the same CouponClickedEvent for this coupon,
        // so both areas are handled alike.
        holder.couponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D6Util.getInstance().getEventBus().post(new CouponClickedEvent(coupon));
            }
        });

        holder.couponLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D6Util.getInstance().getEventBus().post(new CouponClickedEvent(coupon));
            }
        });

        // The link posts an add event in the coupon list and a remove event in the basket; the
        // type is read at tap time, and any other type posts nothing.
        holder.couponAddLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals(TYPE_COUPON)){
                    D6Util.getInstance().getEventBus().post(new CouponAddClickedEvent(coupon));
                }else if(type.equals(TYPE_COUPON_BASKET)){
                    D6Util.getInstance().getEventBus().post(new CouponRemoveClickedEvent(coupon));
                }
            }
        });


        return convertView;
    }


    public List<Retailer> getRetailerDisplayList() {
        return retailerDisplayList;
    }

    /**
     * Unlike setCouponDisplayList, this stores the list without calling notifyDataSetChanged, so a
     * list already on screen shows it on its next notification or redraw.
     */
    public void setRetailerDisplayList(List<Retailer> retailerDisplayList) {
        this.retailerDisplayList = retailerDisplayList;
    }


    /**
     * Keeps the caller's list reference and notifies observers, so the list view asks again for
     * the count and the rows.
     */
    public void setCouponDisplayList(List<CouponCampaign> couponDisplayList) {
        this.couponDisplayList = couponDisplayList;
        notifyDataSetChanged();
    }

    /**
     * Cache each row's child views, found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    static class RetailerViewHolder {
        LinearLayout background;
        NetworkImageView image;
        TextView retailerName;
    }

    static class CouponViewHolder {
        LinearLayout background;
        NetworkImageView couponLogo;
        TextView couponAddLink;
        TextView title;
        TextView tandcs;
        Button couponSaveBtn;
        LinearLayout couponContainer;
    }
}
