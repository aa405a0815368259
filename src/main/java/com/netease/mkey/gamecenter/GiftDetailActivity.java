/*
 * Shows one gift belonging to one app. onCreate reads the serialized AppInfo and GiftItem from the
 * intent extras, sets the layout and calls populateViews. populateViews fills the text fields,
 * sets the claim button state and wires the description expand toggle, the download button and the
 * app icon. The icon comes from the installed package when there is one, else from an ImageLoader
 * backed by the shared memory cache. claimGift records the gift as received, then applyGift
 * refreshes the button and counter and saves the item. The hooks onGiftClaimed and
 * onBeforeDownload are empty in this class.
 */
package com.netease.mkey.gamecenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.gamecenter.cache.ImageLoader;

import app.image2.AlertDialogHelper;
import app.image2.ViewUtils.DebouncedViewListener;

import java.util.HashMap;

public class GiftDetailActivity extends androidx.appcompat.app.AppCompatActivity {

    private ImageLoader imageLoader;
    private IconDisplayCallback imageCallback;
    private DataStructure.AppInfo appInfo;
    private DataStructure.GameCenterGiftInfo.GiftItem giftItem;
    /**
     * usedText and receiveButton are assigned in populateViews. applyGift writes to them, so it
     * must not run before that.
     */
    private TextView usedText;
    private TextView receiveButton;
    private AlertDialogHelper networkDialog;

    private void populateViews() {
        TextView titleView = findViewById(R.id.gamecenter__gift_title);
        TextView abstractView = findViewById(R.id.gamecenter__gift_abstract);
        usedText = findViewById(R.id.gamecenter__gift_used);
        receiveButton = findViewById(R.id.gamecenter__get_gift);
        final TextView descriptionView = findViewById(R.id.gamecenter__gift_description);
        final TextView moreButton = findViewById(R.id.gamecenter__gift_description_more);

        titleView.setText(Html.fromHtml(giftItem.title));
        abstractView.setText(Html.fromHtml(giftItem.abstractDescription));
        // Used 3 of total 10 shows "3/10".
        usedText.setText(String.format("%d/%d", giftItem.used, giftItem.total));
        descriptionView.setText(Html.fromHtml(giftItem.description));

        // The received check comes first, so a claimed gift shows "received" even when none are
        // left. Neither branch re-enables the button.
        if (GameCenterCache.isGiftReceived(this, giftItem.id)) {
            receiveButton.setEnabled(false);
            receiveButton.setText(getResources().getString(R.string.gamecenter__gift_received));
        } else if (giftItem.used >= giftItem.total) {
            receiveButton.setEnabled(false);
            receiveButton.setText(getResources().getString(R.string.gamecenter__gift_no_left));
        }
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only calls the onGiftClaimed hook, which does nothing in this class. The button
                // stays clickable until applyGift disables it.
                onGiftClaimed(giftItem);
            }
        });

        // The description starts collapsed at 10 lines.
        descriptionView.setMaxLines(10);
        moreButton.setOnClickListener(new DebouncedViewListener(200) {
            // Here true means the text is collapsed and the next click expands it.
            private boolean expanded = true;

            private void expand() {
                descriptionView.setMaxLines(1000);
                moreButton.setText(R.string.gamecenter__app_detail_collapse);
                // Resets the scroll offset so the text starts at its top after the line limit
                // changes.
                descriptionView.scrollTo(0, 0);
                expanded = false;
            }

            private void collapse() {
                descriptionView.setMaxLines(10);
                moreButton.setText(R.string.gamecenter__app_detail_expand);
                descriptionView.scrollTo(0, 0);
                expanded = true;
            }

            @Override
            protected void onDebouncedClick(View v) {
                if (expanded)
                    expand();
                else
                    collapse();
            }
        });
        // The line count is only known after layout, so the check waits 300 ms. The more button is
        // shown only if the description exceeds 10 lines, and nothing here hides it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (descriptionView.getLineCount() > 10) {
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        updateDownloadButton();

        // The URL map gets one entry, icon URL to local icon path, only when localIcon is
        // non-empty; otherwise the loader receives an empty map.
        HashMap<String, String> remoteUrls = new HashMap<String, String>();
        String localPath = appInfo.localIcon;
        if (localPath != null && !localPath.equals("")) {
            String iconPath = GameCenterCache.getAppIconPath(appInfo.localIcon);
            remoteUrls.put(appInfo.iconUrl, iconPath);
        }

        this.imageLoader = new ImageLoader(this,
                CacheConfig.Caches.remoteContent.name,
                CacheConfig.Caches.remoteContent.version,
                CacheConfig.Caches.remoteContent.sizeLimit,
                GameCenterCache.memoryCache);
        this.imageLoader.setRemoteUrls(remoteUrls);
        this.imageCallback = new IconDisplayCallback(this.imageLoader);

        ImageView iconView = findViewById(R.id.gamecenter__app_icon);
        iconView.setTag("app_icon");

        // An installed package's own icon is preferred. NameNotFoundException falls back to
        // loading iconUrl at the detail icon size through the cache.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(appInfo.packageName, 0);
            iconView.setImageDrawable(pkgInfo.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            this.imageLoader.loadImageWithCache(iconView, appInfo.iconUrl,
                    getResources().getDimensionPixelSize(R.dimen.gamecenter__detail_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.gamecenter__detail_icon_height),
                    imageCallback, true, null);
        }
    }

    /**
     * The download button is hidden when the package is installed. The click listener is attached
     * only when the button is shown.
     */
    private void updateDownloadButton() {
        PackageManager pm = getPackageManager();
        Button downloadBtn = findViewById(R.id.gamecenter__download);
        try {
            pm.getPackageInfo(appInfo.packageName, 0);
            downloadBtn.setVisibility(View.GONE);
        } catch (PackageManager.NameNotFoundException e) {
            downloadBtn.setVisibility(View.VISIBLE);
            downloadBtn.setOnClickListener(downloadClickListener);
        }
    }

    // Downloads right away on Wi-Fi, otherwise asks the user first
    private View.OnClickListener downloadClickListener = new DebouncedViewListener() {

        @Override
        protected void onDebouncedClick(final View v) {
            // Both paths call onBeforeDownload first, then open the download URL with the udid,
            // imei and mac query added by addDeviceInfo.
            if (SystemUtils.isWifiConnected(getApplicationContext())) {
                onBeforeDownload(appInfo);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(GameCenterApi.addDeviceInfo(appInfo.downloadUrl, GiftDetailActivity.this)));
                startActivity(intent);
            } else {
                // On the confirm button the dialog repeats the same steps as the Wi-Fi branch;
                // cancel only dismisses it.
                networkDialog.showDialog(
                        getText(R.string.gamecenter__download_network_alert),
                        getText(R.string.gamecenter__download_network_alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onBeforeDownload(appInfo);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(GameCenterApi.addDeviceInfo(appInfo.downloadUrl, GiftDetailActivity.this)));
                                startActivity(intent);
                            }
                        },
                        getText(R.string.gamecenter__download_network_alert_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true, null);
            }
        }
    };

    /**
     * Empty hook run just before the download intent starts.
     */
    protected void onBeforeDownload(DataStructure.AppInfo app) {

    }

    protected void claimGift(DataStructure.GameCenterGiftInfo.GiftItem giftItem) {
        // Marking the gift as received first makes applyGift's isGiftReceived check disable the
        // button and show "received".
        GameCenterCache.markGiftReceived(this, giftItem.id);
        applyGift(giftItem);
    }

    protected void applyGift(DataStructure.GameCenterGiftInfo.GiftItem giftItem) {
        // A null item is ignored, leaving the current gift and views unchanged.
        if (giftItem == null) {
            return;
        }
        this.giftItem = giftItem;
        if (GameCenterCache.isGiftReceived(this, giftItem.id)) {
            receiveButton.setEnabled(false);
            receiveButton.setText(getResources().getString(R.string.gamecenter__gift_received));
        } else if (giftItem.used >= giftItem.total) {
            receiveButton.setEnabled(false);
            receiveButton.setText(getResources().getString(R.string.gamecenter__gift_no_left));
        }
        // Persists the item under the app's id so the cache holds the latest counts.
        GameCenterCache.saveGiftItem(this, appInfo.id, giftItem);
        usedText.setText(String.format("%d/%d", giftItem.used, giftItem.total));
    }

    /**
     * Empty hook called by the receive button.
     */
    protected void onGiftClaimed(DataStructure.GameCenterGiftInfo.GiftItem giftItem) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkDialog = new AlertDialogHelper(this, R.style.NtesPsGameCenter_DialogTheme);

        Bundle bundle = getIntent().getExtras();
        // Both extras are required: with no extras bundle, or no app_info, the following lines
        // throw.
        appInfo = (DataStructure.AppInfo) bundle.getSerializable("app_info");
        giftItem = (DataStructure.GameCenterGiftInfo.GiftItem) bundle.getSerializable("gift_info");

        // Concatenating "" turns a null name into the text "null" instead of passing null.
        setTitle(appInfo.name + "");

        // The layout must be set before populateViews looks up its views.
        setContentView(R.layout.gamecenter__gift_details);
        // Assumes the theme supplies an action bar; a null bar would throw here.
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);

        populateViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply closes this activity and returns true to mark it handled.
        finish();
        return true;
    }

    /**
     * The load callback ImageLoader uses to set the icon view from a resource id or a bitmap.
     * hideImage does nothing, so a failed load leaves the view as it is.
     */
    private class IconDisplayCallback extends ImageLoader.ImageLoadCallback {

        public IconDisplayCallback(ImageLoader imageLoader) {
            // ImageLoadCallback is an inner class of ImageLoader, so it needs this
            // enclosing-instance super call.
            imageLoader.super();
        }

        @Override
        public void hideImage(ImageView imageView, Object callbackArg) {

        }

        @Override
        public void showResource(ImageView imageView, int resourceId, Object callbackArg) {
            imageView.setImageResource(resourceId);
        }

        @Override
        public void showBitmap(ImageView imageView, Bitmap bitmap, Object callbackArg) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
