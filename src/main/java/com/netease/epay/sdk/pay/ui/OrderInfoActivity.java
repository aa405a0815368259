/*
 * Shows an order fetched from the server and starts payment from it. Each onResume re-queries the
 * order: queryRsaInstallState may ask the "rsa" controller for rsa_has_ca, that flag goes into the
 * query_order_info.htm request, and the response fills the views, sets shouldCreateProxyOrder and
 * redirectPayUrl, and may open checkout automatically on the first show. Automatic and
 * user-started payment both go through pay. It creates a proxy order first when the query asked
 * for one and writes its id into the pay controller's bus, then opens redirectPayUrl in a web view
 * or starts PayingActivity. Order amounts are kept in BaseData statics, and flags are set on the
 * pay controller.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BaseCreateOrderResp;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.QueryOrderInfo;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class OrderInfoActivity extends SdkActivity {

    private View vOrderPayName;
    private View vOrderPayer;
    private TextView vBtnPay;
    private TextView vBtnPay2;
    private View vShowHide;
    private View orderDetail;
    private ImageView detailImageView;
    private View vOrderAccount;
    private View vPayAccount;

    private View llDiscount;
    private TextView tvOrderAmount;
    private TextView tvOrderDiscount;
    private TextView tvBtnDiscount;

    private TextView tvOrderNotes;
    private TextView tvOrderInfoTips;

    private TextView orderAmount;
    private TextView orderHandFee;
    private TextView orderName;
    private TextView orderPlat;
    private TextView orderId;
    private TextView orderDate;
    private TextView orderBehavior;
    private TextView orderUserNote;
    private TextView orderState;
    private TextView tvOrderAccount;
    private TextView tvPayAccount;
    private ScrollView svRoot;

    /**
     * Set from a proxy-order or query response only when non-empty, so a later empty value never
     * clears it; while set, goToPayingPage opens this URL in WebViewActivity instead of
     * PayingActivity.
     */
    private String redirectPayUrl;

    /**
     * Copied from every successful order query; when true, pay calls create_proxy_order.htm before
     * going on, and when payByAuto is empty it also stops the automatic checkout.
     */
    private boolean shouldCreateProxyOrder = false;

    /**
     * Lets automatic checkout fire at most once per activity instance; autoPopCheckoutPage is the
     * only place that clears it, so later onResume queries also pass false as the request's last
     * argument.
     */
    private boolean isFirstShow = true;

    /**
     * Sets forceToAddCardPay before taking the normal user payment path; if no pay controller is
     * registered, payment still proceeds without the flag.
     */
    private void bindCard() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.forceToAddCardPay = true;
        }
        payByUser();
    }

    /**
     * Covers the main pay button and the show-details row, and revealing the details hides the row
     * itself; once order operations arrive, updateBtnPay gives vBtnPay its own listener in place
     * of this one.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vBtnPay) {
                payByUser();
            } else if (v == vShowHide) {
                vShowHide.setVisibility(View.GONE);
                orderDetail.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs callback at once when no proxy order is needed. Otherwise callback runs only after the
     * request succeeds with a non-null response while both a pay controller and its bus exist; any
     * missing piece finishes the activity instead.
     */
    private void createProxyOrderIfNeed(final Runnable callback) {
        if (shouldCreateProxyOrder) {
            final JSONObject jsonObject = new JsonBuilder().build();
            LogicUtil.jsonPut(jsonObject, "proxyOrderType", "scanPayProxy");

            HttpClient.startRequest("create_proxy_order.htm", jsonObject, false, this, new NetCallback<BaseCreateOrderResp>() {

                @Override
                public void success(FragmentActivity activity, BaseCreateOrderResp response) {

                    if (response != null) {
                        // An empty redirect URL in the proxy response keeps whatever URL an
                        // earlier response set.
                        if (!TextUtils.isEmpty(response.redirectPayUrl)) {
                            redirectPayUrl = response.redirectPayUrl;
                        }
                        PayController controller = (PayController) ControllerRouter.getController("pay");
                        if (controller != null) {
                            CustomerDataBus bus = controller.getBus();
                            if (bus != null) {
                                // The proxy order id replaces the bus order id before callback, so
                                // anything callback starts reads the proxy order.
                                bus.orderId = response.orderId;
                                callback.run();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            });

        } else {
            callback.run();
        }

    }

    /**
     * The request carries originOrderId and payAdditionalInfo. hasCertificate is added only when
     * the rsa check succeeds with otherParams, and it is false when rsa_has_ca is absent. The
     * query is sent in every case, including when the rsa step fails or is skipped.
     */
    private void getOrderInfo() {
        final JSONObject jsonObject = new JsonBuilder().build();
        LogicUtil.jsonPut(jsonObject, "orderId", BaseData.getBus().originOrderId);
        LogicUtil.jsonPut(jsonObject, "payAdditionalInfo", BaseData.payAdditionalInfo);

        queryRsaInstallState(new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult != null && controllerResult.isSuccess) {
                    JSONObject otherParams = controllerResult.otherParams;
                    if (otherParams != null) {
                        LogicUtil.jsonPut(jsonObject, "hasCertificate", otherParams.optBoolean("rsa_has_ca", false));
                    }
                }
                HttpClient.startRequest("query_order_info.htm", jsonObject, true, OrderInfoActivity.this,
                        new NetCallback<QueryOrderInfo>() {
                            @Override
                            public boolean parseFailureBySelf(NewBaseResponse response) {
                                // Security-tip responses show a message fragment that exits
                                // through EXIT_CALLBACK and count as handled; all other failures
                                // fall back to the default parsing.
                                if (ResponseParser.shouldSecurityTip(response)) {
                                    LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc,
                                            Constants.EXIT_CALLBACK), OrderInfoActivity.this);
                                    return true;
                                }
                                return super.parseFailureBySelf(response);

                            }

                            @Override
                            public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                                // A risk block ends the SDK flow with the server's code and
                                // description.
                                SdkExitKeeper.callExitFailed(response.retcode, response.retdesc);
                            }

                            @Override
                            public void success(FragmentActivity activity, QueryOrderInfo response) {
                                if (!TextUtils.isEmpty(response.redirectPayUrl)) {
                                    redirectPayUrl = response.redirectPayUrl;
                                }
                                // Order matters: populateOrderInfo sets shouldCreateProxyOrder,
                                // which tryPay then reads.
                                populateOrderInfo(response);
                                tryPay(response);
                            }

                            private void populateOrderInfo(QueryOrderInfo response) {
                                // The root stays INVISIBLE from initView until the first
                                // successful query.
                                svRoot.setVisibility(View.VISIBLE);
                                shouldCreateProxyOrder = response.shouldCreateProxyOrder();

                                //update amount info
                                GetPayAmount.Amount amount = response.amount;
                                // The hand fee row shows only when the server sends a fee;
                                // updateAmount may hide it again when a coupon description is
                                // present.
                                if (!TextUtils.isEmpty(response.order.handFee)) {
                                    orderHandFee.setVisibility(View.VISIBLE);
                                    orderHandFee.setText(response.order.handFee);
                                } else {
                                    orderHandFee.setVisibility(View.GONE);
                                }
                                // Without amount details the raw order amount string is shown;
                                // with them, displayed and original amounts are parsed into
                                // BaseData, and new BigDecimal throws NumberFormatException on a
                                // non-numeric string.
                                if (amount == null) {
                                    orderAmount.setText(response.order.orderAmount);
                                } else {
                                    BaseData.orderAmount = new BigDecimal(amount.displayPayOrderAmount);
                                    BaseData.originalAmount = new BigDecimal(amount.orderAmount);
                                    BaseData.orderCouponDesc = amount.orderCouponDesc;
                                    updateAmount();
                                }
                                updateNotes(response);

                                //update other order info
                                orderName.setText(response.order.orderName);
                                orderPlat.setText(response.order.platformName);
                                orderId.setText(response.order.orderId);
                                orderDate.setText(response.order.orderTime);
                                orderBehavior.setText(response.order.behavior);
                                orderUserNote.setText(response.order.userNotes);
                                orderState.setText(response.order.orderStatusDesc);

                                if (TextUtils.isEmpty(response.order.orderPayAccountId)) {
                                    vOrderAccount.setVisibility(View.GONE);
                                } else {
                                    vOrderAccount.setVisibility(View.VISIBLE);
                                    // These views are looked up here. tvPayAccount is also looked
                                    // up in initView.
                                    tvOrderAccount = findViewById(R.id.tv_order_account_id);
                                    tvOrderAccount.setText(response.order.orderPayAccountId);
                                }
                                if (TextUtils.isEmpty(response.order.payAccountId)) {
                                    vPayAccount.setVisibility(View.GONE);
                                } else {
                                    vPayAccount.setVisibility(View.VISIBLE);
                                    tvPayAccount = findViewById(R.id.tv_pay_account_id);
                                    tvPayAccount.setText(response.order.payAccountId);
                                }

                                // A note about another account replaces the payer rows and the
                                // show-details row with the tip and bolds the pay account id;
                                // without it, the payer rows come back.
                                if (!TextUtils.isEmpty(response.otherAccountNote)) {
                                    tvOrderInfoTips.setVisibility(View.VISIBLE);
                                    tvOrderInfoTips.setText(response.otherAccountNote);
                                    vShowHide.setVisibility(View.GONE);
                                    vOrderPayName.setVisibility(View.GONE);
                                    vOrderPayer.setVisibility(View.GONE);
                                    // This runs whenever otherAccountNote is non-empty, even when
                                    // payAccountId was empty on every query.
                                    tvPayAccount.setTypeface(Typeface.DEFAULT_BOLD);
                                } else {
                                    tvOrderInfoTips.setVisibility(View.GONE);
                                    vOrderPayName.setVisibility(View.VISIBLE);
                                    vOrderPayer.setVisibility(View.VISIBLE);
                                }

                                // Only the first two operations are used, on vBtnPay and vBtnPay2.
                                // With exactly one, vBtnPay2 is hidden; with a null or empty list,
                                // both buttons keep their previous state.
                                List<QueryOrderInfo.OrderOperate> orderOperates = response.orderOperates;
                                if (orderOperates != null && !orderOperates.isEmpty()) {
                                    QueryOrderInfo.OrderOperate orderOperate = response.orderOperates.get(0);
                                    updateBtnPay(vBtnPay, orderOperate);

                                    if (response.orderOperates.size() == 1) {
                                        vBtnPay2.setVisibility(View.GONE);
                                    } else {
                                        QueryOrderInfo.OrderOperate orderOperate2 = response.orderOperates.get(1);
                                        updateBtnPay(vBtnPay2, orderOperate2);
                                    }

                                }
                            }

                            // An explicit payByAuto wins: "Y" in any case opens checkout, and any
                            // other non-empty value never does. When it is empty, checkout opens
                            // unless a proxy order is required; for example, "" with
                            // shouldCreateProxyOrder true returns without paying.
                            private void tryPay(QueryOrderInfo response) {
                                if (!TextUtils.isEmpty(response.order.payByAuto)) {
                                    if ("Y".equalsIgnoreCase(response.order.payByAuto)) {
                                        autoPopCheckoutPage();
                                    }
                                } else {
                                    if (shouldCreateProxyOrder) {
                                        return;
                                    }
                                    autoPopCheckoutPage();
                                }
                            }

                            // Needs both the controller's shouldAutoPopCheckoutPage and a first
                            // show. isFirstShow is cleared before payByAuto, so every later resume
                            // only refreshes the order.
                            private void autoPopCheckoutPage() {
                                PayController controller = (PayController) ControllerRouter.getController("pay");
                                if (controller != null) {
                                    if (controller.shouldAutoPopCheckoutPage() && isFirstShow) {
                                        isFirstShow = false;
                                        payByAuto();
                                    }
                                }
                            }
                        }, isFirstShow);


            }
        });
    }

    private void initView() {

        svRoot = findViewById(R.id.sv_root);
        // Kept hidden so empty fields are not shown before the query returns.
        svRoot.setVisibility(View.INVISIBLE);

        orderAmount = findViewById(R.id.tv_order_amount);
        orderHandFee = findViewById(R.id.tv_order_handfee);
        orderName = findViewById(R.id.tv_order_name);
        orderPlat = findViewById(R.id.tv_order_plat);
        orderId = findViewById(R.id.tv_order_id);
        orderDate = findViewById(R.id.tv_order_date);
        orderBehavior = findViewById(R.id.tv_order_behavior);
        orderState = findViewById(R.id.tv_order_state);
        orderUserNote = findViewById(R.id.tv_order_userNote);
        orderDetail = findViewById(R.id.rl_order_detail);
        detailImageView = findViewById(R.id.iv_order_detail);
        vOrderAccount = findViewById(R.id.llyt_order_account_id);
        vPayAccount = findViewById(R.id.llyt_pay_account_id);
        tvPayAccount = findViewById(R.id.tv_pay_account_id);

        llDiscount = findViewById(R.id.llDiscount);
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        tvOrderDiscount = findViewById(R.id.tvOrderDiscount);

        tvOrderNotes = findViewById(R.id.tv_order_notes);
        tvOrderInfoTips = findViewById(R.id.tv_order_info_tips);
        vOrderPayName = findViewById(R.id.llyt_order_pay_name);
        vOrderPayer = findViewById(R.id.llyt_order_payer);
        vBtnPay = findViewById(R.id.btn_pay);
        tvBtnDiscount = findViewById(R.id.tv_btn_discount);
        vBtnPay2 = findViewById(R.id.tv_pay2);
        vShowHide = findViewById(R.id.rl_detail);

        vBtnPay.setOnClickListener(clickListener);
        vShowHide.setOnClickListener(clickListener);

    }

    /**
     * Returns true after launching the web page, which tells goToPayingPage to skip
     * PayingActivity; returns false while no redirect URL is known.
     */
    private boolean interceptByH5() {
        if (TextUtils.isEmpty(redirectPayUrl)) {
            return false;
        } else {
            WebViewActivity.launch(this, redirectPayUrl);
            return true;
        }
    }

    /**
     * The tracking event is recorded at once, before any proxy order request finishes: "jump" for
     * automatic payment, "click" for a user tap.
     */
    private void pay(boolean payByAuto) {
        createProxyOrderIfNeed(() -> goToPayingPage());
        trackData("payButton", payByAuto ? "jump" : "click");
    }

    private void payByAuto() {
        pay(true);
    }

    private void payByUser() {
        pay(false);
    }

    private void goToPayingPage() {
        if (interceptByH5()) return;
        PayingActivity.startActivity(OrderInfoActivity.this);
    }

    /**
     * With a certificate provider set, the rsa controller's result is forwarded unchanged; without
     * one, callback gets null directly, which getOrderInfo treats as no certificate information.
     */
    private void queryRsaInstallState(final ControllerCallback callback) {
        if (!TextUtils.isEmpty(BaseData.certificateProvider)) {
            JSONObject params = ControllerJsonBuilder.getRsaJson(2, null, null, null);
            ControllerRouter.route("rsa", OrderInfoActivity.this, params, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    callback.dealResult(result);
                }
            });
        } else {
            callback.dealResult(null);
        }
    }

    /**
     * Dispatches on the server-given action: "pay" goes to normal payment, "bindCard" to payment
     * forced to add a card, and any other action does nothing.
     */
    private void handleOrderOperate(QueryOrderInfo.OrderOperate orderOperate, View view) {
        if ("pay".equals(orderOperate.action)) {
            payByUser();
        } else if ("bindCard".equals(orderOperate.action)) {
            bindCard();
        }
    }

    /**
     * Every event goes under the trade category and tradeDetail page; onCreateSdkActivity passes a
     * null event id for the enter event.
     */
    private void trackData(String eventId, String actionType) {
        EpayDaTrackUtil.trackEvent("trade", "tradeDetail", null, eventId, actionType, null);
    }

    /**
     * Does nothing unless both BaseData amounts are set. A coupon description shows the discount
     * row and hides the hand fee. The struck-through original price appears only when it exceeds
     * the paid amount; for example, original 10.00 and order 8.00 give "原价¥10.00，" struck through
     * except its final comma.
     */
    private void updateAmount() {
        if (BaseData.orderAmount != null && BaseData.originalAmount != null) {
            orderAmount.setText(String.valueOf(BaseData.orderAmount));
            if (!TextUtils.isEmpty(BaseData.orderCouponDesc)) {
                llDiscount.setVisibility(View.VISIBLE);
                orderHandFee.setVisibility(View.GONE);
                tvOrderDiscount.setVisibility(View.VISIBLE);
                tvOrderDiscount.setText(BaseData.orderCouponDesc);
                if (BaseData.originalAmount.compareTo(BaseData.orderAmount) > 0) {
                    tvOrderAmount.setVisibility(View.VISIBLE);
                    SpannableString spannableString = new SpannableString(String.format("原价¥%s，", BaseData.originalAmount));
                    // The span ends at length - 1, so the trailing comma stays unstruck.
                    spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvOrderAmount.setText(spannableString);
                } else {
                    tvOrderAmount.setVisibility(View.GONE);
                }
            } else {
                llDiscount.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A null operation leaves the button untouched. Only the main button shows a coupon label. The
     * lambda listener replaces any earlier listener, including clickListener on vBtnPay.
     */
    private void updateBtnPay(TextView tvOrderOperator, QueryOrderInfo.OrderOperate orderOperate) {
        if (orderOperate != null) {
            tvOrderOperator.setVisibility(View.VISIBLE);
            if (tvOrderOperator == vBtnPay) {
                if (!TextUtils.isEmpty(orderOperate.couponDesc)) {
                    tvBtnDiscount.setVisibility(View.VISIBLE);
                    tvBtnDiscount.setText(orderOperate.couponDesc);
                } else {
                    tvBtnDiscount.setVisibility(View.GONE);
                }
            }
            tvOrderOperator.setText(orderOperate.content);
            tvOrderOperator.setOnClickListener(v -> handleOrderOperate(orderOperate, v));
        }
    }

    /**
     * A "*" is prepended, and only that first character (span 0 to 1) takes the primary button
     * color; empty or null notes hide the row.
     */
    private void updateNotes(QueryOrderInfo queryOrderInfo) {
        if (TextUtils.isEmpty(queryOrderInfo.notes)) {
            tvOrderNotes.setVisibility(View.GONE);
        } else {
            tvOrderNotes.setVisibility(View.VISIBLE);
            String s = "*" + queryOrderInfo.notes;
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.epaysdk_v3_Btn_Primary_Push)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOrderNotes.setText(spannableString);
        }
    }

    /**
     * Reports a user abort to the pay controller and does not finish the activity itself; with no
     * controller registered, the press does nothing.
     */
    @Override
    public void back(View v) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, OrderInfoActivity.this));
        }
    }

    /**
     * Clears isShowPaymentDetail on the pay controller. When none is registered, finish() is
     * called, yet layout, view setup and the enter event still run in this call.
     */
    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            controller.isShowPaymentDetail = false;
        } else {
            finish();
        }

        setContentView(R.layout.epaysdk_actv_order_info);
        initView();
        trackData(null, "enter");
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Re-queries on every return to the foreground, so the views follow the latest order state;
     * paySubBizType is set before the request goes out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PayData.paySubBizType = "scanPay";
        getOrderInfo();
    }
}
