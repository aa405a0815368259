/*
 * List screen of the user's gift codes. onCreate binds the views, builds the shared-cache image
 * loader and its callback, and starts LoadGiftsTask. Before its network call, that task shows any
 * cached list. It then fetches the list from the server in the background and, on success,
 * replaces the shown list and saves the new one as the cache. Both paths run the same chain: drop
 * expired gifts, map each gift's game name to an AppInfo from the game center data, record whether
 * each app is installed, and hand the list to the row binder. GiftItemBinder and its listeners
 * read appsById, installedState, imageLoader and loadCallback, and they call openDownload and
 * launchApp.
 */
package com.netease.mkey.gamecenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.image2.ItemAdapter;
import app.image2.LoadMoreHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure.CdkCouponList;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.gamecenter.cache.ImageLoader;
import com.netease.mkey.widget.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class GiftHistoryActivity extends BaseActivity {
    /**
     * Shared by every row through GiftItemBinder; it sets bitmaps and resource images directly and
     * ignores hide requests.
     */
    class GiftHistoryCallback extends ImageLoader.ImageLoadCallback {

        public GiftHistoryCallback(ImageLoader loader) {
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

    private class LoadGiftsTask extends AsyncTask<Void, Void, ResultBuilder<CdkCouponList>> {

        @Override
        protected ResultBuilder<CdkCouponList> doInBackground(
                final Void... params) {
            // Runs off the UI thread and queries the selected account, using the stored server
            // time offset.
            final ServerApi serverApi = new ServerApi(
                    GiftHistoryActivity.this, ekeyDb.getServerTimeOffset());
            return serverApi.fetchConfig(ekeyDb.getSelectedAccount());
        }

        @Override
        protected void onPostExecute(
                final ResultBuilder<CdkCouponList> result) {
            super.onPostExecute(result);
            dismissProgress();
            // On failure the message is shown with a single button that closes the screen, whether
            // or not a cached list was already displayed.
            if (!result.hasValue) {
                dialogHelper.showMessageWithPositive(result.message, "返回",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface arg0, final int arg1) {
                                finish();
                            }
                        });
                return;
            }

            // Fresh data goes through the same filter, app lookup and install check as the cached
            // path, and the filtered list is what gets saved as the cache.
            giftData = filterExpired(result.value);
            loadAppInfos(giftData);
            checkInstalled();
            showGifts(giftData);
            GameCenterCache.saveMyGiftJson(GiftHistoryActivity.this, CommonUtils.toJsonString(giftData));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show cached gifts at once; only show progress when there is no cache.
            if (!loadCachedGifts()) {
                showProgress("正在读取礼包列表，请稍后...");
            }
        }

    }

    @BindView(R.id.list)
    ListView mListView;

    @BindView(R.id.empty_block)
    View mEmptyBlock;

    private CdkCouponList giftData;
    ImageLoader imageLoader;
    GiftHistoryCallback loadCallback;
    /**
     * Maps a coupon's game name to its AppInfo; only games found in the game center info get an
     * entry.
     */
    HashMap<String, DataStructure.AppInfo> appsById;
    /**
     * Keyed by AppInfo.id, while rows look it up by the coupon's game name, which is the id passed
     * to findAppById.
     */
    HashMap<String, Boolean> installedState;

    /**
     * A single binder serves all rows and holds this activity to reach the shared maps and
     * actions.
     */
    ItemAdapter.SimpleViewBinder<CdkCouponList.CdkCoupon> itemBinder = new GiftItemBinder(this);

    private void loadAppInfos(CdkCouponList gifts) {
        // Rebuilt on each call, so apps from an earlier list do not remain.
        appsById = new HashMap<>();
        DataStructure.GameCenterInfo gci = GameCenterCache.getGameCenterInfo(this);
        for (CdkCouponList.CdkCoupon g : gifts.cdkCoupons) {
            DataStructure.AppInfo a = gci.findAppById(g.gameName);
            if (a != null) {
                appsById.put(g.gameName, a);
            }
        }
    }

    private void checkInstalled() {
        // Nothing to check until loadAppInfos has run.
        if (appsById == null) {
            return;
        }
        installedState = new HashMap<String, Boolean>();
        PackageManager pm = getPackageManager();
        Collection<DataStructure.AppInfo> as = appsById.values();
        for (DataStructure.AppInfo a : as) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and that case is recorded as false.
                pm.getPackageInfo(a.packageName, 0);
                installedState.put(a.id, true);
            } catch (PackageManager.NameNotFoundException e) {
                installedState.put(a.id, false);
            }
        }
    }

    final void openDownload(DataStructure.AppInfo appInfo) {
        Intent t = new Intent(Intent.ACTION_VIEW);
        // Device info is added to the download URL before it is opened with an ACTION_VIEW intent.
        String url = GameCenterApi.addDeviceInfo(appInfo.downloadUrl,
                GiftHistoryActivity.this);
        t.setData(Uri.parse(url));
        startActivity(t);
    }

    // Keeps only gifts whose expire time (in seconds) is still in the future.
    private CdkCouponList filterExpired(CdkCouponList gifts) {
        CdkCouponList result = new CdkCouponList();
        result.cdkCoupons = new ArrayList<>();
        // Milliseconds are divided down to seconds to match expireTime, and a gift expiring at
        // exactly the current second is dropped.
        long now = System.currentTimeMillis() / 1000;
        for (CdkCouponList.CdkCoupon g : gifts.cdkCoupons) {
            if (g.expireTime > now) {
                result.cdkCoupons.add(g);
            }
        }
        return result;
    }

    final String getAppName(String id) {
        // An unknown id gives an empty name instead of null.
        DataStructure.AppInfo a = appsById.get(id);
        if (a != null) {
            return a.name;
        }
        return "";
    }

    final void launchApp(DataStructure.AppInfo appInfo) {
        Intent mIntent = getPackageManager().getLaunchIntentForPackage(
                appInfo.packageName);
        // Starts only when the package has a launch intent that resolves; otherwise the tap does
        // nothing.
        if (mIntent != null && mIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mIntent);
        }
    }

    /**
     * Returns true whenever a cached JSON exists and parses, which makes the caller skip the progress dialog.
     */
    private boolean loadCachedGifts() {
        String json = GameCenterCache.getMyGiftJson(this);
        if (json == null) {
            return false;
        }
        // getCompat is applied to the parsed cache, and a null from either step counts as no
        // usable cache.
        giftData = CommonUtils.fromJsonString(json, CdkCouponList.class);
        if (giftData != null) {
            giftData = giftData.getCompat();
        }
        if (giftData == null) {
            return false;
        }
        giftData = filterExpired(giftData);
        loadAppInfos(giftData);
        checkInstalled();
        showGifts(giftData);
        return true;
    }

    private void showGifts(CdkCouponList gifts) {
        if (gifts == null) {
            return;
        }
        // An empty list shows the empty block, and the list becomes INVISIBLE, so it keeps its
        // layout space.
        if (gifts.cdkCoupons.size() == 0) {
            mEmptyBlock.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        } else {
            mEmptyBlock.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
        this.giftData = gifts;
        // Wires the list view to these coupons with the row layout and the shared binder; the
        // helper instance is not kept here.
        new LoadMoreHelper<>(this, mListView, gifts.cdkCoupons, R.layout.gamecenter__gift_history_item, itemBinder);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamecenter__gift_history);
        ButterKnife.bind(this);
        setTitle("我的礼包");

        imageLoader = new ImageLoader(
                this,
                CacheConfig.Caches.remoteContent.name,
                CacheConfig.Caches.remoteContent.version,
                CacheConfig.Caches.remoteContent.sizeLimit,
                GameCenterCache.memoryCache);
        loadCallback = new GiftHistoryCallback(imageLoader);
        // Started only after the loader and callback exist, because rows bound from the cached
        // list in onPreExecute already use them.
        new LoadGiftsTask().execute();
    }

}
