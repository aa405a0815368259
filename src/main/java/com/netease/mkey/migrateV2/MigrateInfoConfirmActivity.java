/*
 * Shows the upgrade confirmation screen: the stored device id, the session token, the bound
 * accounts in saved order, and an agreement checkbox that must be ticked before confirming.
 * Account data loads on an io thread into the shared DeviceInfo.userInfo, and rows are built from
 * it on the main thread. Confirming first fetches the upgrade config, then uploads migrate data
 * and hands the returned token to the game app. Failures end in dialogs that close the screen or
 * send the user to activation. Config and upload subscriptions share one CompositeDisposable
 * cleared in onDestroy, and the progress dialog is dropped in onPause.
 */
package com.netease.mkey.migrateV2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.netease.mkey.R;
import com.netease.mkey.ui.ActivationActivity;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.activity.WebViewActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.migrate.bean.MkeyMigrateConfig;
import com.netease.mkey.util.DensityUtil;
import com.netease.mkey.widget.MessageDialogFragment;

import app.image2.ViewUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MigrateInfoConfirmActivity extends BaseActivity {

    /**
     * Shared linear interpolator, so the tip's alpha keyframes are reached at evenly spaced times.
     */
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    private LinearLayout contentContainer;
    private TextView phoneNumView;
    private TextView snView;
    protected LinearLayout selectLayout;
    private ImageView selectIcon;
    private TextView agreementView;
    private TextView confirmView;
    private TextView cancelView;
    private LinearLayout agreementTipLayout;

    /**
     * Whether the agreement box is ticked; reset to false in initView, flipped by the select
     * layout, and confirm proceeds only while it is true.
     */
    private boolean agreed;

    /**
     * Set by showProgressDialog and nulled in onPause after a state-loss-tolerant dismiss, so a
     * result arriving later finds nothing to dismiss.
     */
    private MessageDialogFragment progressDialog;

    /**
     * Holds the config and upload subscriptions so onDestroy can cancel both at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True while the agreement tip animation runs, so repeated confirm taps don't start
     * overlapping fades; cleared on animation end or cancel.
     */
    private final AtomicBoolean animating = new AtomicBoolean(false);

    /**
     * Appends to parent a horizontal row of two single-line, end-ellipsized columns and returns
     * the row. Width 0 with weight 1 gives each column half the row: the account text on the left
     * in 16sp, the alias on the right in 14sp. The 12dp top margin spaces the rows, and
     * showBoundAccounts later adds a bottom margin to the last row returned.
     */
    private View createInfoRow(ViewGroup parent, String text, String text2) {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(12.0F);
        view.setLayoutParams(params);

        TextView tv = new TextView(this);
        tv.setSingleLine();
        tv.setTextAppearance(this, R.style.PingFangSCMedium);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333440"));
        tv.setText(text);
        tv.setMinHeight(DensityUtil.dpToPx(22.0F));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        tv.setLayoutParams(params1);
        view.addView(tv, params1);

        TextView tv1 = new TextView(this);
        tv1.setSingleLine();
        tv1.setTextAppearance(this, R.style.PingFangSCRegular);
        tv1.setEllipsize(TextUtils.TruncateAt.END);
        tv1.setTextSize(14);
        tv1.setTextColor(Color.parseColor("#A3A0AC"));
        tv1.setText(text2);
        tv1.setMinHeight(DensityUtil.dpToPx(22.0F));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.weight = 1;
        tv1.setLayoutParams(params2);
        view.addView(tv1, params2);
        parent.addView(view, params);
        return view;
    }

    private void adjustAgreementTipPosition() {
        // Posted so it runs after layout, when getLocationOnScreen and the icon's measured width
        // hold real values.
        selectIcon.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = agreementTipLayout.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    int[] iconPosition = new int[2];
                    selectIcon.getLocationOnScreen(iconPosition);
                    // Measuring with UNSPECIFIED specs gives the tip's natural unwrapped width and
                    // height, whatever its current layout.
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    agreementTipLayout.measure(widthMeasureSpec, heightMeasureSpec);
                    int screenWidth = DensityUtil.getScreenWidth(MigrateInfoConfirmActivity.this);
                    // The tip counts as one line when its natural width fits in the screen width
                    // minus 52dp; otherwise it will wrap and needs room for the extra line.
                    boolean isSingleLine = screenWidth - DensityUtil.dpToPx(52.0F) > agreementTipLayout.getMeasuredWidth();
                    // Converts the icon's screen y into parent coordinates and puts the tip 6dp
                    // above it. Example at density 3: icon at y 1800, status bar 72 and tip height
                    // 100 give 1800 - 72 - 100 - 18 = 1610. A wrapped tip moves up another 42, and
                    // an action bar 168 high brings an unwrapped tip to 1442.
                    int top = iconPosition[1] - DensityUtil.getStatusBarHeight(MigrateInfoConfirmActivity.this) - agreementTipLayout.getMeasuredHeight() - DensityUtil.dpToPx(6.0F);
                    if (!isSingleLine) {
                        top -= DensityUtil.dpToPx(14.0F);
                    }

                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        top -= actionBar.getHeight();
                    }

                    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
                    // Puts the tip's left edge 32dp to the left of the icon's horizontal center.
                    relativeParams.leftMargin = iconPosition[0] + selectIcon.getMeasuredWidth() / 2 - DensityUtil.dpToPx(32.0F);
                    relativeParams.topMargin = top;
                    agreementTipLayout.setLayoutParams(relativeParams);
                }
            }
        });
    }

    private void initView() {
        // Shows the stored device id. When none is stored, the token from the cached credentials
        // is used and saved back, so later visits read it directly.
        String phone = ekeyDb.getDeviceId();
        if (phone == null) {
            DataStructure.CredentialStore creds = DeviceInfo.userInfo;
            if (creds != null) {
                phone = creds.token;
                if (phone != null) {
                    ekeyDb.saveDeviceId(phone);
                }
            }
        }
        if (phone != null) {
            phoneNumView.setText(phone);
        } else {
            phoneNumView.setText("");
        }
        // Starts the async account load; its rows are added to the content container later, after
        // the rest of initView has run.
        loadAccountData();

        String sn = ekeyDb.getSessionToken();
        snView.setText(sn != null ? sn : "");

        SpannableString spanStr = new SpannableString("我已仔细阅读、充分理解并同意《示例将军令升级确认书》全部条款");
        // Makes characters 14 to 25 a link to the agreement page; that is the bracketed document
        // title, both brackets included. The LinkMovementMethod set below is what lets the span
        // receive taps.
        spanStr.setSpan(new LinkColorSpan() {
            @Override
            public void onClick(View widget) {
                openWebView(MigrateInfoConfirmActivity.this, "示例将军令升级确认书", "https://h5.docs.example/v1/migrate-agreement/");
            }
        }, 14, 26, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(spanStr);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

        // The box starts unticked on every creation, and each toggle keeps the icon in step with
        // the flag.
        agreed = false;
        selectIcon.setImageResource(R.drawable.ic_logout_unselected);
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                selectIcon.setImageResource(agreed ? R.drawable.ic_logout_selected : R.drawable.ic_logout_unselected);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Debounced so rapid taps don't start several config fetches; while the box is unticked a
        // tap only flashes the tip.
        confirmView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (!agreed) {
                    showAgreementTip();
                    return;
                }

                checkMigrateSupport();
            }
        });
        adjustAgreementTipPosition();
    }

    /**
     * Does nothing once onPause has already dismissed and cleared the dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void bindViews() {
        contentContainer = (LinearLayout) findViewById(R.id.ll_content_container);
        phoneNumView = (TextView) findViewById(R.id.tv_phone_num);
        snView = (TextView) findViewById(R.id.tv_sn);
        selectLayout = (LinearLayout) findViewById(R.id.layout_select);
        selectIcon = (ImageView) findViewById(R.id.iv_select);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        agreementTipLayout = (LinearLayout) findViewById(R.id.layout_agreement_tip);
    }

    private void openWebView(Context context, String title, String url) {
        WebViewActivity.start(context, title, url);
    }

    /**
     * Dialog used for the activation error codes from the account load and the upload. The
     * positive button starts ActivationActivity with NEW_TASK and CLEAR_TASK, so the activation
     * screen replaces the whole task; the negative button just closes this screen.
     */
    private void showActivationDialog() {
        dialogHelper.showDialog("将军令已失效,请重新激活",
                "激活将军令",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MigrateInfoConfirmActivity.this, ActivationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MigrateInfoConfirmActivity.this.startActivity(intent);
                        MigrateInfoConfirmActivity.this.finish();
                    }
                },
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                },
                false,
                null
        );
    }

    /**
     * Shows the progress dialog and fetches the cached or remote config. It calls startMigrate
     * only when the config exists and reports switch support. A missing config, an unsupported
     * switch or any error dismisses progress and shows the not-supported dialog. On the supported
     * path the dialog stays up until startMigrate gets a result.
     */
    private void checkMigrateSupport() {
        showProgressDialog();

        Disposable disposable = MigrateConfigManager.getInstance().fetchConfig(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MkeyMigrateConfig>() {
                    @Override
                    public void accept(MkeyMigrateConfig config) throws Exception {
                        if (config == null || !config.isSwitchSupport()) {
                            dismissProgressDialog();
                            showNotSupportDialog();
                        } else {
                            startMigrate();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) throws Exception {
                        dismissProgressDialog();
                        showNotSupportDialog();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Fills DeviceInfo.userInfo from the server on an io thread only while it is still null, then
     * renders rows from it on the main thread. Both success and error draw the list, so it is
     * drawn however the load ends. An ApiException with code 65537 or 65541 also raises the
     * activation dialog. This path uses BaseActivity's own progress indicator, not progressDialog.
     */
    private void loadAccountData() {
        showProgress("正在初始化，请稍后...");
        Observable.create(new ObservableOnSubscribe<DataStructure.CredentialStore>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.CredentialStore> emitter) throws Exception {
                if (DeviceInfo.userInfo == null) {
                    EkeyDb ekeyDatabase = AppHolder.getApp().getDatabase();
                    DeviceInfo.userInfo = new ServerApi(MigrateInfoConfirmActivity.this, ekeyDatabase.getServerTimeOffset())
                            .fetchNotificationConfig(ekeyDatabase.getUserId());
                }

                emitter.onNext(DeviceInfo.userInfo);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.CredentialStore>() {
                    @Override
                    public void accept(DataStructure.CredentialStore credentialStore) throws Exception {
                        dismissProgress();
                        showBoundAccounts();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgress();
                        showBoundAccounts();
                        if (throwable instanceof ServerApi.ApiException) {
                            long errCode = ((ServerApi.ApiException) throwable).getCode();
                            if (errCode == 65537 || errCode == 65541) {
                                // 跳转激活页
                                showActivationDialog();
                            }
                        }
                    }
                });
    }

    /**
     * Uploads migrate data for the current account. A result with a value carries a token, which
     * sendTokenToGame passes to the game app before this screen finishes. Otherwise code 65537
     * leads to activation, and any other code shows the server's message. Thrown errors go through
     * MigrateHelper.getErrorMessage. Every outcome dismisses the progress dialog opened by
     * checkMigrateSupport.
     */
    private void startMigrate() {
        Disposable disposable = MigrateHelper.uploadMigrateData(this, MigrateHelper.getAccount())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.ResultBuilder<String>>() {
                    @Override
                    public void accept(DataStructure.ResultBuilder<String> result) throws Exception {
                        dismissProgressDialog();
                        if (result.hasValue) {
                            MigrateLauncher.sendTokenToGame(MigrateInfoConfirmActivity.this, result.value);
                            finish();
                        } else if (result.code == 65537L) {
                            showActivationDialog();
                        } else {
                            showErrorDialog(result.message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissProgressDialog();
                        showErrorDialog(MigrateHelper.getErrorMessage(throwable));
                    }
                });

        disposables.add(disposable);
    }

    /**
     * Fades the tip in and out over 3 seconds using alpha keyframes 0, 0.8, 1, 0.8, 0, spaced
     * evenly by the linear interpolator, so full opacity comes at 1.5 s. The view is made visible
     * on start and hidden on end or cancel, which also releases the animating flag.
     */
    private void showAgreementTip() {
        if (animating.get()) {
            return;
        }

        animating.set(true);
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("alpha", 0.0F, 0.8F, 1.0F, 0.8F, 0.0F);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(agreementTipLayout, pvh);
        animator.setDuration(3000L);
        animator.setInterpolator(linearInterpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                agreementTipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating.set(false);
                agreementTipLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating.set(false);
                agreementTipLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * The only button finishes the screen, so an unsupported config ends the flow here.
     */
    private void showNotSupportDialog() {
        dialogHelper.showMessageWithPositive("不符合升级条件", "返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Each call builds a new dialog fragment and overwrites the field, so only the most recent one
     * can be dismissed through it.
     */
    private void showProgressDialog() {
        progressDialog = MessageDialogFragment.newInstanceDefaultStyle(R.layout.dialog_progress, R.id.text, "请稍后", false);
        progressDialog.show(getSupportFragmentManager(), "progress_dialog");
    }

    /**
     * No click listener is passed here, unlike showNotSupportDialog, whose button finishes the
     * screen.
     */
    private void showErrorDialog(String msg) {
        dialogHelper.showMessage(msg, "返回");
    }

    /**
     * Adds one row per entry with category 1, in the order getSortedAccounts returns. Each row
     * shows the entry value and, as alias, the remark title stored for the entry's key, if any.
     * The last added row gets a 16dp bottom margin. The placeholder is added only when the list is
     * null or empty; a list with no category 1 entries adds nothing.
     */
    private void showBoundAccounts() {
        ArrayList<DataStructure.EncodedEntry> entries = getSortedAccounts();
        // 显示账号列表
        View lastChild = null;
        if (entries != null && !entries.isEmpty()) {
            for (DataStructure.EncodedEntry entry : entries) {
                if (entry == null || entry.category != 1) {
                    continue;
                }

                DataStructure.UrsRemark remark = ekeyDb.getUrsRemark(entry.key);
                String aliaName = remark == null ? null : remark.remarkTitle;
                lastChild = createInfoRow(contentContainer, entry.value != null ? entry.value : "", aliaName);
            }
            if (lastChild != null && lastChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lastChild.getLayoutParams();
                lp.bottomMargin = DensityUtil.dpToPx(16.0F);
                lastChild.setLayoutParams(lp);
            }
        } else {
            TextView tv = new TextView(this);
            tv.setText("无绑定账号");
            tv.setTextColor(Color.parseColor("#A3A0AC"));
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextSize(15);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dpToPx(12.0F);
            tv.setLayoutParams(params);
            contentContainer.addView(tv, params);
        }
    }


    /**
     * Starts the screen with no extras; everything it shows is read from the database and
     * DeviceInfo.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MigrateInfoConfirmActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns a new list holding the shared DeviceInfo.userInfo entries, so sorting never reorders
     * the shared list. The entry objects themselves are shared, though, and their sortOrder is
     * overwritten from the saved order map, keyed by each entry's salted encoding. Entries missing
     * from the map keep their current sortOrder.
     */
    protected ArrayList<DataStructure.EncodedEntry> getSortedAccounts() {
        ArrayList<DataStructure.EncodedEntry> result = new ArrayList<>();
        // copy the bound entries
        ArrayList<DataStructure.EncodedEntry> globalEntries = DeviceInfo.userInfo == null ? null : DeviceInfo.userInfo.entries;
        if (globalEntries != null) {
            result.addAll(globalEntries);
        }

        // fill saved order
        HashMap<String, Integer> saved = ekeyDb.getUrsOrder();
        for (DataStructure.EncodedEntry entry : result) {
            Integer order = saved.get(entry.getSaltedEncoded());
            if (order != null) {
                entry.sortOrder = order;
            }
        }

        // sort by saved order, descending
        Collections.sort(result, new Comparator<DataStructure.EncodedEntry>() {
            @Override
            public int compare(DataStructure.EncodedEntry a, DataStructure.EncodedEntry b) {
                // Sorts in descending order: for orders 3 and 1, compare(order-1 entry, order-3
                // entry) returns 3 - 1 = 2, which puts the order-3 entry first. Collections.sort
                // is stable, so entries with equal orders keep their copied order.
                return b.sortOrder - a.sortOrder;
            }
        });
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before initView, which reads every bound view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrate_info_confirm);
        setTitle("将军令升级确认");
        bindViews();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending config and upload subscriptions, so their callbacks no longer touch this
        // finished screen's views and dialogs.
        disposables.clear();
    }

    @Override
    protected void onPause() {
        // Drops the progress dialog before state is saved. dismissAllowingStateLoss avoids the
        // exception a normal dismiss can throw after onSaveInstanceState.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        super.onPause();
    }

    /**
     * Link style for the agreement title: a fixed link color and no underline, with subclasses
     * supplying onClick.
     */
    private static abstract class LinkColorSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5778A1"));
            ds.setUnderlineText(false);
        }
    }
}
