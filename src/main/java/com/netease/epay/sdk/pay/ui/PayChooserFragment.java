/*
 * Shows the payment-method picker as three lists: selectable methods, banks offered for
 * specific-card payment, and methods that can't be used now. Tapping a selectable method
 * dispatches on its runtime type. Balance, card, wallet and password-free choices go through
 * queryDiscountWithPayMethod, which posts get_pay_amount.htm and then calls refreshHomeData to
 * reload home data (when BaseData.needValidateFree) and return the PayingActivity to its current
 * pay fragment. Other choices route to the face or h5onlinebank controllers, CardPayActivity,
 * account switching or EBankOpenLogic. Selection state is shared through static PayData and
 * BaseData fields and through the "pay" controller's bankStyleId and supportGateSign.
 */
package com.netease.epay.sdk.pay.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.PayTableShowConfigHelper;
import com.netease.epay.sdk.base_pay.biz.OtherTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.FirstBindCardInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.LargeAmountPayInfo;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.SpecificCardInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountInfo;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.HomePageRequest;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.listener.BackPressedListener;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener of the main list only; the specific-card list has its own anonymous
 * listener, and the unusable list has none, so its rows can't start a payment. Back presses reach
 * this class through handleBackPressed.
 */
public class PayChooserFragment extends SdkFragment implements AdapterView.OnItemClickListener, IFullScreenDialogFragment,
        BackPressedListener {

    /**
     * Set by addPaymentsHeader. Both item-click handlers then subtract one from the position,
     * because each visible list has a header at position 0 that the adapter does not know about.
     */
    private boolean hasListViewTitle = false;
    /**
     * Backs lvPayments; it is refreshed after home data is reloaded so rows reflect the new
     * pay-method data.
     */
    private PayChooserAdapter adapter;
    /**
     * Stays null until an Ebank row is tapped; onResume and onDestroy pass lifecycle events to it
     * only when it exists.
     */
    private EBankOpenLogic eBankOpenLogic;
    private ListView lvPayments;
    private ListView lvSpecificCardPayments;
    private ListView lvUnUsablePayments;

    /**
     * Must run after initRecommendPay and initOtherPay, because a header is added only to lists
     * that are visible by then. The flag is set even if no list gets a header.
     */
    private void addPaymentsHeader(LayoutInflater inflater) {
        hasListViewTitle = true;
        if (lvPayments.getVisibility() == View.VISIBLE) {
            // Inflated with a null parent so it can be added as a list header rather than attached
            // to a container.
            View titleView = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            ((TextView) titleView.findViewById(R.id.epay_pay_method_title)).setText("支付方式");
            // The third argument makes the header non-selectable, so taps on it never reach
            // onItemClick.
            lvPayments.addHeaderView(titleView, null, false);

            // Called after the header is added, so the list height is updated with the header row
            // in place.
            UiUtil.updateHeightExactly(lvPayments);
        }

        if (lvSpecificCardPayments.getVisibility() == View.VISIBLE) {
            View titleView = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            ((TextView) titleView.findViewById(R.id.epay_pay_method_title)).setText("添加以下银行卡支付");
            lvSpecificCardPayments.addHeaderView(titleView, null, false);

            UiUtil.updateHeightExactly(lvSpecificCardPayments);
        }

        if (lvUnUsablePayments.getVisibility() == View.VISIBLE) {
            View titleView = inflater.inflate(R.layout.epaysdk_layout_epay_title, null);
            ((TextView) titleView.findViewById(R.id.epay_pay_method_title)).setText("以下支付方式暂不可用");
            lvUnUsablePayments.addHeaderView(titleView, null, false);

            UiUtil.updateHeightExactly(lvUnUsablePayments);
        }
    }

    /**
     * If no "pay" controller is registered, nothing happens. Auto-popping or scan-pay flows just
     * finish the activity; every other flow reports USER_ABORT to the controller, which decides
     * how to end the payment.
     */
    private void exitPay() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            if (controller.shouldAutoPopCheckoutPage() || controller.isScanPay())
                getActivity().finish();
            else
                controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        }
    }

    /**
     * Maps the current chooser to the isNewUser tracking value: a Card gives "quickPay", a
     * BalanceInfo gives "balancePay", and any other type, or null, gives null.
     */
    private String getPayMethodByPayChooser(IPayChooser payChooser) {
        String payMethod = null;
        if (payChooser instanceof Card) {
            payMethod = "quickPay";
        } else if (payChooser instanceof BalanceInfo) {
            payMethod = "balancePay";
        }
        return payMethod;
    }

    /**
     * When home data must be revalidated and the host is a PayingActivity, the data is reloaded
     * before the combine-pay page opens. The page opens on both success and failure. On success,
     * pay-method data is rebuilt and the adapter refreshed first.
     */
    private void gotoBalanceCombinePay(IPayChooser iPayChooser) {
        if (BaseData.needValidateFree && getActivity() instanceof PayingActivity) {

            new HomePageRequest((PayingActivity) getActivity()).refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse newBaseResponse) {
                    PayBalanceCombineFragment.showPayBalanceCombineFragment(getActivity(), iPayChooser);
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, HomeData response) {
                    if (response != null) {
                        response.initPayMethodData();
                        adapter.refreshData();
                    }
                    PayBalanceCombineFragment.showPayBalanceCombineFragment(getActivity(), iPayChooser);
                }
            });
        } else {
            PayBalanceCombineFragment.showPayBalanceCombineFragment(getActivity(), iPayChooser);
        }
    }

    /**
     * If password-free pay is already the current method, the view returns to the pay page with no
     * request. Otherwise the stored PayData.passwdFreePayInfo, not the tapped row, is sent for a
     * discount query.
     */
    private void gotoPasswdFreePayInfo() {
        if (PayData.nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        } else {
            queryDiscountWithPayMethod(PayData.passwdFreePayInfo);
        }
    }

    /**
     * Same pattern as gotoPasswdFreePayInfo. An already selected wallet balance skips the request,
     * and otherwise the stored PayData.walletBalanceInfo is queried.
     */
    private void gotoWalletBalanceInfo() {
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        } else {
            queryDiscountWithPayMethod(PayData.walletBalanceInfo);
        }
    }

    private void initOtherPay(View view) {
        lvSpecificCardPayments = view.findViewById(R.id.lv_payments_specific_card_list);
        PaySpecificCardChooserAdapter specificCardChooserAdapter = new PaySpecificCardChooserAdapter(getActivity());
        // An empty adapter hides the list, which also keeps addPaymentsHeader from giving it a
        // header.
        if (specificCardChooserAdapter.getCount() == 0) {
            lvSpecificCardPayments.setVisibility(View.GONE);
        } else {
            lvSpecificCardPayments.setVisibility(View.VISIBLE);
            lvSpecificCardPayments.setAdapter(specificCardChooserAdapter);

            lvSpecificCardPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same header offset as onItemClick: with a header, the first bank row arrives
                    // as position 1 and maps to adapter item 0.
                    if (hasListViewTitle)
                        position -= 1;//需要-1

                    IPayChooser payChooser = specificCardChooserAdapter.getItem(position);

                    if (!payChooser.isUsable()) {
                        return;
                    }

                    // Tracked as a sign (bind-card) payment, the same event the main list uses for
                    // new-card rows.
                    trackData("switchPayMethod", "signPay", "click", null);

                    if (payChooser instanceof SpecificCardInfo) {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            // SpecificCardInfo rows are read as FirstBindCardInfo. Their bank
                            // style and gate-sign flag are handed to the pay controller for
                            // CardPayActivity to use.
                            controller.bankStyleId = ((FirstBindCardInfo) payChooser).bankStyleId;
                            controller.supportGateSign = ((FirstBindCardInfo) payChooser).supportGateSign;
                        }
                    } else {
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            // Other rows clear both controller fields so a bank style chosen
                            // earlier does not carry over into this bind-card flow.
                            controller.bankStyleId = null;
                            controller.supportGateSign = false;
                        }
                    }
                    Bundle data = new Bundle();
                    // Tells CardPayActivity that it was opened from this chooser.
                    data.putBoolean("IS_FROM_PAY_CHOOSER", true);
                    JumpUtil.go2Activity(getActivity(), CardPayActivity.class, data);
                }
            });
        }

        lvUnUsablePayments = view.findViewById(R.id.lv_payments_unusable_list);
        // Rows here can't be picked, since this list gets an adapter but no click listener.
        PayChooserAdapter unUsableAdapter = new PayUnusableChooserAdapter(getActivity());
        if (unUsableAdapter.getCount() == 0) {
            lvUnUsablePayments.setVisibility(View.GONE);
        } else {
            lvUnUsablePayments.setVisibility(View.VISIBLE);
            lvUnUsablePayments.setAdapter(unUsableAdapter);
        }
    }

    /**
     * Close mode (no method chosen yet) hides the done button and the expand row, shows the footer
     * divider, and sets a 40dp bottom margin on the scroll view. In back mode both controls just
     * call onBackClick.
     */
    private void initOtherView(View view) {
        final LongCommonButton btnDone = view.findViewById(R.id.btn_done);
        final View rlPayMethodUpExpand = view.findViewById(R.id.rl_paymethod_upexpand);
        final View svPayments = view.findViewById(R.id.sv_payments_root);
        final View vDivider = view.findViewById(R.id.v_divider_footer);

        if (isShowClose()) {
            btnDone.setVisibility(View.GONE);
            rlPayMethodUpExpand.setVisibility(View.GONE);
            vDivider.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) svPayments.getLayoutParams();
            // The dp value is converted to pixels for the current screen before it is stored as a
            // layout margin.
            layoutParams.bottomMargin = UiUtil.dp2px(getActivity(), 40);
            svPayments.setLayoutParams(layoutParams);
            svPayments.requestLayout();
        } else {
            btnDone.setVisibility(View.VISIBLE);
            rlPayMethodUpExpand.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.GONE);

            btnDone.setOnClickListener(this::onDoneClick);
            rlPayMethodUpExpand.setOnClickListener(this::onPayMethodExpandClick);
        }
    }

    private void initRecommendPay(LayoutInflater inflater, View view) {
        lvPayments = view.findViewById(R.id.lv_payments_list);

        lvPayments.setOnItemClickListener(this);
        // Keeps a divider from being drawn under the header added later by addPaymentsHeader.
        lvPayments.setHeaderDividersEnabled(false);

        adapter = new PayChooserAdapter(getActivity());
        lvPayments.setAdapter(adapter);
    }

    private void initTitleBar(FragmentTitleBar ftb) {
        // Close and back are shown exclusively, driven by the same isShowClose check used by
        // handleBackPressed.
        ftb.setCloseShow(isShowClose());
        ftb.setBackShow(!isShowClose());
        ftb.setBackIcon(R.drawable.epaysdk_icon_pay_choose_unfold);

        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick();
            }
        });

        ftb.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    /**
     * True when PayData.nowPayChooser is a PayChooserImpl, which is how showPayChooserFragment
     * leaves it after clearing a combine-pay selection. In that state the page offers close (exit
     * pay) instead of back.
     */
    private static boolean isShowClose() {
        return PayData.nowPayChooser instanceof PayChooserImpl;
    }

    private boolean isSupportPasswdFree(IPayChooser payChooser) {
        // Both conditions are needed: the chooser must implement the interface and also report
        // support for this payment.
        return (payChooser instanceof ISupportPasswdFreePay) && ((ISupportPasswdFreePay) payChooser).supportPasswdFreePay();
    }

    /**
     * Tracking always happens. Returning to the pay page, after restoring the paying card from the
     * chosen one, happens only when the host is a PayingActivity.
     */
    private void onBackClick() {
        trackData("backButtonClicked", null);

        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setPayingCardFromChosen();
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    private void onCloseClick() {
        // exitPay is passed as the callback, so leaving happens only if the retain check lets the
        // user go.
        PayRetainHelper.check(getActivity(), false, this::exitPay);
    }

    private void onDoneClick(View v) {
        onBackClick();
    }

    private void onPayMethodExpandClick(View v) {
        onBackClick();
    }

    /**
     * With revalidation on and a PayingActivity host, home data is requested again. On success,
     * pay-method data is rebuilt, the adapter refreshed and the current chooser updated, in that
     * order, before the pay page is shown. A failed request goes straight back to the pay page.
     * Without revalidation the pay page is shown at once.
     */
    private void refreshHomeData() {
        if (BaseData.needValidateFree && getActivity() instanceof PayingActivity) {
            FragmentActivity activity = getActivity();
            new HomePageRequest((PayingActivity) activity).refreshHomeData(new NetCallback<HomeData>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse bizResponse) {
                    ((PayingActivity) getActivity()).showCurrentPayFragment();
                    return true;
                }

                @Override
                public void success(FragmentActivity activity, HomeData response) {
                    if (response != null) {
                        response.initPayMethodData();
                        adapter.refreshData();
                        response.updateNowPayChooser();
                    }
                    // The host is checked again because the response can arrive after the
                    // fragment's activity has changed. A mismatch is reported as EP1981 and the
                    // pay page is not shown.
                    if (getActivity() instanceof PayingActivity) {
                        ((PayingActivity) getActivity()).showCurrentPayFragment();
                    } else {
                        ExceptionUtil.uploadSentry("EP1981", "当前页面类型不符合预期");
                    }
                }
            });
        } else {
            ((PayingActivity) getActivity()).showCurrentPayFragment();
        }
    }

    /**
     * Entry point for opening the chooser. A combine-pay selection (balance or wallet balance) is
     * cleared first, which also switches the page into close mode through isShowClose.
     */
    public static void showPayChooserFragment(FragmentActivity activity) {
        if (PayData.selectBalanceCombinePay() || PayData.selectWalletBalanceCombinePay()) {
            PayData.combineCardInfos = null;
            PayData.combineQuickPayId = null;
            PayData.combineBalanceInfo = null;
            PayData.nowPayChooser = PayChooserImpl.newInstance();
        }
        // Pre-authorisation and installment payments open the chooser without reloading home data.
        if ("preAuth".equals(BaseData.payType) || "installment".equals(BaseData.payType)) {
            showPayChooserFragment(activity, null, null);
        } else {
            if (BaseData.needValidateFree && activity instanceof PayingActivity) {

                // The fragment is shown on both success and failure. Unlike refreshHomeData,
                // success here runs the full initHomeData with the activity.
                new HomePageRequest((PayingActivity) activity).refreshHomeData(new NetCallback<HomeData>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse bizResponse) {
                        showPayChooserFragment(activity, null, null);
                        return true;
                    }

                    @Override
                    public void success(FragmentActivity activity, HomeData response) {
                        if (response != null) {
                            response.initHomeData(activity);
                        }
                        showPayChooserFragment(activity, null, null);
                    }
                });

            } else {
                showPayChooserFragment(activity, null, null);
            }
        }
    }


    /**
     * Opens a bank web page through the h5onlinebank controller. Only a successful result is
     * forwarded, as a BaseEvent with its code and message, to the pay controller; on failure the
     * user stays here.
     */
    private void startH5OnLineBankController(String h5OnLineUrl, String actionBar) {
        JSONObject jsonObj = ControllerJsonBuilder.getH5OnLineBankJson(h5OnLineUrl, actionBar);
        ControllerRouter.route("h5onlinebank", getContext(), jsonObj, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null)
                        controller.deal(new BaseEvent(controllerResult.code, controllerResult.msg));
                }
            }
        });
    }

    private void switchAccount() {
        // Captured before the asynchronous query so the callbacks use the activity that started
        // it.
        Activity activity = getActivity();
        new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit permit) {
                goSwitchAccount(permit, PayChooserFragment.this, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult result) {
                // After a successful switch the PayingActivity is started again; after a failed
                // one the pay page is shown if the host is still a PayingActivity.
                if (result.isSuccess) {
                    PayingActivity.startActivity(PayChooserFragment.this.getActivity());
                } else {
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                }
            }
        }.query(getActivity());
    }


    private void trackEbankData(IPayChooser payChooser) {
        String bankId = null;
        // Only a single-bank row carries a bankId. The bank-list row is tracked with its title
        // alone.
        if (payChooser instanceof HomeData.EbankInfo.Ebank) {
            HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) payChooser;
            bankId = ebank.bankId;
        }

        Map<String, String> data = new HashMap<>();
        data.put("resourceBitText", payChooser.getTitle());
        if (!TextUtils.isEmpty(bankId))
            data.put("bankId", bankId);

        trackData("switchPayMethod", "switchPayMethod", "click", data);

        // Flows started from H5 skip the extra TrackEventBiz report.
        if (BaseData.invokeByH5)
            return;

        new TrackEventBiz().execute(getActivity(), "ebank", bankId, null, null);

    }

    @Override
    public boolean handleBackPressed() {
        // Mirrors the title bar: close mode goes through the retain check and may exit pay, while
        // back mode returns to the pay page. Returning true marks the press as handled.
        if (isShowClose())
            onCloseClick();
        else
            onBackClick();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackData("enter", null);
        // Reports entry into the pay-type switch page at creation, once per fragment instance
        // rather than on each resume.
        new OtherTrackEventBiz("ENTER_PAYTYPE_SWITCH").execute(getActivity(), null, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Ebank helper's listener, if one was created, when the fragment is
        // destroyed.
        if (eBankOpenLogic != null)
            eBankOpenLogic.unListen(getContext());
    }

    @Override
    @SuppressWarnings("all")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header shifts positions by one: position 1 is adapter item 0.
        if (hasListViewTitle)
            position -= 1;//需要-1

        IPayChooser payChooser = adapter.getItem(position);

        if (!payChooser.isUsable()) {
            return;
        }
        // Runs for every usable row before the type dispatch below.
        if (getActivity() instanceof PayingActivity)
            ((PayingActivity) getActivity()).setPayingCardFromChosen();

        if (payChooser instanceof BalanceInfo) {
            Map<String, String> data = new HashMap<>();
            data.put("resourceBitText", payChooser.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", data);

            // Tapping the balance that is already selected only reloads and returns. Otherwise the
            // stored PayData.balanceInfo is queried, not the tapped row object.
            if (PayData.nowPayChooser instanceof BalanceInfo) {
                refreshHomeData();
            } else {
                queryDiscountWithPayMethod(PayData.balanceInfo);
            }

        } else if (payChooser instanceof Card) {
            Card card = (Card) payChooser;
            if (card.isUsable()) {
                // Cards are matched by quick-pay id, not by object identity. Tapping the current
                // card only reloads, while a different card goes through the discount query.
                if (PayData.nowPayChooser instanceof Card && card.getBankQuickPayId().equals(((Card) PayData.nowPayChooser).getBankQuickPayId())) {
                    refreshHomeData();
                } else {
                    queryDiscountWithPayMethod(card);
                }
            }

            Map<String, String> data = new HashMap<>();
            data.put("resourceBitText", payChooser.getTitle());
            trackData("switchPayMethod", "switchPayMethod", "click", data);
        } else if (payChooser instanceof HomeData.PromoteLimitDto) {
            ControllerRouter.route("face", getActivity(), ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult controllerResult) {
                    // Any result code other than "FC0000" restarts PayingActivity.
                    if (!TextUtils.equals(controllerResult.code, "FC0000")) {
                        PayingActivity.startActivity(getActivity());
                    }
                }
            });

        } else if (payChooser instanceof NewBindCardInfo) {
            // Disabled new-card rows are ignored silently: there is no tracking and no navigation.
            if (((NewBindCardInfo) payChooser).isEnable()) {
                trackData("switchPayMethod", "signPay", "click", null);

                // Same controller handoff as the specific-card list: first-bind rows pass their
                // bank style and gate-sign flag, and other new-card rows clear both fields.
                if (payChooser instanceof FirstBindCardInfo) {

                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.bankStyleId = ((FirstBindCardInfo) payChooser).bankStyleId;
                        controller.supportGateSign = ((FirstBindCardInfo) payChooser).supportGateSign;
                    }
                } else {
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.bankStyleId = null;
                        controller.supportGateSign = false;
                    }
                }
                Bundle data = new Bundle();
                data.putBoolean("IS_FROM_PAY_CHOOSER", true);
                JumpUtil.go2Activity(getActivity(), CardPayActivity.class, data);
            }

        } else if (payChooser instanceof SwitchAccountInfo) {
            switchAccount();

        } else if (payChooser instanceof HomeData.EbankInfo.EbankListItem) {
            // The bank-list page opens only when ebank info and its list URL are present, but the
            // tap is tracked either way.
            if (null != PayData.ebankInfo && !TextUtils.isEmpty(PayData.ebankInfo.ebankListUrl)) {
                startH5OnLineBankController(PayData.ebankInfo.ebankListUrl, null);
            }
            trackEbankData(payChooser);
        } else if (payChooser instanceof HomeData.EbankInfo.Ebank) {
            HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) payChooser;
            // Made again when another Ebank is tapped, so it holds the tapped one; the previous one
            // stops listening first. onResume and onDestroy pass lifecycle events to it.
            if (eBankOpenLogic != null && eBankOpenLogic.ebank != ebank) {
                eBankOpenLogic.unListen(getContext());
                eBankOpenLogic = null;
            }
            if (eBankOpenLogic == null)
                eBankOpenLogic = new EBankOpenLogic(this, ebank);
            eBankOpenLogic.open(getContext());
            trackEbankData(payChooser);
        } else if (payChooser instanceof LargeAmountPayInfo) {
            // A large-amount payment opens its redirect URL through the same online-bank
            // controller.
            startH5OnLineBankController(((LargeAmountPayInfo) payChooser).redirectUrl, null);
        } else if (payChooser instanceof HomeData.PasswdFreePayInfo) {
            gotoPasswdFreePayInfo();
        } else if (payChooser instanceof HomeData.WalletBalanceInfo) {
            gotoWalletBalanceInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets an Ebank flow that is in progress react when the user comes back to this page.
        if (eBankOpenLogic != null)
            eBankOpenLogic.hostResume(getActivity());
    }

    /**
     * Combine-pay balances become the current method right away with no request. For every other
     * method, PayData.nowPayChooser changes only inside the success callback, after the server
     * returns the pay amount. For example, a Card with quick-pay id Q1 in a preAuth payment sends
     * paymethod=quickpay, cardId=Q1, payType=preAuth, plus the password-free fields.
     */
    void queryDiscountWithPayMethod(final IPayChooser newPayMethod) {
        if ((newPayMethod instanceof BalanceInfo) && ((BalanceInfo) newPayMethod).balanceCombinePay) {
            PayData.nowPayChooser = newPayMethod;
            refreshHomeData();
            return;
        }
        if ((newPayMethod instanceof HomeData.WalletBalanceInfo) && ((HomeData.WalletBalanceInfo) newPayMethod).balanceCombinePay) {
            PayData.nowPayChooser = newPayMethod;
            refreshHomeData();
            return;
        }
        JSONObject jsonObject = new JsonBuilder().build();
        if (newPayMethod instanceof Card) {
            LogicUtil.jsonPut(jsonObject, "paymethod", "quickpay");
            LogicUtil.jsonPut(jsonObject, "cardId", ((Card) newPayMethod).getBankQuickPayId());
        } else if (newPayMethod instanceof BalanceInfo) {
            LogicUtil.jsonPut(jsonObject, "paymethod", "balance");
        } else if (newPayMethod instanceof HomeData.WalletBalanceInfo) {
            LogicUtil.jsonPut(jsonObject, "paymethod", "walletBalance");
        } else if (newPayMethod instanceof HomeData.PasswdFreePayInfo) {
            LogicUtil.jsonPut(jsonObject, "paymethod", "passwdFreePay");
        } else {
            // Any type not listed above is sent as quickpay without a cardId.
            LogicUtil.jsonPut(jsonObject, "paymethod", "quickpay");
        }
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(jsonObject, "payType", BaseData.payType);
        }
        PayController.addPasswordFreePayInfo(jsonObject);
        // couponScene is requested only when single password-free pay is not disabled and the
        // method supports it.
        if (!BaseData.disableSinglePasswdFreePay && isSupportPasswdFree(newPayMethod)) {
            LogicUtil.jsonPut(jsonObject, "couponScene", "passwordFreePay");
        }
        HttpClient.startRequest("get_pay_amount.htm", jsonObject, false, getActivity(), new NetCallback<GetPayAmount>() {
            @Override
            public void success(FragmentActivity activity, GetPayAmount result) {
                // Amount data is set up before the new method becomes current and the mark flags
                // are reset, so refreshHomeData runs with the updated amounts.
                result.initAmountData();
                PayData.nowPayChooser = newPayMethod;
                PayConstants.resetMarkFlag();
                refreshHomeData();
            }
        });
    }

    /**
     * The caller's map is changed in place. isRealName and bizNo are always overwritten. Bank id,
     * name and card type come from the current card only when the current chooser is a Card and
     * the caller did not already put in a bankId.
     */
    public void trackData(String pageName, String eventId, String eventType, Map<String, String> datas){
        if (datas == null) {
            datas = new HashMap<>();
        }
        datas.put("isRealName", String.valueOf(BaseData.isRealName()));
        datas.put("bizNo", BaseData.getBus().orderId);
        if (PayData.nowPayChooser instanceof Card && !datas.containsKey("bankId")) {
            datas.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            datas.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            datas.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }
        EpayDaTrackUtil.trackEvent("cashier", "cashier", pageName, eventId, eventType, datas);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the title bar and close/back mode come first, then the table config is
        // calculated into params.config for the PayUiHelper views, then the lists are filled, and
        // headers are added last because they depend on each list's visibility.
        View view = inflater.inflate(R.layout.epaysdk_frag_pay_selector, null);

        initTitleBar(view.findViewById(R.id.ftb));
        initOtherView(view);

        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        params.activity = getActivity();
        PayTableShowConfigHelper.calculate(params);

        PayUiHelper.wrapSwitchAccountConfig((SdkActivity) getActivity(), params.config);
        PayUiHelper.initOrderInfoView(this, view, params.config);
        PayUiHelper.initSwitchAccountView(this, view, params.config);

        initRecommendPay(inflater, view);
        initOtherPay(view);

        addPaymentsHeader(inflater);

        Configuration configuration = getResources().getConfiguration();
        // Night mode is read from the uiMode night bits. A null configuration counts as not night.
        boolean isDarkMode = (configuration != null ? (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) : Configuration.UI_MODE_NIGHT_NO) == Configuration.UI_MODE_NIGHT_YES;
        if (isDarkMode) {
            // Looks up the themed cell background by name, with the given colour resource as the
            // fallback, then tints all three lists with it.
            int resourceId = LightDarkSupport.getColor(getContext(), "epaysdk_cell_bg", R.color.epaysdk_v3_BG);
            LightDarkSupport.handleSuffixTint(lvPayments, resourceId);
            LightDarkSupport.handleSuffixTint(lvSpecificCardPayments, resourceId);
            LightDarkSupport.handleSuffixTint(lvUnUsablePayments, resourceId);
        }
        // Wraps the inflated view so the fragment is shown as a full-screen dialog-style layout.
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    public void trackData(String pageName, Map<String, String> datas) {
        if (datas == null) {
            datas = new HashMap<>();
        }
        // isNewUser is filled only when the caller hasn't set it, using the current chooser's pay
        // method ("quickPay", "balancePay" or null). cardStatus is always overwritten with "4".
        if (!datas.containsKey("isNewUser")) {
            String payMethod = getPayMethodByPayChooser(PayData.nowPayChooser);
            datas.put("isNewUser", payMethod);
        }
        datas.put("cardStatus", "4");
        DATrackUtil.trackEvent(pageName, "pay", "payMethod", datas);
    }

    /**
     * Each branch of the public showPayChooserFragment ends here. It creates a fresh fragment with
     * an empty argument bundle and hands it to LogicUtil to show in the host activity.
     */
    private static void showPayChooserFragment(FragmentActivity host, final String tag, final String payType) {
        final Bundle bundle = new Bundle();
        PayChooserFragment chooserFragment = new PayChooserFragment();
        chooserFragment.setArguments(bundle);

        LogicUtil.showFragmentInActivity(chooserFragment, host);
    }
}
