/*
 * Fills one row of the gift history list for a coupon, using the activity's shared maps, loader
 * and callback. The row shows the game name, icon and summary, and shows either the download or
 * the launch control depending on install state. A DownloadClickListener goes on that control and
 * a GiftItemClickListener on the whole row to open the gift details.
 */
package com.netease.mkey.gamecenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image2.ItemAdapter;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure.CdkCouponList;

class GiftItemBinder extends ItemAdapter.SimpleViewBinder<CdkCouponList.CdkCoupon> {
    final GiftHistoryActivity activity;

    GiftItemBinder(GiftHistoryActivity activity) {
        this.activity = activity;
    }

    private void loadIcon(ImageView iconView, String gameId) {
        // Games missing from appsById get no icon request, so the icon view stays as laid out.
        DataStructure.AppInfo app = activity.appsById.get(gameId);
        if (app == null) {
            return;
        }
        // The icon is loaded at list-icon size through the activity's shared cache and callback.
        activity.imageLoader.loadImageWithCache(iconView, app.iconUrl,
                activity.getResources().getDimensionPixelSize(R.dimen.gamecenter__icon_width),
                activity.getResources().getDimensionPixelSize(R.dimen.gamecenter__icon_height),
                activity.loadCallback, true, app.iconUrl);
    }

    @Override
    public void bindItem(View v, final CdkCouponList.CdkCoupon item) {
        ImageView iconView = (ImageView) v.findViewById(R.id.gamecenter__app_icon);
        TextView nameView = (TextView) v.findViewById(R.id.gamecenter__app_name);
        TextView descView = (TextView) v.findViewById(R.id.gamecenter__gift_desc);
        View downloadView = v.findViewById(R.id.gamecenter__app_download);
        nameView.setText(activity.getAppName(item.gameName));
        loadIcon(iconView, item.gameName);
        descView.setText(item.summary);

        // Install state is looked up by the coupon's game name, the same key used for appsById.
        boolean isInstalled = activity.installedState.get(item.gameName);
        if (isInstalled) {
            downloadView.findViewById(R.id.download).setVisibility(View.GONE);
            downloadView.findViewById(R.id.launch).setVisibility(View.VISIBLE);
        } else {
            downloadView.findViewById(R.id.download).setVisibility(View.VISIBLE);
            downloadView.findViewById(R.id.launch).setVisibility(View.GONE);
        }

        DataStructure.AppInfo appInfo = activity.appsById.get(item.gameName);
        // Both listeners get this binder to reach the activity, along with the AppInfo taken at
        // bind time.
        downloadView.setOnClickListener(new DownloadClickListener(this, isInstalled, appInfo));
        v.setOnClickListener(new GiftItemClickListener(this, appInfo, item));
    }
}
