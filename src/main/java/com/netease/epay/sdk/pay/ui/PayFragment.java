/*
 * Base fragment for the payment verification screens, such as password, short password, SMS,
 * fingerprint and password-free. onAttach creates the EpayPayFragPresenter, which must exist
 * before initView(View) runs; every presenter-dependent path reports an error code and shows a
 * toast when it is null. initView(View) sets the title bar from `method` and wires both close and
 * back to presenter.closeClick(). initView(View, PayTableShowConfig) fills in order, pay-method,
 * coupon, installment, password-free, combined-payment and button views from static PayData state,
 * which the rest of the SDK also reads and writes. onPay hands a verification payload to
 * PayingActivity, and onResume ends the whole payment if the pay-method text has gone empty.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.BiometricsDisplayInfo;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.EnterCashierTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.EpayAmountBiz;
import com.netease.epay.sdk.base_pay.biz.FreePayOpenSelectTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EpayCashierDaTrackUtil;
import com.netease.epay.sdk.pay.biz.GetPayMethodVerifyItemsBiz;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.pay.presenter.EpayPayFragPresenter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入密码方式支付Fragment 包含密码，手机验证，快速支付
 */
public abstract class PayFragment extends SdkFragment implements View.OnClickListener, BackPressedListener {

    /**
     * 支付验证方式
     */
    public static class Method {
        /**
         * Codes held in `method`. The title switch in initView, refreshPayBtn and the verifyName
         * tracking value all compare against them; PayShorty and PayPwd both fall through to the
         * default title.
         */
        public static final int PayShorty = 1;
        public static final int PayPwd = 2;
        public static final int PaySms = 3;
        public static final int PayFinger = 4;
        public static final int PayEbank = 5;
        public static final int PayValidateFree = 6;
        public static final int PayPasswdFree = 7;
        public static final int PayFace = 8;
        public static final int PaySmsVVC = 9;
    }

    /**
     * Callbacks this fragment forwards to its presenter: the pay-method selector click, the
     * close/back click, and extra view setup after the title bar and button are configured.
     */
    public interface IPayPresenter {
        void selectorClick();

        void closeClick();

        void initView(View view);
    }

    /**
     * Assigned in onAttach. onClick, onPay and initView(View) check it for null, but
     * closeCurrentFragment and the combined-payment expand click call it without a check.
     */
    IPayPresenter presenter;

    /**
     * Chooses the title in initView, the button text in refreshPayBtn and the verifyName tracking
     * field, so it must be set before those run.
     */
    public int method;
    /**
     * Stays null when the layout has no btn_done view, which is why payResponse and refreshPayBtn
     * check it before use.
     */
    Button btnPay;
    /**
     * These combined-payment views are only looked up when combined payment is selected, in
     * initBalanceCombineView and initBalanceCombineAmount; until then they stay null.
     */
    private TextView tvBalanceTitle;
    private TextView tvBalanceAmount;
    private TextView tvCardTitle;
    private TextView tvCardAmount;
    private TextView tvSwitchCardArrow;
    private NetLoadImageView ivBalanceIcon;
    private NetLoadImageView ivCardIcon;

    /**
     * When non-empty, setupVerifyChangeListener shows the face-specific switch entry and passes it
     * this value; otherwise it shows the generic entry.
     */
    protected String originVerifyItem;

    /**
     * Only the short-password screen records a close event before the presenter handles closing;
     * both the title bar's close and back buttons end up here.
     */
    private void closeCurrentFragment() {
        if (this instanceof PayShortyFragment) {
            trackData("closeButtonClicked", null);
        }
        presenter.closeClick();
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true so the host treats the back press as consumed and does not pop anything
        // itself.
        closeCurrentFragment();
        return true;
    }

    /**
     * 切换验证方式时切换到对应的验证项
     *
     * @param payingActivity
     * @return
     */
    private EpayPayActvPresenter.VerifyChangeListener createVerifyChangeListener(PayingActivity payingActivity) {
        // The switch goes through showTargetFragment so a subclass can run it after its own
        // transition; the base version runs it immediately. The `true` argument is passed on to
        // PayingActivity.switchVerifyItem unchanged.
        return new EpayPayActvPresenter.VerifyChangeListener() {
            @Override
            public void onVerifyChange(String item) {
                PayFragment.this.showTargetFragment(null, () -> payingActivity.switchVerifyItem(item, true));
            }
        };
    }

    void initView(View view) {
        String title;
        // The title depends only on `method`. Fingerprint, validate-free and face screens get an
        // empty title, and any code not listed, including PayShorty and PayPwd, gets the password
        // title.
        switch (method) {
            case Method.PaySms:
                title = "输入短信验证码";
                break;
            case Method.PayFinger:
            case Method.PayValidateFree:
            case Method.PayFace:
                title = "";
                break;
            case Method.PayEbank:
                title = "确认支付";
                break;
            case Method.PayPasswdFree:
                title = "免密支付";
                break;
            case Method.PaySmsVVC:
                title = "输入语音验证码";
                break;
            default:
                title = "支付密码验证";
                break;
        }

        FragmentTitleBar fragmentTitleBar = (FragmentTitleBar) view.findViewById(R.id.ftb);
        fragmentTitleBar.setTitle(title);
        fragmentTitleBar.setSubtitleShow(false);
        fragmentTitleBar.setLogoVisibility(false);

        // When the pay controller is binding an account, a back arrow is shown instead of the
        // close icon; both buttons run the same close logic, so only the icon differs.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && payController.bindAccount) {
            fragmentTitleBar.setBackShow(true);
            fragmentTitleBar.setCloseShow(false);
        } else {
            fragmentTitleBar.setBackShow(false);
            fragmentTitleBar.setCloseShow(true);
        }
        fragmentTitleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });
        fragmentTitleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFragment();
            }
        });

        // Only a NetLoadImageView can load the chooser's remote icon. The instanceof test also
        // skips the block when the view is missing, because null fails instanceof.
        ImageView iv = view.findViewById(R.id.ivIcon);
        if (iv instanceof NetLoadImageView) {
            NetLoadImageView ivIcon = (NetLoadImageView) iv;
            if (PayData.nowPayChooser != null) {
                ivIcon.defaultRes(PayData.nowPayChooser.getIconDefaultRes());
                ivIcon.setImageUrl(PayData.nowPayChooser.getIconUrl());
            }
        }


        // The confirm button is optional in subclass layouts; when present, its clicks go to
        // onClick, which calls pay().
        if (view.findViewById(R.id.btn_done) != null) {
            btnPay = (Button) view.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("确认支付");
        }

        // The presenter's view setup runs last, after the title bar and button defaults above are
        // in place.
        if (presenter != null) {
            presenter.initView(view);
        } else {
            ExceptionUtil.uploadSentry("EP1938_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fresh presenter is created on every attach, before onViewCreated and any initView call
        // that needs it.
        presenter = new EpayPayFragPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Installs the switch-verification entry in the title bar; this only happens when the host
        // is a PayingActivity.
        PayFragment.this.setupVerifyChangeListener((FragmentTitleBar) view.findViewById(R.id.ftb));
        // Records an "enter" event and then a cashier-entry event each time the view is created,
        // so recreating the view records them again.
        trackData(null, null, "enter", null);
        new EnterCashierTrackEventBiz().execute(getActivity(), "epaySdkCashier");
    }

    /**
     * 设置标题栏的切换验证方式入口
     *
     * @param titleBar 标题栏
     */
    private void setupVerifyChangeListener(FragmentTitleBar titleBar) {
        // Outside PayingActivity there is no verification switching, so the title bar keeps no
        // switch entry.
        if (!(getActivity() instanceof PayingActivity)) {
            return;
        }

        PayingActivity payingActivity = (PayingActivity) getActivity();
        EpayPayActvPresenter.VerifyChangeListener verifyChangeListener = createVerifyChangeListener(payingActivity);

        // A null or empty originVerifyItem selects the generic switch entry; any other value
        // selects the face variant and is passed through.
        if (TextUtils.isEmpty(originVerifyItem)) {
            payingActivity.setVerifyChangeVisible(titleBar, verifyChangeListener);
        } else {
            payingActivity.setVerifyChangeFaceVisible(titleBar, originVerifyItem, verifyChangeListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Tapping the pay-method row tracks the current chooser's title, when one exists,
            // before opening the selector; the confirm button calls pay(); other view ids are
            // ignored.
            if (v.getId() == R.id.rl_paymethod_expand) {
                Map<String, String> params = new HashMap<>();
                if (PayData.nowPayChooser != null) {
                    params.put("resourceBitText", PayData.nowPayChooser.getTitle());
                }
                trackData("switchPayMethod", "otherPayMethod", "click", params);
                presenter.selectorClick();
            } else if (v.getId() == R.id.btn_done) {
                pay();
            }
        } else {
            ExceptionUtil.uploadSentry("EP1939_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * 在成功拿到验证密之后进行支付
     */
    public void onPay(JSONObject contentParam) {
        // rejectFreePay runs first, so a declined password-free offer is reported before paying.
        // If the host is not a PayingActivity, nothing more happens. A non-empty, non-SMS verify
        // item goes to baseVerifyResult. An empty or SMS item is sent straight as a pay request,
        // after marking the payload as switched on the front end with a one-element item list. For
        // example, with item "PAY_PASSWORD" and the fingerprint switch visible, biometric info is
        // added before baseVerifyResult.
        if (presenter != null) {
            rejectFreePay();
            if(getActivity() instanceof PayingActivity){
                if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem) && !PayData.isSMSVerifyPolicy(PayData.nowBaseVerifyItem)) {
                    if (shouldAddBiometricInfo(PayData.nowBaseVerifyItem)) {
                        PayData.addBiometricsInfo(contentParam);
                    }
                    ((PayingActivity) getActivity()).baseVerifyResult(contentParam, null);
                } else {
                    // 短信postContent增加前端切换后验证方式
                    LogicUtil.jsonPut(contentParam, "frontSwitchedVerifyItem", Boolean.TRUE);
                    // Builds a one-element JSON array holding the current base verify item,
                    // alongside the front-switch flag set just above.
                    LogicUtil.jsonPut(contentParam, "baseVerifyItemList", new JSONArray().put(PayData.nowBaseVerifyItem));
                    ((PayingActivity) getActivity()).sendPayRequest(contentParam);
                }
            }
        } else {
            ExceptionUtil.uploadSentry("EP1940_P", "PayFragment presenter is null");
            ToastUtil.show(getActivity(), "出错了");
        }
    }

    /**
     * 指纹支付开关变化
     *
     * @param biometricsSwitch true:打开支持指纹支付
     */
    private void onFingerprintCheckedChange(CompoundButton btn, boolean biometricsSwitch) {
        // Writes the choice back into shared PayData as "open" or "close";
        // refreshFingerprintPayView reads this field to restore the box. No tracking event is sent
        // when the display info is null.
        if (PayData.biometricsDisplayInfo != null) {
            PayData.biometricsDisplayInfo.defaultStatus = biometricsSwitch ? "open" : "close";
            new TrackEventBiz().execute(getActivity(), PayData.nowBaseVerifyItem);
        }
    }

    /**
     * 密码免密支付开关点击事件
     */
    private void onPasswdFreeCheckedChange(PayController payController, View view, CheckBox checkBox, CompoundButton button, boolean isChecked) {
        // The controller flag is set before the amount request, because the amount depends on
        // whether password-free is chosen. On failure, both the flag and the box are put back.
        payController.setSelectedOpenPasswordFreeButton(isChecked);
        new EpayAmountBiz().execute(getActivity(), PayData.nowPayChooser, new NetCallback<GetPayAmount>() {
            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                super.onUnhandledFail(host, response);
                // The listener is detached while the box is reverted; otherwise setChecked would
                // re-enter this method and fire another amount request. It is reattached
                // afterwards.
                payController.setSelectedOpenPasswordFreeButton(!isChecked);
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(!isChecked);
                checkBox.setOnCheckedChangeListener((CompoundButton btn, boolean checked) -> {
                    onPasswdFreeCheckedChange(payController, view, checkBox, btn, checked);
                });
            }

            @Override
            public void success(FragmentActivity host, GetPayAmount response) {
                // After initAmountData, the screen is rebuilt in one of two ways. If
                // PayData.needQueryVerifyItem is set, verify policies are fetched again and
                // PayingActivity reopens the current pay fragment. Otherwise the presenter re-runs
                // its setup on the same view. A null response changes nothing.
                if (response != null) {
                    response.initAmountData();
                    if (presenter != null) {
                        if (PayData.needQueryVerifyItem) {
                            new GetPayMethodVerifyItemsBiz()
                                    .execute(PayFragment.this.getActivity(), PayData.nowPayChooser, new NetCallback<VerifyPolicys>() {
                                        @Override
                                        public boolean parseFailureBySelf(NewBaseResponse response) {
                                            LogicUtil.showFragmentInActivity(PayBlockFragment.getInstance(), PayFragment.this.getActivity());
                                            return true;
                                        }

                                        @Override
                                        public void success(FragmentActivity fragmentHost, VerifyPolicys response) {
                                            // Risk data is stored whenever a response arrives. A
                                            // missing response or base policy is reported, and the
                                            // chooser is replaced with a new PayChooserImpl before
                                            // navigating.
                                            if (response != null) {
                                                PayData.riskVerifyDataCollectInfo = response.riskVerifyDataCollectInfo;
                                            }
                                            if (response == null || response.baseVerifyPolicy == null) {
                                                ExceptionUtil.uploadSentry("EP1988", "verifyPolicys is null");
                                                PayData.nowPayChooser = PayChooserImpl.newInstance();
                                            } else {
                                                PayData.nowPayChooser.setBaseVerifyPolicy(response.baseVerifyPolicy);
                                            }
                                            if (PayFragment.this.getActivity() instanceof PayingActivity) {
                                                ((PayingActivity) PayFragment.this.getActivity()).gotoCurrentPayFragment();
                                            }
                                        }
                                    });
                        } else {
                            presenter.initView(view);
                        }
                    }
                }
            }
        });
    }

    /**
     * 拒绝免密支付
     */
    private void rejectFreePay() {
        // The reject request is only sent when password-free was offered (openPasswordFreeInfo is
        // set), the controller exists, and the user left the opt-in unchecked. It passes a null
        // callback, so its result is not handled here.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController == null || payController.selectedOpenPasswordFreeButton || PayData.openPasswordFreeInfo == null) {
            return;
        }

        HttpClient.startRequest("reject_free_pay.htm",
                new JsonBuilder().build(), false, getActivity(), null, false);
    }

    /**
     * 支付
     */
    void pay() {
        // The base pay only records tracking: an opt-in event when password-free is selected, then
        // a finish event for the verify-name input. It sends no payment request.
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && payController.selectedOpenPasswordFreeButton) {
            new FreePayOpenSelectTrackEventBiz().execute(getActivity(), "payOpen", true);
        }
        trackData(null, "verifyNameInput", "finish", null);
    }

    /**
     * Returns false in the base class, reporting that this fragment did not show the result.
     */
    public boolean showPayResult(String result, String responseCode) {
        return false;
    }

    /**
     * Runs the target at once and ignores the view argument; subclasses can override this to delay
     * or wrap the switch.
     */
    public void showTargetFragment(View customBackArrowListenerView, Runnable targetFragment) {
        targetFragment.run();
    }

    /**
     * Re-enables the confirm button whatever the success value is, including null.
     */
    public void payResponse(Boolean success) {
        if (btnPay != null)
            btnPay.setEnabled(true);
    }

    /**
     * 免密支付适用支付
     */
    protected boolean hasPasswdFreePayView() {
        // True exactly when PayData holds password-free opening info, the same test
        // refreshPasswdFreePayView uses to show the switch.
        return PayData.openPasswordFreeInfo != null;
    }

    /**
     * 初始化免密支付View
     *
     * @param view
     */
    protected void refreshPasswdFreePayView(View view) {
        // With opening info, the agreement row and switch row are shown and filled; without it,
        // both rows are hidden. The protocol text's visibility is decided later by refreshPayBtn.
        if (PayData.openPasswordFreeInfo != null) {
            // 有免密支付信息时展示免密支付开关
            view.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            //免密支付协议
            List<SignAgreementInfo> agreements = PayData.openPasswordFreeInfo.passFreePayAgreements;
            // The agreement link text is only replaced when at least one agreement exists;
            // otherwise tv_protocol keeps its existing text.
            if (agreements != null && agreements.size() > 0) {
                TextView protocol = (TextView) view.findViewById(R.id.tv_protocol);
                protocol.setText(
                        SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree),
                                PayData.openPasswordFreeInfo.passFreePayAgreements, R.color.epaysdk_v3_Text_Secondary));
                protocol.setMovementMethod(LinkMovementMethod.getInstance());
                // A transparent highlight stops a tapped link from leaving a colored background;
                // LinkMovementMethod is what makes the link spans clickable.
                protocol.setHighlightColor(0);
            }

            // The box is only enabled and bound when a pay controller exists; otherwise it keeps
            // its layout state and has no listener.
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_addcard_agree_pact);
            PayController payController = (PayController) ControllerRouter.getController("pay");
            if (payController != null) {
                checkBox.setClickable(true);
                checkBox.setFocusable(true);
                // The saved choice is restored before this call attaches its listener, so
                // restoring it does not trigger an amount request.
                checkBox.setChecked(payController.selectedOpenPasswordFreeButton);
                checkBox.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> {
                    onPasswdFreeCheckedChange(payController, view, checkBox, button, isChecked);
                });
            }

            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                ((TextView) view.findViewById(R.id.tv_passwd_free_pay_open_title)).setText(PayData.openPasswordFreeInfo.openTitle);
            }

            // The tip image is shown and loaded only when a tip URL is present; otherwise it is
            // hidden.
            NetLoadImageView ivTip = (NetLoadImageView) view.findViewById(R.id.iv_passwd_free_pay_open_tip);
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                ivTip.setVisibility(View.VISIBLE);
                ivTip.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip).setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                ivTip.setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            view.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }

    /**
     * 指纹支付view
     *
     * @param view
     */
    protected void refreshFingerprintPayView(View view) {
        // Requires both the display info and the switcher row in this layout; when either is
        // missing, the method returns and the view is left untouched.
        if (PayData.biometricsDisplayInfo == null) {
            return;
        }
        View biometricsLayout = view.findViewById(R.id.rl_passwd_fingerprint_switcher);
        if (biometricsLayout == null) {
            return;
        }

        biometricsLayout.setVisibility(View.VISIBLE);
        TextView tvBiometricsTitle = view.findViewById(R.id.tv_passwd_fingerprint_open_title);
        if (!TextUtils.isEmpty(PayData.biometricsDisplayInfo.displayDesc)) {
            tvBiometricsTitle.setText(PayData.biometricsDisplayInfo.displayDesc);
        } else {
            tvBiometricsTitle.setText("开启指纹支付");
        }

        CheckBox cbFingerprintPact = view.findViewById(R.id.cb_fingerprint_pact);
        // The box starts checked only when defaultStatus is exactly "open"; null or any other
        // value leaves it unchecked.
        cbFingerprintPact.setChecked(PayData.biometricsDisplayInfo != null && TextUtils.equals("open", PayData.biometricsDisplayInfo.defaultStatus));
        cbFingerprintPact.setOnCheckedChangeListener((CompoundButton button, boolean biometricsSwitch) -> {
            onFingerprintCheckedChange(button, biometricsSwitch);
        });
    }

    private void refreshBalanceCombineView(View view) {
        // When balance or wallet-balance combined payment is selected, the single-method container
        // is swapped for the combined container. If no combinable chooser exists, an error is
        // reported and both containers keep their current visibility.
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            IPayChooser payChooser = PayData.getNowCombinePayChooser();
            if (payChooser == null) {
                ExceptionUtil.uploadSentry("EP1975", "组合支付 可组合支付方式为空");
                return;
            }

            view.findViewById(R.id.ll_pay_method_container).setVisibility(View.GONE);
            view.findViewById(R.id.ll_pay_balance_combine_container).setVisibility(View.VISIBLE);

            //点击切换支付方式,展开组合支付方式选择列表
            View llCombinePaymethodExpand = view.findViewById(R.id.ll_balance_combime_paymethod_expand);
            llCombinePaymethodExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same selector as the pay-method row; unlike onClick, this path
                    // does not check the presenter for null.
                    presenter.selectorClick();
                }
            });
            initBalanceCombineView(view, payChooser);
            initBalanceCombineAmount(view);
        } else {
            view.findViewById(R.id.ll_pay_method_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_pay_balance_combine_container).setVisibility(View.GONE);
        }
    }

    private void initBalanceCombineView(View view, IPayChooser payChooser) {
        tvBalanceTitle = (TextView) view.findViewById(R.id.tvBalanceTitle);
        tvBalanceAmount = (TextView) view.findViewById(R.id.tvBalanceAmount);
        ivBalanceIcon = (NetLoadImageView) view.findViewById(R.id.ivBalanceIcon);
        tvCardTitle = (TextView) view.findViewById(R.id.tvCardTitle);
        tvSwitchCardArrow = (TextView) view.findViewById(R.id.tvSwitchCardArrow);
        ivCardIcon = (NetLoadImageView) view.findViewById(R.id.ivCardIcon);

        // A wallet-balance chooser takes its title text, amount, icon and optional tips from
        // walletBalanceInfo; any other chooser uses balanceInfo's title, amount and icon.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            tvBalanceTitle.setText("藏宝阁钱包");
            tvBalanceAmount.setText("支付¥" + PayData.walletBalanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.walletBalanceInfo.getIconDefaultRes()).setImageUrl(PayData.walletBalanceInfo.getIconUrl());
            ImageView tips = view.findViewById(R.id.iv_balance_tips);
            if (!TextUtils.isEmpty(PayData.walletBalanceInfo.tips)) {
                tips.setVisibility(View.VISIBLE);
                tips.setOnClickListener((View listener) -> {
                    showWalletBalanceTips(listener);
                });
            } else {
                tips.setVisibility(View.GONE);
            }
        } else {
            tvBalanceTitle.setText(PayData.balanceInfo.getTitle());
            tvBalanceAmount.setText("支付¥" + PayData.balanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.balanceInfo.getIconDefaultRes()).setImageUrl(PayData.balanceInfo.getIconUrl());
        }
        // The second row shows the combinable chooser passed in, and its arrow decides whether
        // that chooser can be swapped.
        tvCardTitle.setText(payChooser.getTitle());
        ivCardIcon.defaultRes(payChooser.getIconDefaultRes()).setImageUrl(payChooser.getIconUrl());
        if (showSwitchCombineChooser()) {
            tvSwitchCardArrow.setVisibility(View.VISIBLE);
            tvSwitchCardArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayBalanceCombineChooserFragment.showPayBalanceCombineFragment(getActivity());
                }
            });
        } else {
            tvSwitchCardArrow.setVisibility(View.GONE);
        }
    }

    /**
     * The switch arrow needs at least one combine card plus either a second card or a combine
     * balance. For example, 1 card and no balance gives false, 1 card with a balance gives true,
     * and 2 cards give true.
     */
    private static boolean showSwitchCombineChooser() {
        return PayData.combineCardInfos != null
                && !PayData.combineCardInfos.isEmpty()
                && (PayData.combineCardInfos.size() > 1 || PayData.combineBalanceInfo != null);
    }

    /**
     * Shows walletBalanceInfo.tips in a message dialog; the tapped view is not used.
     */
    private void showWalletBalanceTips(View view) {
        new TitleMessageFragment.Builder()
                .setMsg(PayData.walletBalanceInfo.tips)
                .show(getActivity());
    }

    /**
     * 展示组合支付金额及优惠信息
     *
     * @param view
     */
    private void initBalanceCombineAmount(View view) {
        // Without the combined amount result, an error is reported and the amount and discount
        // views are left as they were.
        if (PayData.combineGetPayAmount == null) {
            ExceptionUtil.uploadSentry("EP1972", "组合支付 获取支付金额为空");
            return;
        }

        String displayAmout;
        // The balance amount is shown only for a wallet-balance chooser with no combine quick-pay
        // id and a combine balance present; otherwise the quick-pay amount is used. An empty
        // result leaves tvCardAmount's text unchanged.
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo
                && TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
            displayAmout = PayData.combineGetPayAmount.displayBalanceAmount;
        } else {
            displayAmout = PayData.combineGetPayAmount.displayQuickPayAmount;
        }
        tvCardAmount = (TextView) view.findViewById(R.id.tvCardAmount);
        if (!TextUtils.isEmpty(displayAmout)) {
            tvCardAmount.setText("支付¥" + displayAmout);
        }

        View llTop = view.findViewById(R.id.rlOrderContainer);
        TextView tvOriginAmount = (TextView) view.findViewById(R.id.tv_original_amount);
        TextView tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
        TextView tvReturnDiscount = (TextView) view.findViewById(R.id.tvReturnDiscount);
        TextView tvTotalAmount = (TextView) view.findViewById(R.id.tv_paymethod_order_amount);

        // The text starts with a two-character prefix, "¥ ". The first span sizes those two
        // characters at 22dp, and the second sizes the rest at 34dp; the `true` makes the sizes
        // density-independent. For example, "¥ 12.50" puts "12.50" at 34dp.
        String payOrderAmount = "¥ " + PayData.combineGetPayAmount.displayPayOrderAmount;
        SpannableString ss = new SpannableString(payOrderAmount);
        AbsoluteSizeSpan spantxt = new AbsoluteSizeSpan(22, true);
        ss.setSpan(spantxt, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spantxt = new AbsoluteSizeSpan(34, true);
        ss.setSpan(spantxt, 2, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTotalAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvTotalAmount.setText(ss);

        //商品优惠券 支付可返优惠劵都为空时，隐藏RlOrderContainer
        if (TextUtils.isEmpty(PayData.combineGetPayAmount.orderCouponDesc) && TextUtils.isEmpty(PayData.combineGetPayAmount.payReturnCouponDesc)) {
            llTop.setVisibility(View.GONE);
        } else {
            llTop.setVisibility(View.VISIBLE);
            // Both fields must be decimal strings, because new BigDecimal throws
            // NumberFormatException otherwise. The original price appears only when it is strictly
            // larger; for example, 100.00 against 90.00 shows it, and equal values hide it.
            BigDecimal orderAmount = new BigDecimal(PayData.combineGetPayAmount.orderAmount);
            BigDecimal payOrderAmounts = new BigDecimal(PayData.combineGetPayAmount.displayPayOrderAmount);
            if (orderAmount.compareTo(payOrderAmounts) > 0) {
                tvOriginAmount.setVisibility(View.VISIBLE);
                String originPrice = String.format("原价¥%s，", PayData.combineGetPayAmount.orderAmount);
                SpannableString ssSp = new SpannableString(originPrice);
                // The span stops one character short, so the trailing full-width comma is not
                // struck through.
                ssSp.setSpan(new StrikethroughSpan(), 0, ssSp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginAmount.setText(ssSp);
            } else {
                tvOriginAmount.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(PayData.combineGetPayAmount.orderCouponDesc)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(PayData.combineGetPayAmount.orderCouponDesc);
            } else {
                tvDiscount.setVisibility(View.GONE);
                // With no order coupon, the enclosing llDiscount row is hidden as well, not just
                // its text.
                view.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(PayData.combineGetPayAmount.payReturnCouponDesc)) {
                tvReturnDiscount.setVisibility(View.VISIBLE);
                tvReturnDiscount.setText(PayData.combineGetPayAmount.payReturnCouponDesc);
            } else {
                tvReturnDiscount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否需要在验证报文中附加生物识别信息
     *
     * @param verifyItem
     * @return
     */
    private boolean shouldAddBiometricInfo(String verifyItem) {
        // Biometric info is attached only when this fragment's view exists, its fingerprint
        // switcher is visible, and the item is one of the three listed; every other case returns
        // false.
        View rootView = getView();
        if (rootView == null) {
            return false;
        }
        View vBiometricSwitch = rootView.findViewById(R.id.rl_passwd_fingerprint_switcher);
        if (vBiometricSwitch != null && vBiometricSwitch.getVisibility() == View.VISIBLE) {
            return TextUtils.equals("PAY_PASSWORD", verifyItem) || TextUtils.equals("SHORT_PAY_PASSWORD", verifyItem)
                    || TextUtils.equals("FACE_RECOGNITION", verifyItem);
        }
        return false;
    }

    /**
     * 页面数据丢失时结束支付
     */
    private void checkDataLost() {
        // Treats an empty tv_paymethod as lost page data, because initView fills it from
        // bankCardDesc. It then resets the biz to the original, finishes the payment and pops all
        // activities except one. With no view yet, nothing is checked.
        View view = getView();
        if (view == null) {
            return;
        }
        TextView str = UiUtil.findById(view, R.id.tv_paymethod);
        if (TextUtils.isEmpty(str.getText())) {
            CoreData.biz = EpayBiz.ORIGINAL_BIZ;
            LogicUtil.finishPay();
            FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptOne(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lost-data check runs on every resume, after the superclass handles resume.
        checkDataLost();
    }

    /**
     * With the password-free opt-in selected, the button text names agreeing to the protocol, and
     * the button and tv_protocol are shown. Otherwise the text is plain and tv_protocol is hidden.
     * The short-password screen hides the button only in the non-opted-in branch.
     */
    protected void refreshPayBtn(View view) {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        if (payController != null && payController.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                if (method == Method.PayFinger) {
                    btnPay.setText("同意协议并指纹支付");
                } else {
                    btnPay.setText("同意协议并支付");
                }
                btnPay.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                if (method == Method.PayFinger) {
                    btnPay.setText("指纹支付");
                } else {
                    btnPay.setText("确认支付");
                }
                if (method == Method.PayShorty)
                    btnPay.setVisibility(View.GONE);
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }
    }

    /**
     * Adds verifyName, derived from `method`, to the given map, which is modified in place, and
     * sends the event through the cashier tracking helper. A null map is replaced by a new one.
     */
    public void trackData(String action, String element, String actionType, Map<String, String> otherData) {
        if (otherData == null)
            otherData = new HashMap<>();
        otherData.put("verifyName", EpayCashierDaTrackUtil.getTrackDataPayVerifyName(method));
        EpayCashierDaTrackUtil.trackData(action, element, actionType, otherData);
    }

    /**
     * Sends a "pay"/"payInfo" event with the chooser-derived isNewUser value, a constant
     * cardStatus, and a state taken from the fragment's subclass. Subclasses not listed send a
     * null state.
     */
    public void trackData(String action, Map<String, String> otherData) {
        if (otherData == null)
            otherData = new HashMap<>();
        otherData.put("isNewUser", EpayCashierDaTrackUtil.getPayMethodByPayChooser(PayData.nowPayChooser));
        otherData.put("cardStatus", "4");
        String state = null;
        if (this instanceof PayShortyFragment) {
            state = "shortpsd";
        } else if (this instanceof PayPwdFragment) {
            state = "longpsd";
        } else if (this instanceof PaySmsFragment) {
            state = "smscode";
        } else if (this instanceof PayFingerFragment) {
            state = "fingerprint";
        }
        otherData.put("state", state);
        DATrackUtil.trackEvent(action, "pay", "payInfo", otherData);
    }

    /**
     * @param view
     * @param payTableShowConfig 控制支付方式页展示内容、服务端可控制
     */
    public void initView(View view, PayTableShowConfig payTableShowConfig) {
        // The order matters here. The order-info and account helpers run first, then the
        // pay-method, coupon, label and installment views. Password-free and combined-payment run
        // next, and refreshPayBtn runs last so that it decides the button text and tv_protocol
        // visibility.
        PayUiHelper.initOrderInfoView(this, view, payTableShowConfig);
        PayUiHelper.initSwitchAccountView(this, view, payTableShowConfig);

        TextView tvPayMethod = UiUtil.findById(view, R.id.tv_paymethod);
        tvPayMethod.setText(payTableShowConfig.bankCardDesc);

        ImageView ivPayMethodTips = UiUtil.findById(view, R.id.iv_pay_method_tips);
        if (!TextUtils.isEmpty(payTableShowConfig.showPayTips)) {
            ivPayMethodTips.setVisibility(View.VISIBLE);
            ivPayMethodTips.setOnClickListener(v -> {
                showPayTipsDialog(payTableShowConfig, v);
            });
        } else {
            ivPayMethodTips.setVisibility(View.GONE);
        }

        //优惠、优惠券、优惠详情
        TextView tvDiscount = (TextView) view.findViewById(R.id.tv_pay_method_discount);
        TextView tvCouponInfo = (TextView) view.findViewById(R.id.tvCouponInfo);
        if (PayData.nowPayChooser != null && !TextUtils.isEmpty(PayData.nowPayChooser.getCouponInfo())) {
            // The coupon text goes on its own line (tvCouponInfo) when the pay-method description
            // is longer than 16 characters, and inline (tvDiscount) otherwise. For example, a
            // 20-character description selects tvCouponInfo.
            if (tvPayMethod.getText().length() > 16) {
                tvCouponInfo.setVisibility(View.VISIBLE);
                tvCouponInfo.setText(PayData.nowPayChooser.getCouponInfo());
                tvDiscount.setVisibility(View.GONE);
            } else {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(PayData.nowPayChooser.getCouponInfo());
                tvCouponInfo.setVisibility(View.GONE);
            }
        } else {
            tvCouponInfo.setVisibility(View.GONE);
            tvDiscount.setVisibility(View.GONE);
        }

        //显示标签
        if (!TextUtils.isEmpty(payTableShowConfig.ebankCardLabel)) {
            TextView tvLabel = UiUtil.findById(view, R.id.tvLabel);
            tvLabel.setVisibility(View.VISIBLE);
            tvLabel.setText(payTableShowConfig.ebankCardLabel);
        }

        View selectPayMethod = view.findViewById(R.id.rl_paymethod_expand);
        selectPayMethod.setOnClickListener(this);

        View payInstallmentLayout = view.findViewById(R.id.rl_pay_installment);
        TextView payInstallmentInfo = (TextView) view.findViewById(R.id.tv_pay_installment_info);//分期信息
        ImageView ivInstallmentTips = (ImageView) view.findViewById(R.id.iv_pay_installment_tips);//icon
        View ivSelector = view.findViewById(R.id.iv_paymethod_selector);
        // With installments, the shared paySubBizType is set, and the selector arrow and
        // pay-method row are hidden, so the method cannot be switched from here. The else branch
        // leaves paySubBizType as it was.
        if (payTableShowConfig.showInstallmentInfo) {//开通分期
            PayData.paySubBizType = "instalPay";
            //有分期后箭头消失，同时卡片不可点击
            ivSelector.setVisibility(View.GONE);
            selectPayMethod.setVisibility(View.GONE);

            payInstallmentLayout.setVisibility(View.VISIBLE);
            payInstallmentInfo.setText(payTableShowConfig.installmentInfo);

            ivInstallmentTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip icon shows a dialog only when installment detail text exists;
                    // otherwise the tap does nothing.
                    if (!TextUtils.isEmpty(payTableShowConfig.installmentDetail)) {
                        new TitleMessageFragment.Builder()
                                .setMsg(payTableShowConfig.installmentDetail)
                                .show(getActivity());
                    }
                }
            });

            initAgreementView(view, payTableShowConfig);
        } else {
            ivSelector.setVisibility(View.VISIBLE);
            selectPayMethod.setVisibility(View.VISIBLE);
            payInstallmentLayout.setVisibility(View.GONE);
        }

        // 免密支付信息
        refreshPasswdFreePayView(view);

        // 组合支付
        refreshBalanceCombineView(view);

        // 配置支付按钮文案
        refreshPayBtn(view);
    }

    /**
     * Shows showPayTips in a message dialog; the tapped view is not used.
     */
    private void showPayTipsDialog(PayTableShowConfig payTableShowConfig, View v) {
        new TitleMessageFragment.Builder()
                .setMsg(payTableShowConfig.showPayTips)
                .show(getActivity());

    }

    /**
     * Used only in the installment branch. A non-empty agreement URL shows the divider and the
     * link text, which opens the URL in WebViewActivity; otherwise both are hidden.
     */
    private static void initAgreementView(View view, PayTableShowConfig config) {
        TextView tvProtocols = (TextView) view.findViewById(R.id.tv_pay_installment_agreement);
        View viewDivide = view.findViewById(R.id.v_pay_installment_agreement);

        if (!TextUtils.isEmpty(config.agreementUrl)) {
            viewDivide.setVisibility(View.VISIBLE);
            tvProtocols.setVisibility(View.VISIBLE);
            tvProtocols.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.launch(view.getContext(), config.agreementUrl);
                }
            });
        } else {
            viewDivide.setVisibility(View.GONE);
            tvProtocols.setVisibility(View.GONE);
        }
    }

}
