/*
 * Shows one tab page: a header with the current game product and account, and a grid of assistant
 * features for that account and product. setActive, onResume and a delayed call from onCreateView
 * all go through initViews, then reloadState. reloadState picks one of four header states. The
 * no-account state fetches credentials with AccountTask, and the product state fetches features
 * with FeaturesTask when none are held. Both tasks feed their results back through reloadState.
 * The fields productId, selectedAccount, features and progressDialog3 are shared by the tasks,
 * click handlers and activity results. Results from started activities are stored in
 * onActivityResult and handled only in onResume.
 */
package com.netease.mkey.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.ui.BindingManagementActivity;
import com.netease.mkey.activity.GameAssistantWebActivity;
import com.netease.mkey.activity.GameLockActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.PickProductActivity;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.ProductChangedEvent;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.loghub.LogHub;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.PageKey;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.ui.GameAssistantAlarmActivity;
import com.netease.mkey.ui.WallpaperListActivity;
import com.netease.mkey.util.ActivityHelper;
import com.netease.mkey.util.BindingChecker;
import com.netease.mkey.util.DensityUtil;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.InputFieldUtil;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.ImageLoader;
import com.netease.mkey.widget.MessageDialogFragment;
import com.netease.mkey.widget.TabPagerAdapter;
import com.netease.mkey.widget.TimedLruCache;

import app.image2.ItemAdapter;
import app.image2.LoadMoreHelper;
import app.image2.ViewUtils;

import android.util.LruCache;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements TabPagerAdapter.PageActiveListener, so the pager's setActive calls drive the first
 * load and later account checks.
 */
public class GameAssistantFragment extends BaseProgressFragment implements TabPagerAdapter.PageActiveListener {

    // 按账号和产品缓存的功能列表
    private static TimedLruCache<ArrayList<DataStructure.UserAccount>> featureCache = new TimedLruCache<>();

    /**
     * Current product id. updateState sets it to null when the loaded credential store has no
     * secret for it, and a null value selects the "pick a product" header states.
     */
    private String productId;
    /**
     * Account chosen from DeviceInfo.userInfo by the saved selection. Its key is used as the
     * regionId half of the feature cache key and in the server requests.
     */
    private DataStructure.EncodedEntry selectedAccount;

    /**
     * Only the most recently started AccountTask may apply its result; onPostExecute compares
     * against this field and drops results from older tasks.
     */
    private AccountTask accountTask;
    /**
     * Works the same way for features: starting a new FeaturesTask makes results of earlier ones
     * be ignored.
     */
    private FeaturesTask featuresTask;
    /**
     * Built anew in showFeatures and read by itemBinder. Its keys are feature tokens and its sizes
     * are in KiB.
     */
    private LruCache<String, Bitmap> iconCache;
    /**
     * Feature list shown in the grid. Null means it must be fetched; it is reset to null whenever
     * the account or product changes.
     */
    private ArrayList<DataStructure.UserAccount> features;

    /**
     * The one progress dialog in use. The cancel listener and dismissProgress set it to null, so a
     * task that finds it null knows the user cancelled and shows no error.
     */
    private MessageDialogFragment progressDialog3;
    /**
     * False until the first activation has run reloadState; initViews also resets it.
     */
    private boolean dataLoaded;
    /**
     * Used by the kick flow to log in again before sending the kick command.
     */
    private LoginHelper orderManager;
    /**
     * Result held from onActivityResult until onResume handles it, then cleared so it is handled
     * once.
     */
    private DataStructure.ActivityResult activityResult;
    private View rootView;
    /**
     * Makes initViews run once per inflated view. onCreateView sets it back to false for each new
     * view.
     */
    private boolean viewReady;

    @BindView(R.id.product_icon_container) protected View mProductIconContainer;
    @BindView(R.id.product_icon) protected ImageView mProductIcon;
    @BindView(R.id.product_name) protected TextView mProductNameView;
    @BindView(R.id.urs) protected TextView mUrsView;
    @BindView(R.id.manage_binding) protected View mManageBindingView;
    @BindView(R.id.features_block) protected View mFeaturesBlock;
    @BindView(R.id.refresh_features) protected View mFeaturesRefreshView;
    @BindView(R.id.features) protected GridView mFeaturesView;

    /**
     * Created in initViews. onResume uses it to post reloadState to the main thread instead of
     * running it inline.
     */
    private Handler handler;

    /**
     * Time of the last accepted grid click, used for the one-second debounce.
     */
    private long lastClickTime;

    public GameAssistantFragment() {
        // Runs AppHolder's prepare step each time the fragment is constructed, before any view
        // exists.
        AppHolder.getInstance().prepare();
    }

    /**
     * Fills one grid cell: name, the dot indicator and the icon. It reads productId and iconCache
     * at bind time, so a redraw reflects their current values.
     */
    private ItemAdapter.SimpleViewBinder<DataStructure.UserAccount> itemBinder = new ItemAdapter
            .SimpleViewBinder<DataStructure.UserAccount>() {
        @Override
        public void bindItem(View view, DataStructure.UserAccount value) {

            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            ImageView indicatorView = (ImageView) view.findViewById(R.id.new_indicator);
            TextView nameView = (TextView) view.findViewById(R.id.name);

            nameView.setText(value.userName);
            // The indicator shows while the database reports the feature as shown for this
            // product; a click clears it through hideFeatureBelowVersion.
            if (getDatabase().isFeatureShown(value.userId, productId)) {
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.INVISIBLE);
            }

            // This method only reads the cache. On a miss, ImageLoader loads the image from the
            // token straight into the view.
            Bitmap bmp = iconCache.get(value.token);
            if (bmp != null) {
                iconView.setImageBitmap(bmp);
            } else {
                int size = getResources().getDimensionPixelSize(R.dimen.grid_view_icon_size);
                ImageLoader.loadImage(getActivity(), iconView, value.token);
            }
        }
    };

    /**
     * Handles grid taps: clears the item's indicator, opens the matching screen and always logs
     * the click.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            long now = System.currentTimeMillis();
            // Drops taps within 1000 ms of the last accepted one. For example, after a tap
            // accepted at 5000, a tap at 5800 is ignored, but one at 6000 is accepted because 1000
            // is not below 1000.
            if (now - lastClickTime < 1000) {
                return;
            }
            lastClickTime = now;

            DataStructure.UserAccount value = features.get(position);
            // Hides the indicator up to the feature's stored version. refreshFeatureViews then
            // redraws the cells and the host's badge.
            if (getDatabase().isFeatureShown(value.userId, productId)) {
                int seq = getDatabase().getFeatureVersion(value.userId, productId);
                getDatabase().hideFeatureBelowVersion(value.userId, seq);
            }
            refreshFeatureViews();
            // Type 1 opens a web page. The bundle keys are "2" for the account, "1" for the
            // product's secret record and "3" for the feature. Request code 3 makes onResume
            // refresh the grid on return.
            if (value.loginType == 1) {
                Intent intent = new Intent(getActivity(), GameAssistantWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("2", selectedAccount);
                DataStructure.SecretRecord secret = DeviceInfo.userInfo.findSecret(productId);
                bundle.putSerializable("1", secret);
                bundle.putSerializable("3", value);
                intent.putExtras(bundle);
                ActivityHelper.startRevealActivityForResult(GameAssistantFragment.this, intent, view, 3);
            } else if (value.loginType == 2) {
                if (value.userId.equals("clock")) {
                    Intent intent = new Intent(getActivity(), GameAssistantAlarmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("2", selectedAccount);
                    bundle.putSerializable("1", DeviceInfo.userInfo.findSecret(productId));
                    bundle.putSerializable("3", value);
                    intent.putExtras(bundle);
                    ActivityHelper.startRevealActivityForResult(GameAssistantFragment.this, intent, view, 3);
                } else if (value.userId.equals("kick")) {
                    kickCharacter();
                } else if (value.userId.equals("gamelock")) {
                    openGameLock(value, view);
                } else if (value.userId.equals("wallpaper")) {
                    Intent intent =
                            new Intent(getActivity(), WallpaperListActivity.class);
                    intent.putExtra("product_id", productId);
                    ActivityHelper.startRevealActivity(GameAssistantFragment.this, intent, view);
                }
            }
            // page log
            PageLogger.logEventWithParamPair(PageEventType.CLK_4_ZONE,
                    "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this),
                    "location", value.userName);
        }
    };

    
    /**
     * Sets the field to null after dismissing, so the timeout checks in the tasks see that no
     * dialog is open.
     */
    private void dismissProgress() {
        if (progressDialog3 != null) {
            progressDialog3.dismissAllowingStateLoss();
            progressDialog3 = null;
        }
    }

    /**
     * Needs a selected account. Without one it shows a message and opens nothing.
     */
    private void openGameLock(DataStructure.UserAccount value, View view) {
        if (selectedAccount == null) {
            loadingDialog.showMessage("请先绑定账号!", "确定");
            return;
        }
        Intent intent = new Intent(getActivity(), GameLockActivity.class);
        intent.putExtra("0", selectedAccount);
        intent.putExtra("1", productId);
        intent.putExtra("2", value);
        ActivityHelper.startRevealActivityForResult(GameAssistantFragment.this, intent, view, 3);
    }

    /**
     * Reads the static cache; returns null on a miss or on an expired entry.
     */
    private static ArrayList<DataStructure.UserAccount> loadCachedFeatures(String regionId, String productId) {
        String key = buildCacheKey(regionId, productId);
        return featureCache.get(key);
    }

    
    /**
     * Joins both ids with one space, so "abc" and "p1" give "abc p1". A null regionId becomes the
     * text "null" through string concatenation.
     */
    private static final String buildCacheKey(String regionId, String productId) {
        return regionId + " " + productId;
    }

    
    /**
     * Binds the views once per inflated view and prepares the helpers. It then shows the
     * no-account state without starting a fetch, until reloadState picks the real state.
     */
    private void initViews() {
        if (isUnavailable()) {
            return;
        }
        if (viewReady) {
            return;
        }
        // ButterKnife fills the @BindView fields from rootView. Everything that touches those
        // fields needs this to have run first.
        ButterKnife.bind(this, rootView);
        DensityUtil.addPressScaleEffect(mProductIconContainer);
        String savedId = productId;
        productId = getDatabase().getCurrentProduct();
        // If the database's current product differs from the one this fragment held and an account
        // is known, the features for the new product are fetched at once.
        if (productId != null && savedId != null && !productId.equals(savedId)) {
            if (selectedAccount != null) {
                startFeaturesTask(selectedAccount.key, productId);
            }
        }
        handler = new Handler();
        orderManager = new LoginHelper(getActivity());
        // Passes true, so no AccountTask starts here; the header only shows the tap-to-refresh
        // text.
        showNoAccount(true);
        dataLoaded = false;
        viewReady = true;
    }

    /**
     * Confirms, then sends a role-offline command for the current product. It needs both a
     * selected account and a secret seed.
     */
    private void kickCharacter() {
        if (selectedAccount == null || getDatabase().getSecretSeed() == null) {
            loadingDialog.showMessage("您的将军令已失效，不能使用角色下线的功能", "返回");
            return;
        }
        String roleInfo = DeviceInfo.userInfo.findSecret(productId).account;
        // Uses the format without 《》 when the name already starts with 《. For example, "《X》" stays
        // "《X》", and "X" becomes "《X》" in the prompt.
        String roleFmt = roleInfo.startsWith("《")
                ? "是否要将通行证 %s 下的%s角色下线？"
                : "是否要将通行证 %s 下的《%s》角色下线？";
        String prompt = String.format(roleFmt, selectedAccount.value, roleInfo);
        loadingDialog.showMessageWithButtons(prompt, "确定",
                new ViewUtils.DebouncedDialogListener() {
                    @Override
                    protected void onDebouncedClick(DialogInterface dialog, int which) {
                        // Accounts of category 1 send the kick at once without role or server.
                        // Others log in through orderManager first, and KickCallback then passes
                        // the login's ursId and extra as role and server.
                        if (selectedAccount.category == 1) {
                            new KickTask(productId).execute();
                        } else {
                            orderManager.login(selectedAccount.key, selectedAccount.value,
                                    new KickCallback(productId));
                        }
                    }
                }, "取消", null, true);
    }


    /**
     * Passing false means missing data is fetched automatically rather than only offered as a
     * refresh link.
     */
    private void reloadState() {
        updateState(false);
    }

    /**
     * Chooses the header state. No credentials, or a pending refresh, gives the no-account state.
     * A product missing from the secrets is cleared first. Then no product with no account gives
     * the pick hint, no product with an account shows the account only, and a product shows full
     * product info. showLoading true only shows refresh links and starts no fetch.
     */
    private void updateState(boolean showLoading) {
        DataStructure.CredentialStore info = DeviceInfo.userInfo;
        if (info == null || getDatabase().needsAccountRefresh()) {
            showNoAccount(showLoading);
            return;
        }
        // findEntryOrFirst is used, so a saved selection that is missing falls back to the first
        // entry.
        selectedAccount = info.findEntryOrFirst(getDatabase().getSelectedAccount());
        if (info.findSecret(productId) == null) {
            productId = null;
        }
        if (productId == null) {
            if (selectedAccount == null) {
                showPickProductHint();
            } else {
                showUrsOnly();
            }
        } else {
            showProductInfo(showLoading);
        }
    }

    /**
     * Attaches the list to the grid through LoadMoreHelper using itemBinder. The helper object is
     * not kept.
     */
    private void showFeatures(ArrayList<DataStructure.UserAccount> features) {
        new LoadMoreHelper<DataStructure.UserAccount>(getActivity(), mFeaturesView, features, R.layout.game_assistant_item, itemBinder);
        mFeaturesView.setOnItemClickListener(itemClickListener);

        // maxMemory divided by 1024 gives KiB, and dividing by 16 gives a sixteenth of the heap.
        // For example, a 256 MiB heap is 262144 KiB, which gives a budget of 16384 KiB. sizeOf
        // also returns KiB, so the units match. A new cache replaces the old one on each call.
        int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024) / 16;
        iconCache = new LruCache<String, Bitmap>(memClass) {
            @Override
            @SuppressLint("NewApi")
            protected int sizeOf(String key, Bitmap value) {
                if (Build.VERSION.SDK_INT >= 19) {
                    // API 19 之后
                    return value.getAllocationByteCount() / 1024;
                } else if (Build.VERSION.SDK_INT >= 12) {
                    // API 12 之后
                    return value.getByteCount() / 1024;
                } else {
                    // API 12 之前，按每像素 4 字节估算
                    return value.getWidth() * value.getHeight() * 4 / 1024;
                }
            }
        };
    }

    /**
     * Both header areas start AccountTask when tapped. With showLoading false the fetch also
     * starts immediately.
     */
    private void showNoAccount(boolean showLoading) {
        mProductIcon.setImageResource(R.drawable.icon_gray);

        mProductNameView.setVisibility(View.INVISIBLE);
        mUrsView.setText("无账号信息，点击刷新");
        mFeaturesBlock.setVisibility(View.GONE);
        
        mProductIconContainer.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                startAccountTask();
            }
        });

        mManageBindingView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                startAccountTask();
            }
        });

        // Callers that pass true, such as initViews and the cancel listener, leave the fetch to a
        // tap so a cancel does not restart it.
        if (!showLoading) {
            startAccountTask();
        }
    }

    /**
     * Opens the product picker right away. pickProduct shows a message instead when no secrets are
     * loaded.
     */
    private void showPickProductHint() {
        mProductIcon.setImageResource(R.drawable.icon_gray);
        mProductNameView.setText("点击左边的图标可更改游戏");
        mUrsView.setText("点击进入账号管理");
        mProductNameView.setVisibility(View.VISIBLE);
        mUrsView.setVisibility(View.VISIBLE);
        mFeaturesBlock.setVisibility(View.GONE);
        
        mProductIconContainer.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                pickProduct();
                PageLogger.logEventWithParam(PageEventType.CLK_4_GAME, "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this));
            }
        });

        mManageBindingView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                openBindingManagement();
                PageLogger.logEventWithParam(PageEventType.CLK_4_ACCOUNT, "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this));
            }
        });

        pickProduct(); // Show the user the picker
    }

    /**
     * Same as the pick hint, but the account line shows the selected account's value, so
     * selectedAccount must be non-null here.
     */
    private void showUrsOnly() {
        mProductIcon.setImageResource(R.drawable.icon_gray);
        mProductNameView.setText("点击左边的图标可更改游戏");
        mUrsView.setText(selectedAccount.value);
        mProductNameView.setVisibility(View.VISIBLE);
        mUrsView.setVisibility(View.VISIBLE);
        mFeaturesBlock.setVisibility(View.GONE);
     
        mProductIconContainer.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                pickProduct();
                PageLogger.logEventWithParam(PageEventType.CLK_4_GAME, "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this));
            }
        });

        mManageBindingView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                openBindingManagement();
                PageLogger.logEventWithParam(PageEventType.CLK_4_ACCOUNT, "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this));
            }
        });

        pickProduct(); // Show the user the picker
    }

    /**
     * Requires findSecret(productId) to be non-null, which updateState ensures before calling
     * this. The icon is loaded from the record's salt field.
     */
    private void showProductInfo(boolean showLoading) {
        DataStructure.SecretRecord space = DeviceInfo.userInfo.findSecret(productId);

        if (selectedAccount != null) {
            mUrsView.setText(selectedAccount.value);
        } else {
            mUrsView.setText("点击进入账号管理");
        }
        mProductNameView.setText(space.account);
        mProductNameView.setVisibility(View.VISIBLE);
        mUrsView.setVisibility(View.VISIBLE);

        int size = getResources().getDimensionPixelSize(R.dimen.grid_view_icon_size);
        ImageLoader.loadImage(getActivity(), mProductIcon, space.salt);

        mProductIconContainer.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                pickProduct();
                PageLogger.logEventWithParam(PageEventType.CLK_4_GAME, "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this));
            }
        });

        mManageBindingView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                openBindingManagement();
                PageLogger.logEventWithParam(PageEventType.CLK_4_ACCOUNT, "page_id", PageUtils.getFragmentPageName(GameAssistantFragment.this));
            }
        });

        mFeaturesBlock.setVisibility(View.VISIBLE);
        // With no features, the grid is hidden. showLoading true only reveals the refresh link;
        // false fetches immediately. The account key may be null when no account is selected.
        if (features == null) {
            mFeaturesView.setVisibility(View.GONE);
            mFeaturesRefreshView.setVisibility(View.GONE);
            mFeaturesRefreshView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    String key = null;
                    if (selectedAccount != null) {
                        key = selectedAccount.key;
                    }
                    startFeaturesTask(key, productId);
                }
            });
            String key = null;
            if (selectedAccount != null) {
                key = selectedAccount.key;
            }
            if (showLoading) {
                mFeaturesRefreshView.setVisibility(View.VISIBLE);
            } else {
                startFeaturesTask(key, productId);
            }
        } else {
            // Features are already held, for example after a task's reloadState, so the grid is
            // rebuilt directly.
            mFeaturesView.setVisibility(View.VISIBLE);
            mFeaturesRefreshView.setVisibility(View.GONE);
            showFeatures(features);
        }
    }

    /**
     * The ttl comes from the server response's intervalMs and is passed through unchanged.
     */
    private static void cacheFeatures(String regionId, String productId, ArrayList<DataStructure.UserAccount> features, long ttl) {
        String key = buildCacheKey(regionId, productId);
        featureCache.putWithTtl(key, features, ttl);
    }

    /**
     * Cancelling sets the field to null and redraws with updateState(true). The running task then
     * sees no dialog and shows no error, and no new fetch starts.
     */
    private void showProgressDialog(String text) {
        progressDialog3 = MessageDialogFragment.newInstance(R.layout.dialog_progress,
                R.id.text, text, R.style.DialogTheme, true);
        progressDialog3.show(getFragmentManager(), "progress_dialog");
        progressDialog3.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog3 = null;
                updateState(true);
            }
        });
    }

    /**
     * Views are null until initViews has bound them, so this returns quietly before binding.
     */
    private void shakeProductIcon() {
        if (mProductIcon == null) {
            return;
        }
        InputFieldUtil.scaleIn(mProductIcon, 0.8f, 0.2f, 4, 1200);
    }

    /**
     * Replacing the field before executing makes results from any earlier FeaturesTask be dropped.
     */
    private void startFeaturesTask(String key, String productId) {
        featuresTask = new FeaturesTask(key, productId);
        CommonUtils.executeAsync(featuresTask, new Void[0]);
    }

    /**
     * Loads the feature list for one account key and product. It tries the static cache first,
     * then the server, and hands the result to the filtering step on the main thread.
     */
    private class FeaturesTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<ArrayList<DataStructure.UserAccount>>> {

        private String productId;
        private String regionId;
        private ServerApi client;

        public FeaturesTask(String ursKey, String productId) {
            super();
            this.productId = productId;
            this.regionId = ursKey;
        }

        @Override
        protected DataStructure.ResultBuilder<ArrayList<DataStructure.UserAccount>> doInBackground(Void... params) {
            ArrayList<DataStructure.UserAccount> features = loadCachedFeatures(regionId, productId);
            // A cache hit skips the network and produces the same success result a server reply
            // would.
            if (features != null) {
                DataStructure.ResultBuilder<ArrayList<DataStructure.UserAccount>> result = new DataStructure.ResultBuilder<>();
                result.setValue(features);
                return result;
            }
            // client is created in onPreExecute on the main thread, which always runs before
            // doInBackground.
            client.setServerTimeOffset(getDatabase().getServerTimeOffset());
            DataStructure.ResultBuilder<ServerApi.AlarmConfig> result = client.queryAlarmRules(getDatabase().getDeviceId(), regionId, productId);
            // On failure, only the server's message is kept as a default error; nothing is cached.
            if (!result.hasValue) {
                DataStructure.ResultBuilder<ArrayList<DataStructure.UserAccount>> r = new DataStructure.ResultBuilder<>();
                r.setDefaultError(result.message);
                return r;
            } else {
                cacheFeatures(regionId, productId, result.value.items, result.value.intervalMs);
                DataStructure.ResultBuilder<ArrayList<DataStructure.UserAccount>> r = new DataStructure.ResultBuilder<>();
                r.setValue(result.value.items);
                return r;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<ArrayList<DataStructure.UserAccount>> result) {
            super.onPostExecute(result);
            // Ignores results from a task that a newer startFeaturesTask has replaced.
            if (featuresTask != this) {
                return;
            }
            if (isUnavailable()) {
                return;
            }
            // A null dialog means the user cancelled, so the failure is shown only as the refresh
            // link, without a message.
            boolean timeout = progressDialog3 == null;
            if (!result.hasValue) {
                dismissProgress();
                mFeaturesRefreshView.setVisibility(View.VISIBLE);
                mFeaturesView.setVisibility(View.GONE);
                if (!timeout) {
                    loadingDialog.showMessage("暂时无法获取游戏助手信息，请稍后重试", "返回");
                }
            } else {
                // 过滤掉返回列表中所列的功能
                BindingChecker.getInstance().requestCloseFeatures(getActivity(), list -> {
                    dismissProgress();
                    if (list == null || list.isEmpty()) {
                        features = result.value;
                    } else {
                        ArrayList<DataStructure.UserAccount> tmpResult = new ArrayList<>();
                        for (DataStructure.UserAccount userAccount : result.value) {
                            if (userAccount == null) {
                                continue;
                            }
                            boolean hasValue = false;
                            for (String unsupportedId : list) {
                                if (TextUtils.equals(unsupportedId, userAccount.userId)) {
                                    hasValue = true;
                                    break;
                                }
                            }
                            if (!hasValue) {
                                tmpResult.add(userAccount);
                            }
                        }
                        features = tmpResult;
                    }
                    // features is now non-null, so showProductInfo shows the grid instead of
                    // fetching again.
                    reloadState();
                });
            }
        }

        @Override
        protected void onPreExecute() {
            // Builds the client and opens the dialog before the background step reads them.
            client = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
            showProgressDialog("正在获取助手信息……");
            super.onPreExecute();
        }
    }

    /**
     * Replacing the field makes results from any earlier AccountTask be dropped.
     */
    private void startAccountTask() {
        accountTask = new AccountTask();
        CommonUtils.executeAsync(accountTask, new Void[0]);
    }

    /**
     * Fetches the credential store for this device. On success it replaces DeviceInfo.userInfo and
     * reselects the account.
     */
    private class AccountTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {

        private ServerApi client;

        @Override
        protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... params) {
            client = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
            try {
                DataStructure.CredentialStore info = client.fetchNotificationConfig(getDatabase().getDeviceId());
                // The refresh flag is cleared only when the fetch did not throw.
                getDatabase().setNeedRefreshUserInfo(false);
                DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<DataStructure.CredentialStore>();
                result.setValue(info);
                return result;
            } catch (ServerApi.ApiException e) {
                DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<>();
                // Keeps the exception's own code so onPostExecute can pick the restart dialog.
                result.setError(e.getCode(), e.getMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> result) {
            super.onPostExecute(result);
            if (isUnavailable()) {
                return;
            }
            if (accountTask != this) {
                return;
            }
            // The flag must be read before dismissProgress sets the field to null.
            boolean timeout = progressDialog3 == null;
            dismissProgress();
            if (!result.hasValue) {
                if (!timeout) {
                    // The two listed codes show a restart dialog; any other failure shows the
                    // plain message.
                    if (result.code == 65537L || result.code == 65541L) {
                        RestartErrorHelper.showRestartDialog(getActivity(), result.message);
                    } else {
                        loadingDialog.showMessage(result.message, "返回");
                    }
                }
            } else {
                // Stores the result globally, reselects the account from it and saves its token
                // before redrawing.
                DeviceInfo.userInfo = result.value;
                selectedAccount = DeviceInfo.userInfo.findEntryOrFirst(getDatabase().getSelectedAccount());
                getDatabase().setUserToken(DeviceInfo.userInfo.token);
                reloadState();
            }
        }

        @Override
        protected void onPreExecute() {
            String text = "正在更新账号和游戏信息……";
            showProgressDialog(text);
            super.onPreExecute();
        }
    }

    /**
     * Opens the product picker with a preselected product. The choice falls back from the current
     * product, to the database's recharge product, to the first secret. The result returns with
     * request code 1.
     */
    private void pickProduct() {
        DataStructure.CredentialStore info = DeviceInfo.userInfo;
        // Without loaded secrets, only a message is shown and no picker opens.
        if (info == null || info.secrets == null || info.secrets.size() == 0) {
            updateProgressMessage("无法切换产品，请稍后再试！");
            return;
        }

        Intent intent = new Intent(getActivity(), PickProductActivity.class);
        intent.putExtra("1", DeviceInfo.userInfo.secrets);
        DataStructure.SecretRecord space = null;
        if (productId != null) {
            space = info.findSecret(productId);
        }
        if (space == null) {
            String defaultId = getDatabase().getRechargeProduct();
            if (defaultId != null) {
                space = info.findSecret(defaultId);
            }
        }
        if (space == null) {
            if (info.secrets.size() != 0) {
                space = info.secrets.get(0);
            }
        }
        if (space == null) {
            updateProgressMessage("暂时没有支持的游戏，请稍后再试！");
            return;
        }
        // Passes the list under "1" and the preselected record's secret under "2".
        intent.putExtra("2", space.secret);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens account management with the current account and credential store and the "repick"
     * action. The result returns with request code 2.
     */
    private void openBindingManagement() {
        Intent intent = new Intent(getActivity(), BindingManagementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("2", selectedAccount);
        bundle.putSerializable("1", DeviceInfo.userInfo);
        intent.putExtras(bundle);
        intent.setAction("repick");
        startActivityForResult(intent, 2);

    }


    /**
     * 角色下线功能
     */
    private class KickTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private String productId;
        private String serverId;
        private String roleId;

        private ServerApi client;

        public KickTask(String productId) {
            this(productId, null, null);
        }

        public KickTask(String productId, String roleId, String serverId) {
            super();
            this.productId = productId;
            this.roleId = roleId;
            this.serverId = serverId;
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            // Runs in the background and reads selectedAccount at that time, not when the task was
            // created.
            client = new ServerApi(getActivity());
            client.setServerTimeOffset(getDatabase().getServerTimeOffset());
            try {
                return client.submitOrderCheck(productId,
                                               getDatabase().getDeviceId(),
                                               selectedAccount.key,
                                               roleId,
                                               serverId);
            } catch (ServerApi.ApiException e) {
                DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                // Any ApiException is turned into the fixed code 65536 with its message.
                result.setError(65536L, e.getMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            super.onPostExecute(result);
            // Unlike the other tasks, this one has no latest-task check; it only checks that the
            // fragment is still usable.
            if (isUnavailable()) {
                return;
            }
            dismissProgress();
            if (result.hasValue) {
                updateProgressMessage(result.value);
            } else {
                // This code makes orderManager drop the account and log in again. On success,
                // KickCallback sends the kick again with the new role and server values.
                if (result.code == 65540L) {
                    orderManager.removeAccount(selectedAccount.key);
                    orderManager.login(selectedAccount.key, selectedAccount.value, new KickCallback(productId));
                } else {
                    //其他错误
                    loadingDialog.showMessage(result.message, "返回");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Uses the shared progressDialog3 field so dismissProgress closes it. No cancel
            // listener is set here.
            progressDialog3 = MessageDialogFragment.newInstance(R.layout.dialog_progress,
                    R.id.text, "正在发送角色下线指令，请稍候……", R.style.DialogTheme, false);
            progressDialog3.show(getActivity().getSupportFragmentManager(), "progress_dialog");
            super.onPreExecute();
        }
    }

    /**
     * Turns a successful login into a KickTask for the product captured at creation.
     */
    private class KickCallback implements LoginHelper.LoginCallback {
        private String productId;

        public KickCallback(String productId) {
            this.productId = productId;
        }

        @Override
        public void onLoginSuccess(String ursId, byte[] ursToken, String urlsToken, String extra, boolean newAccount) {
            new KickTask(productId, ursId, extra).execute();
        }

        /**
         * Empty, so cancelling the login ends the kick flow without any message.
         */
        @Override
        public void onLoginCancel() {

        }
    }

    /**
     * invalidateViews rebinds the visible cells so indicator changes show. The cast requires the
     * host activity to be an NtSecActivity.
     */
    private void refreshFeatureViews() {
        if (mFeaturesView != null) {
            mFeaturesView.invalidateViews();
        }
        ((NtSecActivity)getActivity()).refreshSafetyBadge();
    }

    
    /**
     * Only activation matters. The first activation reloads everything. Later ones reselect the
     * account and reload when its key changed or either side is null. Features are cleared unless
     * both old and new accounts are null; the same key does nothing.
     */
    @Override
    public void setActive(boolean active) {
        if (!active) {
            return;
        }
        initViews();
        shakeProductIcon();
        if (!dataLoaded) {
            reloadState();
            dataLoaded = true;
            return;
        }

        DataStructure.EncodedEntry oldKey = selectedAccount;
        if (DeviceInfo.userInfo == null) {
            reloadState();
        } else {
            selectedAccount = DeviceInfo.userInfo.findEntryOrFirst(getDatabase().getSelectedAccount());
            if (selectedAccount == null || oldKey == null || !selectedAccount.key.equals(oldKey.key)) {
                if (selectedAccount != null || oldKey != null) {
                    features = null;
                }
                reloadState();
            }
        }
    }

    
    /**
     * Identifies this page to the page tracker with the key "4".
     */
    @Override
    public PageItem createPageItem() {
        return new PageItem(new PageKey("4"));
    }


     
    /**
     * Runs on the main thread and passes every bus event to the base class first.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        super.onEvent(event);
        if (event instanceof ProductChangedEvent) {

        }
    }

    
    /**
     * Only the latest result is kept; a second result arriving before onResume replaces the first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 结果先保存，留到 onResume 中处理
        activityResult = new DataStructure.ActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * Resets viewReady so the new view gets bound. Binding is also posted one second later, and
     * initViews returns early if setActive or onResume already did it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_assistant, container, false);
        viewReady = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        }, 1000);
        return rootView;
    }

    
    /**
     * Binds the views, then handles any stored activity result once, clearing it first.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews();
        if (activityResult == null) {
            return;
        }
        int requestCode = activityResult.requestCode;
        int resultCode = activityResult.resultCode;
        Intent data = activityResult.data;
        activityResult = null;

        // Request 1 is the product picker. Cancelling shows a message that depends on whether a
        // product was already set.
        if (requestCode == 1) {
            shakeProductIcon();
            if (resultCode != Activity.RESULT_OK) {
                if (productId != null) {
                    updateProgressMessage("您未选定游戏");
                } else {
                    updateProgressMessage("您未选定游戏，请重新选取");
                }
                return;
            }
            String savedId = productId;
            String newProductId = data.getStringExtra("1");
            if (newProductId != null) {
                productId = newProductId;
                // Features are cleared only when the product actually changed. The new id is saved
                // and announced through ProductChangedEvent. reloadState is posted to run after
                // the current main-thread work.
                if (productId == null || savedId == null || !productId.equals(savedId)) {
                    features = null;
                }
                getDatabase().setCurrentProductId(productId);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadState();
                    }
                }, 0);
                refreshFeatureViews();
                EventBus.getDefault().post(new ProductChangedEvent(productId));
            }
        } else if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            DeviceInfo.userInfo = (DataStructure.CredentialStore) data.getSerializableExtra("1");
            DataStructure.EncodedEntry oldKey = selectedAccount;
            selectedAccount = (DataStructure.EncodedEntry) data.getSerializableExtra("2");
            if (selectedAccount != null) {
                getDatabase().saveSelectedAccount(selectedAccount.getEncoded());
                LogHub.INSTANCE.refreshUserInfo();
            }
            // Uses the same rule as setActive: features are cleared when the key changed or one
            // side is null, but not when both are null.
            if (selectedAccount == null || oldKey == null || !selectedAccount.key.equals(oldKey.key)) {
                if (selectedAccount != null || oldKey != null) {
                    features = null;
                }
            }
            FlagStore.put("recharge_urs_choosed", Boolean.TRUE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadState();
                }
            }, 0);
        } else if (requestCode == 3) {
            refreshFeatureViews();
            if (resultCode != 1) {
                return;
            }
            openBindingManagement();
        }
    }
}
