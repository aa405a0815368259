/*
 * Detail screen for one gift code the user already holds. onCreate takes the app info as a
 * serializable extra and the coupon as a JSON string, and then setupViews builds the whole screen
 * from them. It shows the title, summary, usage count and description, and shows the claim button
 * as disabled with a received label. Tapping the code area opens a dialog with the code. The
 * description starts clipped to ten lines, with a toggle that appears only when the text runs
 * longer. The app icon comes from the installed package if there is one, or otherwise from the
 * shared image cache, which is also given a map from the icon URL to a local icon path.
 */
package com.netease.mkey.gamecenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image2.ViewUtils;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure.CdkCouponList;
import com.netease.mkey.core.ToastEvent;
import com.netease.mkey.gamecenter.cache.ImageLoader;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.GiftCdkDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftCdkActivity extends BaseActivity {

    /**
     * Sets bitmaps and resource images straight onto the view and ignores hide requests.
     */
    private class GiftCdkCallback extends ImageLoader.ImageLoadCallback {

        public GiftCdkCallback(ImageLoader loader) {
            loader.super();
        }

        @Override
        public void hideImage(ImageView imageView, Object cookie) {
        }

        @Override
        public void showBitmap(ImageView imageView, Bitmap resource, Object cookie) {
            imageView.setImageBitmap(resource);
        }

        @Override
        public void showResource(ImageView imageView, int resourceId, Object cookie) {
            imageView.setImageResource(resourceId);
        }
    }

    private DataStructure.AppInfo appInfo;
    private CdkCouponList.CdkCoupon gift;
    private ImageLoader imageLoader;
    private GiftCdkCallback loadCallback;
    private TextView getGiftButton;
    private TextView usedText;

    @SuppressWarnings("deprecation")
    private void setupViews() {
        final TextView titleText = (TextView) findViewById(R.id.gamecenter__gift_title);
        final TextView abstractText = (TextView) findViewById(R.id.gamecenter__gift_abstract);
        usedText = (TextView) findViewById(R.id.gamecenter__gift_used);
        getGiftButton = (TextView) findViewById(R.id.gamecenter__get_gift);
        final View cdkBlock = findViewById(R.id.gamecenter__view_cdk);
        final TextView descriptionText = (TextView) findViewById(R.id.gamecenter__gift_description);
        final TextView moreButton = (TextView) findViewById(R.id.gamecenter__gift_description_more);

        // Title, summary and description are HTML fragments rendered through Html.fromHtml.
        titleText.setText(Html.fromHtml(gift.title));
        abstractText.setText(Html.fromHtml(gift.summary));
        // Usage is shown as used/total; for example, 37 used out of 100 gives "37/100".
        usedText.setText(String.format("%d/%d", gift.used, gift.total));
        descriptionText.setText(Html.fromHtml(gift.description));
        // Nothing on this screen enables the button again, so it stays disabled with the received
        // label.
        getGiftButton.setEnabled(false);
        getGiftButton.setText(getResources().getString(R.string.gamecenter__gift_received));
        cdkBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog around the coupon's code.
                new GiftCdkDialog(GiftCdkActivity.this, gift.code).show();
            }
        });

        descriptionText.setMaxLines(10);
        moreButton.setOnClickListener(new ViewUtils.DebouncedViewListener(200L) {
            // Starts true to match the 10-line limit set just above, and each debounced click
            // flips it.
            private boolean collapsed = true;

            private void collapse() {
                descriptionText.setMaxLines(10);
                moreButton.setText(R.string.gamecenter__app_detail_expand);
                // Resets the scroll to the top so the text is not left offset after the line limit
                // changes.
                descriptionText.scrollTo(0, 0);
                collapsed = true;
            }

            private void expand() {
                // A limit of 1000 lines lets the whole description show when expanded.
                descriptionText.setMaxLines(1000);
                moreButton.setText(R.string.gamecenter__app_detail_collapse);
                descriptionText.scrollTo(0, 0);
                collapsed = false;
            }

            @Override
            protected void onDebouncedClick(View v) {
                if (collapsed) {
                    expand();
                } else {
                    collapse();
                }
            }

        });
        // Line count is only known after layout, so check a bit later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // More than 10 lines means the clamp hides text, so the toggle is revealed;
                // otherwise it keeps its layout visibility.
                if (descriptionText.getLineCount() > 10) {
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }, 300L);

        HashMap<String, String> downloadedDrawables = new HashMap<String, String>();
        // A mapping from the remote icon URL to the cached icon file path is added only when a
        // non-empty local icon name exists.
        if (appInfo.localIcon != null && !appInfo.localIcon.equals("")) {
            downloadedDrawables.put(appInfo.iconUrl, GameCenterCache.getAppIconPath(appInfo.localIcon));
        }
        imageLoader = new ImageLoader(
                this,
                CacheConfig.Caches.remoteContent.name,
                CacheConfig.Caches.remoteContent.version,
                CacheConfig.Caches.remoteContent.sizeLimit,
                GameCenterCache.memoryCache);
        ((ImageLoader)imageLoader).setRemoteUrls(downloadedDrawables);
        loadCallback = new GiftCdkCallback(imageLoader);
        ImageView iconView = (ImageView) findViewById(R.id.gamecenter__app_icon);
        iconView.setTag("app_icon");
        final PackageManager pm = getPackageManager();
        // An installed app shows its real launcher icon. NameNotFoundException means the app is
        // not installed, and the icon then falls back to the remote one at detail-icon size.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
            ApplicationInfo info = packageInfo.applicationInfo;
            Drawable drawable = info.loadIcon(pm);
            iconView.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            imageLoader.loadImageWithCache(iconView,
                    appInfo.iconUrl,
                    getResources().getDimensionPixelSize(R.dimen.gamecenter__detail_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.gamecenter__detail_icon_height),
                    loadCallback, true, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The AppInfo arrives as a serializable extra and the coupon as JSON, which is parsed back
        // into a CdkCoupon.
        appInfo = (DataStructure.AppInfo) bundle.getSerializable("app_info");
        gift = CommonUtils.fromJsonString(bundle.getString("gift_info"), CdkCouponList.CdkCoupon.class);
        setContentView(R.layout.gamecenter__gift_details_cdk);
        setTitle("礼包详情");
        setupViews();
    }

    /**
     * Event bus subscriber; ThreadMode.MAIN delivers the event on the UI thread, so showMessage
     * can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToastEvent event) {
        showMessage(event.message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
