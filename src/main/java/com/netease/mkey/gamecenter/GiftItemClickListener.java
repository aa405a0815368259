/*
 * Opens the gift detail screen for a tapped row, passing the app info as a serializable extra and
 * the coupon as JSON under the keys GiftCdkActivity reads back.
 */
package com.netease.mkey.gamecenter;

import android.content.Intent;
import android.view.View;

import com.netease.mkey.core.DataStructure.CdkCouponList;
import com.netease.mkey.widget.CommonUtils;

class GiftItemClickListener implements View.OnClickListener {
    final GiftItemBinder binder;
    final DataStructure.AppInfo appInfo;
    final CdkCouponList.CdkCoupon coupon;

    GiftItemClickListener(GiftItemBinder binder, DataStructure.AppInfo appInfo, CdkCouponList.CdkCoupon coupon) {
        this.binder = binder;
        this.appInfo = appInfo;
        this.coupon = coupon;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(binder.activity,
                GiftCdkActivity.class);
        intent.putExtra("app_info", appInfo);
        // The coupon travels as a JSON string, and GiftCdkActivity parses it back with
        // CommonUtils.fromJsonString.
        intent.putExtra("gift_info", CommonUtils.toJsonString(coupon));
        binder.activity.startActivity(intent);
    }
}
