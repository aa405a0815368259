/*
 * Shows the safety page for the selected account as a set of rows (switch account, lock, change
 * password, examine, balance, wallet) whose visibility, order, subtitles and icons follow
 * currentUrs and the cached SafetyInfo. initViews binds the views lazily and can be reached from a
 * delayed post after onCreateView, from setUserVisible or from s(); only the first call does the
 * work. Each row's click starts an activity with its own request code from 0 to 5.
 * onActivityResult only stores the result, and s() later dispatches it by that code, updating
 * currentUrs, AccountManager.accountGroup or the subtitles.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.f.a.b.d_2;
import com.f.a.b.e_2;
import com.f.a.b.f_2;
import com.netease.mkey.R;
import com.netease.mkey.core.AccountGroup;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.AccountManager;
import com.netease.mkey.core.ActivityResult;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.core.SafetyInfo;
import com.netease.mkey.core.SafetyItem;
import com.netease.mkey.ui.base.BaseFragment;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.widget.ExpiringCache;
import com.netease.mkey.widget.PageLifecycle;
import com.netease.mkey.widget.TaskRunner;
import com.netease.ps.widget.ProgressDialog;

import java.util.ArrayList;

public class SafetyFragment extends BaseFragment implements PageLifecycle {

    /**
     * True when no account group is loaded yet or the data store reports a URS binding. It is
     * false only when a group exists without a binding, and that case sends the switch-row click
     * to the binding screen instead of a refresh.
     */
    private boolean hasUrsAccount() {
        return AccountManager.accountGroup == null || getDataStore().hasUrsBinding();
    }

    /**
     * Starts a RefreshAccountTask, keeps it in refreshTask and returns true when hasUrsAccount
     * holds; otherwise it starts nothing and returns false, so the switch-row click falls through
     * to BindingManagementActivity.
     */
    final boolean refreshAccountInfo() {
        if (hasUrsAccount()) {
            refreshTask = new RefreshAccountTask(this);
            TaskRunner.execute(refreshTask, new Void[0]);
            return true;
        }
        return false;
    }

    final void updateViews() {
        // With no selected account the five action rows are hidden and only the switch row stays.
        // Its subtitle then asks the user to tap to refresh, or says that nothing is bound.
        if (currentUrs == null) {
            mLockUrsView.setVisibility(View.GONE);
            mChangePasswordView.setVisibility(View.GONE);
            mSafetyExamineView.setVisibility(View.GONE);
            mBalanceEnquiryView.setVisibility(View.GONE);
            mWalletView.setVisibility(View.GONE);
            if (hasUrsAccount())
                switchSubtitle.setText(R.string.safety__urs_click_to_refresh);
            else
                switchSubtitle.setText(R.string.safety__urs_no_binding);
        } else {
            // A LoadSafetyTask is started on every redraw for a selected account. The rows below
            // are shown straight away, without waiting for that task.
            new LoadSafetyTask(this).execute(new Void[0]);
            mLockUrsView.setVisibility(View.VISIBLE);
            mChangePasswordView.setVisibility(View.VISIBLE);
            mSafetyExamineView.setVisibility(View.VISIBLE);
            mBalanceEnquiryView.setVisibility(View.VISIBLE);
            mWalletView.setVisibility(View.VISIBLE);
            // With SafetyInfo, showItems rebuilds the container from its items. Without it, an
            // account of type 2 loses the wallet and change-password rows, while other types keep
            // all five rows.
            if (securityInfo != null) {
                showItems(securityInfo);
            } else {
                if (currentUrs.type == 2) {
                    mWalletView.setVisibility(View.GONE);
                    mChangePasswordView.setVisibility(View.GONE);
                }
            }
            switchSubtitle.setText(currentUrs.urs);
            updateExamineText();
            updateBalanceText();
        }
    }

    /**
     * Subtitle priority is the stored examine score for this account id, then the subtitle of the
     * "safety" item in SafetyInfo, then a fixed default. For example, a stored score of 85 shows
     * as 上次体检得分：85. Nothing changes when no account is selected.
     */
    private void updateExamineText() {
        if (currentUrs != null) {
            // Display last scored result.
            Integer scoredResult = getDataStore().getExamineScore(currentUrs.id);
            if (scoredResult != null) {
                examineSubtitle.setText(String.format("上次体检得分：%s",
                        scoredResult));
                return;
            }
            // Fallback to original text describing business feature.
            if (securityInfo != null) {
                SafetyItem safetyItem = securityInfo.findItem("safety");
                if (safetyItem != null) {
                    examineSubtitle.setText(safetyItem.subtitle);
                    return;
                }
            }
            // Fallback to default text describing business feature.
            examineSubtitle.setText("检测帐号安全状态");
        }
    }

    /**
     * Uses the same three-step fallback as updateExamineText, for the "balance" item. For example,
     * a stored balance of 120 shows as 上次查询结果：通用点数 120.
     */
    private void updateBalanceText() {
        if (currentUrs != null) {
            Integer balance = getDataStore().getBalance(currentUrs.id);
            if (balance != null) {
                balanceSubtitle.setText(String.format("上次查询结果：通用点数 %d",
                        balance));
                return;
            }
            if (securityInfo != null) {
                SafetyItem item = securityInfo.findItem("balance");
                if (item != null) {
                    balanceSubtitle.setText(item.subtitle);
                    return;
                }
            }
            balanceSubtitle.setText("查询帐号余额");
        }
    }

    /**
     * The field is nulled after dismissing, so a second call does nothing. A call after the dialog
     * was cancelled also does nothing, because the cancel listener already cleared the field.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * These fields are filled by the view injector from the inflated layout; mContainerView is the
     * parent that showItems clears and then refills in item order.
     */
    @InjectView(R.id.top_container) protected ViewGroup mContainerView;
    @InjectView(R.id.switch_account_container) protected View mSwitchUrsView;
    @InjectView(R.id.lock_urs_container) protected View mLockUrsView;
    @InjectView(R.id.change_password_container) protected View mChangePasswordView;
    @InjectView(R.id.safety_examine_container) protected View mSafetyExamineView;
    @InjectView(R.id.balance_enquiry_container) protected View mBalanceEnquiryView;
    @InjectView(R.id.wallet_container) protected View mWalletView;
    /**
     * Subtitle TextViews found inside the switch, examine and balance rows by the shared id
     * safety_text_subtitle once those rows are bound.
     */
    protected TextView switchSubtitle;
    protected TextView examineSubtitle;
    protected TextView balanceSubtitle;
    /**
     * Both caches are static, so every instance shares them; u() empties both.
     */
    public static final ExpiringCache<String> stringCache = new ExpiringCache<String>(
            20, 300000);
    public static final ExpiringCache<Long> longCache = new ExpiringCache<Long>(20,
            300000);
    /**
     * The selected account. The first initViews resets it to null, and setUserVisible or an
     * activity result in s() sets it later.
     */
    com.netease.mkey.core.AccountInfo currentUrs;
    /**
     * Read from the data store in onCreateView; while it is null, updateViews skips the
     * item-driven layout in showItems.
     */
    private SafetyInfo securityInfo;
    private View rootView;
    /**
     * Makes initViews bind and wire each inflated rootView only once; onCreateView clears it for
     * every new view.
     */
    private boolean injected;
    /**
     * Only the latest result is kept, so a second result that arrives before s() runs overwrites
     * the first.
     */
    private ActivityResult activityResult;

    RefreshAccountTask refreshTask;

    ProgressDialog progressDialog;

    /**
     * Returns at once if the fragment is destroyed or already bound. Whichever of the delayed
     * post, setUserVisible or s() arrives first does the binding, and later calls return without
     * effect.
     */
    final void initViews() {
        if (isDestroyed() || injected) {
            return;
        }
        injected = true;
        // Cleared before binding so that updateViews at the end draws the no-account state;
        // setUserVisible or s() then choose the real account.
        currentUrs = null;
        ButterKnife.inject(this, rootView);

        switchSubtitle = (TextView) mSwitchUrsView
                .findViewById(R.id.safety_text_subtitle);
        examineSubtitle = (TextView) mSafetyExamineView
                .findViewById(R.id.safety_text_subtitle);
        balanceSubtitle = (TextView) mBalanceEnquiryView
                .findViewById(R.id.safety_text_subtitle);

        // initialize click listeners
        {
            mSwitchUrsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only refreshes when a refresh could be started; the binding screen
                    // opens only when a group exists without a URS binding.
                    if (refreshAccountInfo())
                        return;
                    Analytics.logEvent(new AnalyticsEvent2("PV_ManageAccounts"));
                    Intent intent = new Intent(getActivity(),
                            BindingManagementActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("2", currentUrs);
                    bundle.putSerializable("1", AccountManager.accountGroup);
                    intent.putExtras(bundle);
                    intent.setAction("repick");
                    // Request code 0. s() reads the account group back under key "1" and the
                    // chosen account under key "2" of the returned extras.
                    startActivityForResult(intent, 0);
                }
            });
            mLockUrsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LockUrsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("1", currentUrs);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            });
            mChangePasswordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            ChangePasswordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("1", currentUrs);
                    ArrayList<String> fallbackills = new ArrayList<String>();
                    // Collects the ids of all accounts in the group that share the current URS
                    // name. For example, two accounts with the same urs give a list of two ids. If
                    // none match, the current account's id alone is sent.
                    for (AccountInfo ui : AccountManager.accountGroup.accounts) {
                        if (ui.urs.equals(currentUrs.urs)) {
                            fallbackills.add(ui.id);
                        }
                    }
                    if (fallbackills.size() <= 0)
                        fallbackills.add(currentUrs.id);
                    bundle.putStringArrayList("2", fallbackills);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            });
            mSafetyExamineView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), SafetyExamineActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("1", currentUrs);
                    i.putExtras(b);
                    // Request code 3. On return, s() only redraws the examine subtitle, which
                    // takes the score from the data store.
                    startActivityForResult(i, 3);
                }
            });
            mBalanceEnquiryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), BalanceEnquiryActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("1", currentUrs);
                    i.putExtras(b);
                    // Request code 4. On return, s() looks up the current account again and may
                    // switch the host activity to tab 1.
                    startActivityForResult(i, 4);
                }
            });
            mWalletView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), WalletWebActivity.class);
                    i.putExtra("0", currentUrs.id);
                    // Request code 5 has no case of its own in s(), so its result reaches the
                    // default branch.
                    startActivityForResult(i, 5);
                }
            });
        }
        updateViews();
    }

    /**
     * Keeps every item whose targetType is 0, and items of targetType 1 or 2 only when that value
     * equals the account's type; any other targetType is dropped. For example, an item with
     * targetType 2 is dropped for an account of type 1.
     */
    private void showItems(SafetyInfo items) {
        if (items == null || currentUrs == null)
            return;
        ArrayList<SafetyItem> safetyItems = new ArrayList<SafetyItem>();
        for (SafetyItem safetyItem : items.items) {
            switch (safetyItem.targetType) {
                case 0:
                    safetyItems.add(safetyItem);
                    break;
                case 1:
                    if (currentUrs.type == 1)
                        safetyItems.add(safetyItem);
                    break;
                case 2:
                    if (currentUrs.type == 2)
                        safetyItems.add(safetyItem);
                    break;
            }
        }
        // Rows are removed and then added back in the order of the filtered items, so item order
        // sets the display order. A row with no matching item stays out of the container, and
        // unknown keys add nothing.
        mContainerView.removeAllViews();
        for (SafetyItem i : safetyItems) {
            if (i.key.equals("info")) {
                mContainerView.addView(mSwitchUrsView);
                ((TextView) mSwitchUrsView
                        .findViewById(R.id.safety_text_subtitle)).setText(i.subtitle);
                loadIcon(i.iconUrl, mSwitchUrsView, R.drawable.icon_switch_urs);
            } else if (i.key.equals("balance")) {
                mContainerView.addView(mBalanceEnquiryView);
                ((TextView) mBalanceEnquiryView
                        .findViewById(R.id.safety_text_subtitle)).setText(i.subtitle);
                loadIcon(i.iconUrl, mBalanceEnquiryView,
                        R.drawable.icon_balance_enquiry);
            } else if (i.key.equals("wallet")) {
                mContainerView.addView(mWalletView);
                ((TextView) mWalletView
                        .findViewById(R.id.safety_text_subtitle)).setText(i.subtitle);
                loadIcon(i.iconUrl, mWalletView, R.drawable.icon_wallet);
            } else if (i.key.equals("safety")) {
                mContainerView.addView(mSafetyExamineView);
                ((TextView) mSafetyExamineView
                        .findViewById(R.id.safety_text_subtitle)).setText(i.subtitle);
                loadIcon(i.iconUrl, mSafetyExamineView,
                        R.drawable.icon_safety_examine);
            } else if (i.key.equals("changepassword")) {
                mContainerView.addView(mChangePasswordView);
                ((TextView) mChangePasswordView
                        .findViewById(R.id.safety_text_subtitle)).setText(i.subtitle);
                loadIcon(i.iconUrl, mChangePasswordView,
                        R.drawable.icon_change_password);
            } else if (i.key.equals("lockurs")) {
                mContainerView.addView(mLockUrsView);
                ((TextView) mLockUrsView
                        .findViewById(R.id.safety_text_subtitle)).setText(i.subtitle);
                loadIcon(i.iconUrl, mLockUrsView, R.drawable.icon_lock);
            }
        }
    }

    /**
     * showItems calls this once per row with that row's default drawable id. The url and the row's
     * safety_icon ImageView are passed along with the options built here.
     */
    private void loadIcon(String url, View container, int fallbackills) {
        d_2 options = new e_2().a(false).b(true)
                .c(true).a(fallbackills)
                .b(fallbackills).a(Bitmap.Config.RGB_565).a();
        f_2.a().a(url,
                (ImageView) container.findViewById(R.id.safety_icon), options);
    }

    /**
     * Replaces progressDialog without dismissing an earlier dialog. The cancel listener clears the
     * field so that dismissProgress does not act on a dialog that is already gone.
     */
    private void showProgress(String message) {
        progressDialog = com.netease.ps.widget.ProgressDialog.newInstance(
                R.layout.progress_dialog, R.id.text, message, R.style.DialogTheme, true);
        progressDialog.show(m(), "progress_dialog");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog = null;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // injected is reset so that the new rootView gets bound, and securityInfo comes from the
        // copy saved in the data store.
        rootView = inflater.inflate(R.layout.safety, container, false);
        injected = false;
        securityInfo = getDataStore().getSafetyInfo();
        // initViews runs 1000 ms later through a Handler on the calling thread, unless
        // setUserVisible or s() has already bound the views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initViews();
            }
        }, 1000L);
        return rootView;
    }

    // The result is kept here and handled once the fragment resumes.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResult = new ActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisible(boolean visible) {
        if (visible) {
            initViews();
            if (AccountManager.accountGroup != null) {
                AccountInfo prev = currentUrs;
                // Found in the group by the data store's current key; the result may be null.
                currentUrs = AccountManager.accountGroup.getAccount(getDataStore().getCurrentAccountKey());
                // Redraws only when the selection changed: either value is null, or the ids
                // differ. If the id is "a" both before and after, the redraw is skipped.
                if (prev == null
                        || currentUrs == null
                        || !currentUrs.id.equals(prev.id))
                    updateViews();
            }
            // Runs on every show, even with no group loaded, because hasUrsAccount is true in that
            // case.
            refreshAccountInfo();
        }
    }

    @Override
    public void s() {
        super.s();
        // Does nothing unless onActivityResult stored a result. The views are bound first, because
        // the cases below read and change them.
        if (activityResult != null) {
            initViews();
            int requestCode = activityResult.requestCode;
            int resultCode = activityResult.resultCode;
            Intent data = activityResult.data;
            // Cleared before dispatch so the same result is not handled again on a later call.
            activityResult = null;
            switch (requestCode) {
                case 0: {
                    // A null group or null account in the extras clears the stored value. A
                    // returned account also becomes the data store's current key.
                    if (resultCode == NtSecActivity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        AccountGroup ug = (AccountGroup) bundle
                                .getSerializable("1");
                        AccountInfo ui = (AccountInfo) bundle
                                .getSerializable("2");
                        if (ug != null) {
                            AccountManager.accountGroup = ug;
                        } else {
                            AccountManager.accountGroup = null;
                        }
                        if (ui != null) {
                            currentUrs = ui;
                            getDataStore().setCurrentAccountKey(currentUrs.getKey());
                        } else
                            currentUrs = null;
                        updateViews();
                    }
                    break;
                }
                // Results from the lock and change-password screens cause no redraw here.
                case 1: {
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    updateExamineText();
                    break;
                }
                case 4: {
                    // Looks up the current account again. If it is missing, the page is cleared.
                    // If it has the same id, or no account was selected before, only the balance
                    // subtitle is redrawn. A different id is switched to and the page is redrawn.
                    AccountInfo ui = AccountManager.accountGroup.getAccount(getDataStore().getCurrentAccountKey());
                    if (ui == null) {
                        currentUrs = null;
                        updateViews();
                        break;
                    } else if (currentUrs == null
                            || ui.id.equals(currentUrs.id)) {
                        updateBalanceText();
                    } else {
                        currentUrs = ui;
                        updateViews();
                    }
                    // With RESULT_OK, the host activity is asked to select tab 1; the cast needs
                    // that host to be an NtSecActivity.
                    if (resultCode == NtSecActivity.RESULT_OK) {
                        ((NtSecActivity) getActivity()).selectTab(1);
                    }
                    break;
                }
                // Request code 5 and any unknown code are passed to the base class handler.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        }
    }

    @Override
    public void u() {
        // Empties both shared static caches before the base class code runs.
        stringCache.clear();
        longCache.clear();
        super.u();
    }
}
