/*
 * Shows an account safety page whose rows (account switch, lock, password change, safety check,
 * balance, wallet, card protection) open other screens for the currently selected bound account.
 * The selection is resolved from the shared DeviceInfo.userInfo store and the database's saved
 * account. setActive, onResume and the background UrsListTask all end in refreshViews, which shows
 * or hides rows and, when a server-provided layout config is stored, rebuilds the row container
 * through applyLayoutConfig. initViews binds views once per created view hierarchy, whichever of
 * the delayed call, page activation or resume reaches it first. Activity results are parked in
 * onActivityResult and applied in onResume after the views are bound.
 */
package com.netease.mkey.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.mkey.R;
import com.netease.mkey.activity.BalanceEnquiryActivity;
import com.netease.mkey.ui.BindingManagementActivity;
import com.netease.mkey.activity.EcardProtectActivity;
import com.netease.mkey.ui.LockUrsActivity;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.ui.ChangePasswordActivity;
import com.netease.mkey.ui.SafetyExamineActivity;
import com.netease.mkey.pagelog.PageLogger;
import com.netease.mkey.pagelog.event.PageEventType;
import com.netease.mkey.loghub.LogHub;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.PageKey;
import com.netease.mkey.pagelog.tracker.PageUtils;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.util.AppStarter;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MessageDialogFragment;
import com.netease.mkey.widget.TabPagerAdapter;
import com.netease.mkey.widget.TimedLruCache;

import app.image2.ViewUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SafetyFragment extends BaseProgressFragment implements TabPagerAdapter.PageActiveListener {
        /**
         * Static caches are shared by every instance and are cleared in onDestroy. Both are built
         * with 20 and 5 * 60 * 1000 = 300000, which is five minutes if read as milliseconds.
         * SafetyScoreTask fills stringCache, keyed by account key.
         */
        public static final TimedLruCache<String> stringCache = new TimedLruCache<String>(20, 5 * 60 * 1000L);
        public static final TimedLruCache<Long> longCache = new TimedLruCache<Long>(20, 5 * 60 * 1000L);

        /**
         * Currently selected bound account. null means nothing is bound or resolved, and
         * refreshViews then hides every row except the account row. Click handlers read it
         * directly, relying on those rows being hidden while it is null.
         */
        private DataStructure.EncodedEntry selectedUrs;

        private View rootView;

        private MessageDialogFragment progressDialog;
        private LoginHelper loginHelper;

        @BindView(R.id.top_container) protected ViewGroup mContainerView;

        @BindView(R.id.switch_account_container) protected View mSwitchUrsView;
        /**
         * Looked up by hand in initViews because every row container reuses the same subtitle id,
         * so a single binding could not tell the rows apart.
         */
        protected TextView switchUrsSubtitle;

        @BindView(R.id.lock_urs_container) protected View mLockUrsView;

        @BindView(R.id.change_password_container) protected View mChangePasswordView;

        @BindView(R.id.safety_examine_container) protected View mSafetyExamineView;
        protected TextView safetySubtitle;

        @BindView(R.id.balance_enquiry_container) protected View mBalanceEnquiryView;
        protected TextView balanceSubtitle;

        @BindView(R.id.wallet_container) protected View mWalletView;

        @BindView(R.id.ecard_protect_container) protected View mEcardProtectView;

        /**
         * Guards initViews so listeners are set only once. onCreateView resets it so that a
         * freshly inflated hierarchy is bound again.
         */
        private boolean viewsInited;
        /**
         * Holds the latest activity result between onActivityResult and onResume. A second result
         * arriving before resume replaces the first.
         */
        private DataStructure.ActivityResult pendingResult;
        /**
         * Newest account list task. An older task that finishes later sees it is no longer this
         * reference and drops its result.
         */
        private UrsListTask accountTask;
        /**
         * Created only when the host is NtSecActivity. onResume binds it and onPause unbinds it.
         */
        private MessengerService.ServiceClient messenger;
        /**
         * Feature list read from the database. null means the built-in layout is used in
         * refreshViews.
         */
        private DataStructure.AccountFeatureList layoutConfig;

        // After a successful login the wallet is opened again
        private LoginHelper.LoginCallback loginListener = new LoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess(String urs, byte[] data, String token, String extra, boolean flag) {
                        // The login arguments are not used here. openEpayAccount re-reads the
                        // wallet credential and login value from the database, and shows the login
                        // dialog again if either is still missing.
                        openEpayAccount();
                }

                @Override
                public void onLoginCancel() {}
        };

        /**
         * Called by the tab pager. Deactivation is ignored, and all work happens when the page
         * becomes active.
         */
        @Override
        public void setActive(boolean isActive) {
                if (!isActive) {
                        return;
                }
                // Views must be bound before refreshViews touches them. After the first successful
                // call this returns at once.
                initViews();
                DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
                if (userInfo != null) {
                        DataStructure.EncodedEntry previouslySelected = selectedUrs;
                        // Re-resolves the selection against the saved account, because another
                        // page or screen may have changed the shared store or the saved choice.
                        selectedUrs = userInfo.findEntryOrFirst(getDatabase().getSelectedAccount());
                        // Redraws only when the key changed or either side is null. For example,
                        // previous key "a" and new key "a" skips refreshViews, while a previous
                        // null always redraws.
                        if (previouslySelected == null || selectedUrs == null
                                || !selectedUrs.key.equals(previouslySelected.key)) {
                                refreshViews();
                        }
                }
                // May start a server reload when no list is in memory or the database flag is set.
                tryRefreshUrs();
                // Runs on every activation, even without a selection change, so a balance stored
                // since the last visit is shown.
                updateBalanceText();
        }

        @Override
        public PageItem createPageItem() {
                return new PageItem(new PageKey("3"));
        }

        private void initViews() {
                if (isUnavailable()) {
                        // The activity was destroyed before completion
                        return;
                }
                if (viewsInited) {
                        // Do not init views multiple times
                        return;
                }
                viewsInited = true;
                // Starting from null makes the refreshViews call at the end of this method draw
                // the empty state. It also makes the next setActive see a null previous selection,
                // which forces a redraw.
                selectedUrs = null;

                // Must run before the subtitle lookups below, which search inside the bound row
                // containers.
                ButterKnife.bind(this, rootView);

                // Assign special views variable for referencing
                switchUrsSubtitle = mSwitchUrsView.findViewById(R.id.safety_text_subtitle);

                safetySubtitle = mSafetyExamineView.findViewById(R.id.safety_text_subtitle);

                balanceSubtitle = mBalanceEnquiryView.findViewById(R.id.safety_text_subtitle);
                // Click listeners
                mSwitchUrsView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                                // A tap first tries a server reload of the account list. Account
                                // management opens only when no reload was needed, so while a
                                // reload is due the row acts as a refresh button.
                                boolean sentRequest = tryRefreshUrs();
                                if (sentRequest) {
                                        return;
                                } else { // To allow switching out the account
                                        // Request code 0. The result is handled in onResume: it
                                        // replaces the shared store and the selection from extras
                                        // "1" and "2".
                                        Intent accountIntent = new Intent(getActivity(), BindingManagementActivity.class);
                                        Bundle accountParams = new Bundle();
                                        // The selection is passed as it is, and may be null when
                                        // no account is resolved.
                                        accountParams.putSerializable("2", selectedUrs);
                                        accountParams.putSerializable("1", DeviceInfo.userInfo);
                                        accountIntent.putExtras(accountParams);
                                        accountIntent.setAction("repick");
                                        startActivityForResult(accountIntent, 0);
                                        PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "账号管理");
                                }
                        }
                });
                mLockUrsView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                                // Request code 1. onResume does nothing for this code beyond the
                                // initViews call it makes for every result.
                                Intent lockIntent = new Intent(getActivity(), LockUrsActivity.class);
                                Bundle lockParams = new Bundle();
                                lockParams.putSerializable("1", selectedUrs);
                                lockIntent.putExtras(lockParams);
                                startActivityForResult(lockIntent, 1);
                                PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "锁定账号");
                        }
                });
                mChangePasswordView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                                Intent changeIntent = new Intent(getActivity(), ChangePasswordActivity.class);
                                Bundle changeParams = new Bundle();
                                // This row is visible only when selectedUrs is non-null.
                                // DeviceInfo.userInfo is also read directly below.
                                changeParams.putString("1", selectedUrs.key);
                                // Collects the key of every entry whose value equals the selected
                                // one. For entries (k1,"x"), (k2,"x"), (k3,"y") with "x" selected,
                                // the list is [k1, k2].
                                ArrayList<String> ths = new ArrayList<String>();
                                for (DataStructure.EncodedEntry e : DeviceInfo.userInfo.entries) {
                                        if (e.value.equals(selectedUrs.value)) {
                                                ths.add(e.key);
                                        }
                                }
                                // If no entry matched, for example because the store no longer
                                // holds the selection, only the selected key is sent.
                                if (ths.size() <= 0) {
                                        ths.add(selectedUrs.key);
                                }
                                changeParams.putStringArrayList("2", ths);
                                changeIntent.putExtras(changeParams);
                                startActivityForResult(changeIntent, 2);
                                PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "修改密码");
                        }
                });
                mSafetyExamineView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                                // Request code 3. onResume re-reads the stored safety score for
                                // this code.
                                Intent examineIntent = new Intent(getActivity(), SafetyExamineActivity.class);
                                Bundle examineParams = new Bundle();
                                examineParams.putSerializable("1", selectedUrs);
                                examineIntent.putExtras(examineParams);
                                startActivityForResult(examineIntent, 3);
                                PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "安全体检");
                        }
                });
                mBalanceEnquiryView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                                // Request code 4. onResume re-resolves the selection and, on
                                // RESULT_OK, switches the host to tab 1.
                                Intent balanceIntent = new Intent(getActivity(), BalanceEnquiryActivity.class);
                                Bundle balanceParams = new Bundle();
                                balanceParams.putSerializable("1", selectedUrs);
                                balanceIntent.putExtras(balanceParams);
                                startActivityForResult(balanceIntent, 4);
                                PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "余额查询");
                        }
                });

                mWalletView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                                // Opens the wallet directly, or goes through the login dialog
                                // first when credentials are missing.
                                SafetyFragment.this.openEpayAccount();
                                PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "我的钱包");
                        }
                });

                mEcardProtectView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                        @Override protected void onDebouncedClick(View v) {
                                // Started without a result code, so onResume has no branch for
                                // this screen. The selection is passed under the "urs" extra.
                                Intent intent = new Intent(SafetyFragment.this.getActivity(), EcardProtectActivity.class);
                                intent.putExtra("urs", selectedUrs);
                                SafetyFragment.this.startActivity(intent);
                                PageLogger.logEventWithParamPair(PageEventType.CLK_3_ZONE, "page_id", PageUtils.getFragmentPageName(SafetyFragment.this) , "location", "点数保护");
                        }
                });

                // Runs after all listeners are set, with selectedUrs null, so the page first shows
                // only the account row and a refresh or no-binding prompt.
                refreshViews();
        }

        /**
         * Clearing the field matters beyond closing the dialog: UrsListTask reads a null field as
         * a background refresh with no visible dialog. The null check covers a dialog already
         * cleared by its cancel listener. dismissAllowingStateLoss lets a task callback close it
         * even after the fragment's state has been saved.
         */
        protected void dismissProgressDialog() {
                if (progressDialog != null) {
                        progressDialog.dismissAllowingStateLoss();
                        progressDialog = null;
                }
        }

        /**
         * Passed to the EpayHelper created in openEpayAccount. It looks only at events of business
         * type 803 and changes no fragment state.
         */
        private EpayCallBack epayCallBack = new EpayCallBack() {

                @Override public void result(EpayEvent event) {
                        if (event.biztype == 803) {
                                boolean isNosSucc = event.isSucc;
                        }
                }

        };

        private boolean shouldRefreshUrs() {
                DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
                // A reload is due when no account store is in memory or the database flag is on.
                // Either condition alone is enough.
                return userInfo == null
                        || getDatabase().isFlagEnabled();
        }

        /**
         * Loads a row icon into that row's safety_icon view with memory and disk caching. The
         * bundled default icon is shown when the URL is empty or loading fails.
         * resetViewBeforeLoading(false) keeps the current image until the new one arrives. RGB_565
         * uses 2 bytes per pixel instead of 4 for ARGB_8888.
         */
        private void loadIcon(String path, View container, int defaultIcon) {
                String url = path;
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.resetViewBeforeLoading(false);
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                builder.showImageOnFail(defaultIcon);
                builder.showImageForEmptyUri(defaultIcon);
                builder.bitmapConfig(Bitmap.Config.RGB_565);
                DisplayImageOptions opt = builder.build();
                ImageLoader.getInstance().displayImage(url, (ImageView) container.findViewById(R.id.safety_icon), opt);
        }

        /**
         * Opens the wallet when wallet credentials are stored, otherwise logs in first.
         */
        private void openEpayAccount() {
                // Both the signed wallet credential and a login value for the selected key are
                // needed. If either is null, control falls through to the login dialog, whose
                // success callback calls this method again.
                final EkeyDb.SignedCredential walletToken = getDatabase().getSignedCredential();
                // selectedUrs is dereferenced without a check. The wallet row is shown only when
                // it is non-null.
                final String loginId = getDatabase().getLoginValue(selectedUrs.key);
                if (walletToken != null && loginId != null) {
                        new AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.AppPlatformSign>>() {
                                @Override
                                protected DataStructure.ResultBuilder<DataStructure.AppPlatformSign> doInBackground(Void... params) {
                                        // The network call runs off the main thread and returns a
                                        // result holding either the platform signature config or
                                        // an error message.
                                        return new ServerApi(getActivity())
                                                .fetchEpayConfig(getDatabase().getUserId(), selectedUrs.key, walletToken.account, loginId);
                                }

                                @Override
                                public void onPostExecute(DataStructure.ResultBuilder<DataStructure.AppPlatformSign> result) {
                                        super.onPostExecute(result);
                                        // Dialogs and the activity must not be touched once the
                                        // fragment is gone.
                                        if (isUnavailable()) {
                                                return;
                                        }
                                        dismissProgressDialog();
                                        // On failure the server message is shown in the base
                                        // class's loadingDialog, and the wallet is not opened.
                                        if (!result.hasValue) {
                                                loadingDialog.showMessage(result.message, "确定");
                                        } else {
                                                // The wallet SDK is configured in this order: user
                                                // token, red-packet option, platform signature,
                                                // session. Only then is the account detail screen
                                                // opened, so every call below uses the same result.
                                                AppStarter.start(getActivity());
                                                EpayHelper.initUser(UserCredentials.initWithToken(loginId, walletToken.account,
                                                        CommonUtils.encodeKey(walletToken.signature)));
                                                EpayHelper.configAccountDetailNeedRedPaper(getActivity(), false);
                                                DataStructure.AppPlatformSign config = result.value;
                                                EpayHelper.initPlatform(config.appPlatformSign, config.appPlatformSignExpireTime, config.appPlatformId);
                                                EpayHelper.initSession(config.appPlatformId, config.appPlatformTime);
                                                new EpayHelper(epayCallBack).manageAccountDetail(getActivity());
                                        }
                                }

                                @Override
                                public void onPreExecute() {
                                        super.onPreExecute();
                                        // Shown on the main thread before the background call
                                        // starts, and dismissed in onPostExecute.
                                        showProgressDialog("正在加载,请稍后...");
                                }
                        }.execute(new Void[0]);
                        // Skips the login dialog when credentials were present.
                        return;
                }
                loginHelper.showLoginDialog(selectedUrs.key, selectedUrs.value, loginListener, true);
        }

        private void applyLayoutConfig(DataStructure.AccountFeatureList layoutConfig) {
                // Does nothing without a config or a selection, so the caller's visibility
                // settings stay as they are.
                if (layoutConfig == null) {
                        return;
                }
                if (selectedUrs == null) {
                        return;
                }

                ArrayList<DataStructure.AccountFeatureList.AccountFeature> accounts = new ArrayList<DataStructure.AccountFeatureList.AccountFeature>();
                // Keeps features by their related value: 0 always, 1 only when the selected
                // category is 1, 2 only when it is 2. Any other value is dropped. For example,
                // [info related 0, wallet related 1] with category 2 keeps only info.
                for (DataStructure.AccountFeatureList.AccountFeature item : layoutConfig.features) {
                        switch (item.related) {
                                case 0:
                                        accounts.add(item);
                                        break;
                                case 1:
                                        if (selectedUrs.category == 1) {
                                                accounts.add(item);
                                        }
                                        break;
                                case 2:
                                        if (selectedUrs.category == 2) {
                                                accounts.add(item);
                                        }
                                        break;
                        }
                }
                // The container is emptied first because each row view can have only one parent.
                // Re-adding a row that is still attached would be rejected. The config order
                // becomes the row order, and rows whose names are not in the filtered list stay
                // detached. A duplicate name would add the same view a second time, which
                // ViewGroup rejects.
                mContainerView.removeAllViews();
                for (DataStructure.AccountFeatureList.AccountFeature item : accounts) {
                        if (item.name.equals("info")) {
                                // Each recognised name attaches its row, sets the subtitle from
                                // the feature summary and loads the feature icon, falling back to
                                // that row's bundled drawable.
                                mContainerView.addView(mSwitchUrsView);
                                ((TextView) mSwitchUrsView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mSwitchUrsView, R.drawable.icon_switch_urs);
                        } else if (item.name.equals("balance")) {
                                mContainerView.addView(mBalanceEnquiryView);
                                ((TextView) mBalanceEnquiryView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mBalanceEnquiryView, R.drawable.icon_balance_enquiry);
                        } else if (item.name.equals("wallet")) {
                                mContainerView.addView(mWalletView);
                                ((TextView) mWalletView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mWalletView, R.drawable.icon_wallet);
                        } else if (item.name.equals("safety")) {
                                mContainerView.addView(mSafetyExamineView);
                                ((TextView) mSafetyExamineView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mSafetyExamineView, R.drawable.icon_safety_examine);
                        } else if (item.name.equals("changepassword")) {
                                mContainerView.addView(mChangePasswordView);
                                ((TextView) mChangePasswordView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mChangePasswordView, R.drawable.icon_change_password);
                        } else if (item.name.equals("lockurs")) {
                                mContainerView.addView(mLockUrsView);
                                ((TextView) mLockUrsView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mLockUrsView, R.drawable.icon_lock);
                        } else if (item.name.equals("ecardprotect")) {
                                mContainerView.addView(mEcardProtectView);
                                ((TextView) mEcardProtectView.findViewById(R.id.safety_text_subtitle))
                                        .setText(item.summary);
                                loadIcon(item.imageUrl, mEcardProtectView, R.drawable.ic_ecard_protect);
                        }
                }
        }

        private void refreshViews() {
                // With no selection only the account row stays. Its subtitle asks for a refresh
                // when shouldRefreshUrs is true, and otherwise says nothing is bound.
                if (selectedUrs == null) {
                        mLockUrsView.setVisibility(View.GONE);
                        mChangePasswordView.setVisibility(View.GONE);
                        mSafetyExamineView.setVisibility(View.GONE);
                        mBalanceEnquiryView.setVisibility(View.GONE);
                        mWalletView.setVisibility(View.GONE);
                        mEcardProtectView.setVisibility(View.GONE);
                        if (shouldRefreshUrs()) {
                                switchUrsSubtitle.setText(R.string.safety__urs_click_to_refresh);
                        } else {
                                switchUrsSubtitle.setText(R.string.safety__urs_no_binding);
                        }
                } else {
                	// A score request starts on every redraw with a selection. A cached score for
                	// the key skips the server call.
                	new SafetyScoreTask().execute();
                        mLockUrsView.setVisibility(View.VISIBLE);
                        mChangePasswordView.setVisibility(View.VISIBLE);
                        mSafetyExamineView.setVisibility(View.VISIBLE);
                        mBalanceEnquiryView.setVisibility(View.VISIBLE);
                        mWalletView.setVisibility(View.VISIBLE);
                        mEcardProtectView.setVisibility(View.VISIBLE);
                        // With a config, applyLayoutConfig decides which rows are attached. The
                        // VISIBLE settings above still apply to the rows it re-adds.
                        if (layoutConfig != null) {
                                applyLayoutConfig(layoutConfig);
                        } else {
                                // The built-in layout hides wallet, password change and card
                                // protection for category 2 accounts.
                                if (selectedUrs.category == 2) {
                                        mWalletView.setVisibility(View.GONE);
                                        mChangePasswordView.setVisibility(View.GONE);
                                        mEcardProtectView.setVisibility(View.GONE);
                                }
                        }
                        // The subtitle texts are set after the layout, so rows re-added by
                        // applyLayoutConfig show the stored score and balance rather than only the
                        // config summary.
                        switchUrsSubtitle.setText(selectedUrs.value);
                        updateSafetyText();
                        updateBalanceText();
                }
        }

        /**
         * Starts reloading the account list when needed; returns whether a request was sent.
         */
        private boolean tryRefreshUrs() {
                // Replacing accountTask before starting marks any task still running as stale. The
                // return value tells the account row's click handler whether to skip opening
                // account management.
                if (shouldRefreshUrs()) {
                        accountTask = new UrsListTask();
                        CommonUtils.executeAsync(accountTask, new Void[0]);
                        return true;
                } else {
                        return false;
                }
        }

		private void updateBalanceText() {
                if (selectedUrs == null) {
                        return;
                }
                // Text precedence: a stored balance for this key, then the config's "balance"
                // summary, then the built-in prompt. For example, a stored 120 shows the
                // last-query text with 120.
                Integer ticketCount = getDatabase().getBalance(selectedUrs.key);
                if (ticketCount != null) {
                        balanceSubtitle.setText(String.format("上次查询结果：通用点数 %d", ticketCount));
                } else {
                        if (layoutConfig != null) {
                                DataStructure.AccountFeatureList.AccountFeature item = layoutConfig.findFeature("balance");
                                if (item != null) {
                                        balanceSubtitle.setText(item.summary);
                                } else {
                                        balanceSubtitle.setText("查询账号余额");
                                }
                        } else {
                                balanceSubtitle.setText("查询账号余额");
                        }
                }
        }

        private void updateSafetyText() {
                if (selectedUrs == null) {
                        return;
                }
                // Same precedence as the balance text: a stored score, then the config's "safety"
                // summary, then the built-in prompt. The score is formatted with %s.
                Integer safetyScore = getDatabase().getSafetyMark(selectedUrs.key);
                if (safetyScore != null) {
                        safetySubtitle.setText(String.format("上次体检得分：%s", safetyScore));
                } else {
                        if (layoutConfig != null) {
                                DataStructure.AccountFeatureList.AccountFeature item = layoutConfig.findFeature("safety");
                                if (item != null) {
                                        safetySubtitle.setText(item.summary);
                                } else {
                                        safetySubtitle.setText("检测账号安全状态");
                                }
                        } else {
                                safetySubtitle.setText("检测账号安全状态");
                        }
                }
        }

        private void showProgressDialog(String hint) {
                // The fragment keeps the dialog in progressDialog until dismissProgressDialog or
                // the cancel listener clears it.
                progressDialog = MessageDialogFragment.newInstance(R.layout.dialog_progress, R.id.text, hint, R.style.DialogTheme, true);
                progressDialog.show(getFragmentManager(), "progress_dialog");
                // Cancelling clears the field. A later dismiss then does nothing, and a
                // UrsListTask finishing afterwards treats itself as silent and shows no error.
                progressDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                            progressDialog = null;
                    }
                });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The result is only stored, because views may not be bound yet. Android delivers
                // it before onResume, which applies it.
                pendingResult = new DataStructure.ActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
        }


        @Override public View onCreateView(LayoutInflater inflater,
                                           ViewGroup container, Bundle savedInstanceState) {
                // Inflated without attaching, because the framework adds the returned view to the
                // container itself.
                rootView = inflater.inflate(R.layout.fragment_safety, container, false);
                // A new hierarchy needs binding again, even if an earlier view was bound.
                viewsInited = false;
                // The stored layout config is read once here. MessengerHandler reloads it later.
                layoutConfig = getDatabase().getSecureSettings();
                loginHelper = new LoginHelper(getActivity());
                // Binding is delayed by 1000 before initViews runs on the main thread. If
                // setActive or onResume binds first, this call returns early.
                new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                                initViews();
                        }
                }, 1000);

                // Only this host type gets a service client, whose handler reacts to message 17.
                if (getActivity() instanceof NtSecActivity) {
                        messenger = new MessengerService.ServiceClient(getActivity(), new MessengerHandler());
                }
                return rootView;
        }

        @Override public void onDestroy() {
                // The caches are static, so clearing them here also empties them for any other
                // instance.
                stringCache.clear();
                longCache.clear();
                super.onDestroy();
        }

        @Override public void onPause() {
                if (messenger != null) {
                        // Paired with bind in onResume, so the service connection exists only
                        // while the fragment is resumed.
                        messenger.unbind();
                }
                super.onPause();
        }

        @Override public void onResume() {
                super.onResume();
                if (messenger != null) {
                        messenger.bind();
                }
                // The work below runs only when a result was parked by onActivityResult.
                if (pendingResult == null) {
                        return;
                }
                // Views must be bound before any branch calls refreshViews or sets subtitle text.
                initViews();
                int requestCode = pendingResult.requestCode;
                int resultCode = pendingResult.resultCode;
                Intent data = pendingResult.data;
                // Cleared before processing, so each result is applied once even if a branch
                // returns early.
                pendingResult = null;
                // A result without data is ignored entirely, including the tab switch for request
                // code 4.
                if (data == null) {
                        return;
                }
                switch (requestCode) {
                        case 0: {
                                if (resultCode == Activity.RESULT_OK) {
                                	Bundle resultParams = data.getExtras();
                        			// The account management screen returns the full store under
                        			// "1" and the chosen entry under "2". A missing store clears
                        			// the shared list, which makes shouldRefreshUrs true.
                        			DataStructure.CredentialStore userInfo = (DataStructure.CredentialStore) resultParams.getSerializable("1");
                        			DataStructure.EncodedEntry loginedEntry = (DataStructure.EncodedEntry) resultParams.getSerializable("2");
                        			if (userInfo != null) {
                        				DeviceInfo.userInfo = userInfo;
                        			} else {
                        				DeviceInfo.userInfo = null;
                        			}
                        			if (loginedEntry != null) {
                        				selectedUrs = loginedEntry;
                        				// The chosen entry is saved in encoded form, so later
                        				// calls to findEntryOrFirst resolve to it.
                        				getDatabase().saveSelectedAccount(selectedUrs.getEncoded());
                                                		LogHub.INSTANCE.refreshUserInfo();
                        			} else {
                        				selectedUrs = null;
                        			}
                        			refreshViews();
                        			// Recorded after any OK result from account management,
                        			// whether or not an entry was chosen.
                        			FlagStore.put("recharge_urs_choosed", Boolean.TRUE);
                                }
                                break;
                        }
                        // No break here, so code 1 falls into code 2's break, and lock and
                        // password results change nothing.
                        case 1: {
                        }
                        case 2: {
                                break;
                        }
                        case 3: {
                                // Picks up a score that may have been stored by the safety check
                                // screen.
                                updateSafetyText();
                                break;
                        }
                        case 4: {
                                DataStructure.CredentialStore userInfo = DeviceInfo.userInfo;
                                DataStructure.EncodedEntry loginedEntry = null;
                                if (userInfo != null) {
                                        // Re-resolves the selection from the shared store and
                                        // saved account. The balance screen may have changed
                                        // either.
                                        loginedEntry = userInfo.findEntryOrFirst(getDatabase().getSelectedAccount());
                                }
                                if (loginedEntry == null) {
                                        selectedUrs = null;
                                        refreshViews();
                                } else {
                                        // Redraws only when the resolved key differs from a
                                        // non-null current selection. Otherwise only the balance
                                        // subtitle is refreshed, picking up a newly stored
                                        // balance.
                                        if (selectedUrs != null && !loginedEntry.key.equals(selectedUrs.key)) {
                                                selectedUrs = loginedEntry;
                                                refreshViews();
                                        } else {
                                                updateBalanceText();
                                        }
                                        // The cast requires the host to be NtSecActivity. On
                                        // RESULT_OK the pager switches to tab 1.
                                        if (resultCode == Activity.RESULT_OK) {
                                                ((NtSecActivity)getActivity()).selectTab(1);
                                        }
                                }
                                break;
                        }
                        default: {
                                // Codes other than 0 to 4 are passed to the base class.
                                super.onActivityResult(requestCode, resultCode, data);
                        }
                }
        }

        /**
         * Loads the bound account list from the server.
         */
        private class UrsListTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<DataStructure.CredentialStore>> {
                /**
                 * Created in doInBackground with the stored server time offset.
                 */
                private ServerApi client;

                @Override protected void onPreExecute() {
                        // The dialog created here is what later marks the refresh as user-visible.
                        // If the user cancels it, the task becomes silent.
                        showProgressDialog("正在获取账号列表……");
                        super.onPreExecute();
                }

                @Override protected DataStructure.ResultBuilder<DataStructure.CredentialStore> doInBackground(Void... bs) {
                        client = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
                        // An API failure becomes an error result carrying its code and message, so
                        // onPostExecute handles success and failure on one path.
                        try {
                                DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<DataStructure.CredentialStore>();
                                DataStructure.CredentialStore userInfo = client.fetchNotificationConfig(getDatabase().getUserId());
                                result.setValue(userInfo);
                                return result;
                        } catch (ServerApi.ApiException e) {
                                DataStructure.ResultBuilder<DataStructure.CredentialStore> result = new DataStructure.ResultBuilder<DataStructure.CredentialStore>();
                                result.setError(e.getCode(), e.getMessage());
                                return result;
                        }
                }

                @Override
                protected void onPostExecute(DataStructure.ResultBuilder<DataStructure.CredentialStore> result) {
                        super.onPostExecute(result);
                        // Results of superseded tasks and of detached fragments are dropped
                        // without touching views.
                        if (accountTask != this) {
                                // This task was superseded by a newer one
                        } else if (isUnavailable()) {
                                // The activity was destroyed before completion
                        } else {
                                // Checked before dismissing, since dismissing always nulls the
                                // field.
                                boolean isSilently = (progressDialog == null);
                                dismissProgressDialog();
                                if (!result.hasValue) {
                                        // Silent refreshes swallow errors. Codes 65537 and 65541
                                        // show the restart dialog, and any other error shows the
                                        // message with a return button.
                                        if (isSilently) {
                                            // Do nothing
                                        } else if (result.code == 65537L
                                            || result.code == 65541L) {
                                            RestartErrorHelper.showRestartDialog(getActivity(), result.message);
                                        } else {
                                            loadingDialog.showMessage(result.message, "返回");
                                        }
                                } else {
                                        DataStructure.CredentialStore userInfo = result.value;
                                        // Replaces the shared store used by every click handler,
                                        // then resolves and saves the selection.
                                        DeviceInfo.userInfo = userInfo;
                                        selectedUrs = userInfo.findEntryOrFirst(getDatabase().getSelectedAccount());
                                        if (selectedUrs != null) {
                                                getDatabase().saveSelectedAccount(selectedUrs.getEncoded());
                                        } else {
                                                // An empty binding list is reported only to a user
                                                // who saw the progress dialog.
                                                if (!isSilently) {
                                                        loadingDialog.showMessage(getText(R.string.safety__msg_bindingless), getText(R.string.dialog__ok));
                                                }
                                        }
                                        // Runs whether or not an entry was found, so the page
                                        // switches to the empty or populated state.
                                        refreshViews();
                                        getDatabase().setMigrateFlag(false);
                                        // Saves the device id from the token of the store just
                                        // received.
                                        getDatabase().saveDeviceId(DeviceInfo.userInfo.token);
                                }
                        }
                }
        }

        class MessengerHandler extends Handler {
                /**
                 * Message 17 reloads the layout config from the database and calls initViews. Once
                 * views are bound, initViews returns early, so the new config takes effect at the
                 * next refreshViews.
                 */
                @Override public void handleMessage(Message msg) {
                        switch (msg.what) {
                                case 17: {
                                        layoutConfig = getDatabase().getSecureSettings();
                                        initViews();
                                        break;
                                }
                                default: {
                                        super.handleMessage(msg);
                                }
                        }
                }
        }

        private class SafetyScoreTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        	/**
        	 * Key captured in doInBackground and reused in onPostExecute as the cache key.
        	 */
        	private String ursId;

        	@Override
        	protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
        		// A null result means no account was selected. onPostExecute ignores it.
        		if (selectedUrs == null) {
        			return null;
        		} else {
        			ursId = selectedUrs.key;
        			// When a score for this key is already cached, a placeholder built by
        			// setDefaultError(null) is returned without a server call.
        			if(stringCache.get(ursId) != null) {
        				DataStructure.ResultBuilder<String> cache = new DataStructure.ResultBuilder<String>();
        				cache.setDefaultError(null);
        				return cache;
        			}
        			// Uses the stored server time offset, like UrsListTask.
        			ServerApi client = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
        			try {
        				DataStructure.ResultBuilder<String> result = client.requestWithField(getDatabase().getUserId(), ursId);
        				return result;
        			} catch (ServerApi.ApiException e) {
        				DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<String>();
        				result.setDefaultError(e.getMessage());
        				return result;
        			}
        		}
        	}

        	@Override
        	protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
        		super.onPostExecute(result);
        		if (isUnavailable()) {
        			// The activity was destroyed before completion
        		} else {
        			// Only successful values are cached, under the key captured in doInBackground.
        			// A null or error result leaves the cache unchanged.
        			if (result != null && result.hasValue) {
							stringCache.put(ursId, result.value);
        				}
        			}
        	}
        }

}
