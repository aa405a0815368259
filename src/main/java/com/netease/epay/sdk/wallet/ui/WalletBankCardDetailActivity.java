/*
 * Shows the details of one bound bank card and lets the user unbind it or, when allowed, start a
 * credit card repayment. The card arrives as a Parcelable extra under CARD_INFO_KEY, and
 * startActivity builds that intent. onCreateSdkActivity reads the card, closes the screen if it is
 * missing, and otherwise fills the views. The unbind path runs from cancelListener through a
 * confirmation dialog to cancelCallback, which calls delete_card.htm, broadcasts
 * "epaysdk.wallet.refresh" so the card list reloads, and finishes. The repayment path calls
 * synQuickPay2RepayCredit.htm and passes the returned URL to SdkExitKeeper.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.model.RepayCreditInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletBankCardDetailActivity extends SdkActivity {

    /**
     * Extra key shared by startActivity, which writes the card, and onCreateSdkActivity, which
     * reads it back.
     */
    public static final String CARD_INFO_KEY = "goto_bank_detail_info_json";

    /**
     * Set once in onCreateSdkActivity; any code that runs after the null check there, including
     * the listeners and callbacks below, relies on it being non-null.
     */
    private Card card;

    public static void startActivity(Context context, Card card) {
        Intent intent = new Intent(context, WalletBankCardDetailActivity.class);
        intent.putExtra(CARD_INFO_KEY, card);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "back", "click", null);
        super.back(view);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", null, "enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_bankcard_detail);

        // The card is only read when an intent exists, so a null intent leaves card null and takes
        // the finish path below.
        if (getIntent() != null)
            card = getIntent().getParcelableExtra(CARD_INFO_KEY);

        // Returning right after finish() keeps the view setup below from dereferencing a null
        // card.
        if (card == null) {
            finish();
            return;
        }

        updateCardInfo();

        NetLoadImageView netLoadImageView = findViewById(R.id.iv_bank_icon);
        netLoadImageView.defaultRes(card.getIconDefaultRes()).setImageUrl(card.getIconUrl());

        TextView tvBankNameTitle = findViewById(R.id.tv_bank_name);
        tvBankNameTitle.setText(card.bankName);

        TextView tvBankType = findViewById(R.id.tv_bank_type);
        tvBankType.setText(Card.getCardDesFromCardType(card.cardType));

        TextView tvBankNum = findViewById(R.id.tv_bank_num);
        tvBankNum.setText(card.cardNoTail);

        findViewById(R.id.tv_cancel_card).setOnClickListener(cancelListener);

        GradientDrawable bgDrawable = new GradientDrawable();
        // A colour without a leading '#' gets one added: "1a2b3c" becomes "#1a2b3c". An empty or
        // null colour falls back to "#ff5b5b". The result must be a string that Color.parseColor
        // accepts.
        bgDrawable.setColor(Color.parseColor(!TextUtils.isEmpty(card.bankStyleColor)
                ? card.bankStyleColor.startsWith("#") ? card.bankStyleColor : "#" + card.bankStyleColor : "#ff5b5b"));
        // The 8dp corner radius is converted to pixels for the current screen density.
        bgDrawable.setCornerRadius(UiUtil.dp2px(this, 8));
        findViewById(R.id.rl_item_bankcard).setBackgroundDrawable(bgDrawable);

        RelativeLayout rlCreditRepayment = findViewById(R.id.rl_credit_repayment);
        // The repayment row is shown and given a click handler only when showCreditRePayment
        // allows it; otherwise it is removed from the layout with GONE.
        boolean showCreditRePayment = showCreditRePayment();
        if (showCreditRePayment) {
            rlCreditRepayment.setVisibility(View.VISIBLE);
            rlCreditRepayment.setOnClickListener(v -> onRepayCreditClick(v));

        } else {
            rlCreditRepayment.setVisibility(View.GONE);
        }
    }

    private void onRepayCreditClick(View v) {

        synQuickPay2RepayCredit();
    }

    /**
     * All three checks must pass. Repayment must not be switched off by the demote config, the
     * host must be the epay app or SDK, and the card itself must report isSupportRepay. When no
     * config has been loaded, the config check is skipped.
     */
    private boolean showCreditRePayment() {
        if (BaseData.sCfgData != null
                && DemoteCfgData.isProtect(BaseData.sCfgData.repaymentDegrade)) {
            return false;
        }
        if (!(AppUtils.isEpayApp(this) || AppUtils.isEpaySDK(this))) {
            return false;
        }

        return card.isSupportRepay;
    }

    /**
     * Sends the card's quick-pay id and thirdPartyAppId to the server. The request is started with
     * this activity as the host for its callback.
     */
    private void synQuickPay2RepayCredit() {
        JSONObject request = new JsonBuilder().build();
        LogicUtil.jsonPut(request, "quickPayId", card.getBankQuickPayId());
        LogicUtil.jsonPut(request, "thirdPartyAppId", card.thirdPartyAppId);
        HttpClient.startRequest("synQuickPay2RepayCredit.htm", request, false, this, new NetCallback<RepayCreditInfo>() {
            @Override
            public void success(FragmentActivity host, RepayCreditInfo result) {
                // A missing result or an empty repayment URL ends the click with no visible
                // feedback.
                if (result == null || TextUtils.isEmpty(result.repayCreditCardUrl)) {
                    return;
                }

                // The repayment URL is wrapped as "serviceDirectUrl" and handed to
                // SdkExitKeeper.callExitFailed under code "FC1906".
                JSONObject data = new JSONObject();
                LogicUtil.jsonPut(data, "serviceDirectUrl", result.repayCreditCardUrl);
                SdkExitKeeper.callExitFailed("FC1906", "\u89e6\u53d1\u4fe1\u7528\u5361\u8fd8\u6b3e", data);
            }
        });
    }

    /**
     * Callback for the unbind confirmation dialog; rightClick does the actual unbind.
     */
    private TwoButtonMessageFragment.ITwoBtnFragCallback cancelCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
        @Override
        public void rightClick() {
            JSONObject request = new JsonBuilder().build();
            LogicUtil.jsonPut(request, "quickPayId", card.getBankQuickPayId());
            HttpClient.startRequest("delete_card.htm", request, false, WalletBankCardDetailActivity.this, new NetCallback<Object>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse response) {
                    Map<String, String> refExt = new HashMap<>();
                    refExt.put("result", "FAILED");
                    refExt.put("errorSource", "after");
                    refExt.put("errorCode", response.retcode);
                    refExt.put("errorMsg", response.retdesc);
                    refExt.put("frid", clientRequestId);
                    EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "unBindCard", "callResult", refExt);
                    return super.parseFailureBySelf(response);
                }

                @Override
                public void success(FragmentActivity host, Object result) {

                    Map<String, String> refInt = new HashMap<>();
                    refInt.put("result", "SUCCESS");
                    refInt.put("frid", clientRequestId);
                    EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "unBindCard", "callResult", refInt);

                    // The success toast appears only when the card has a non-empty quick-pay id.
                    // The broadcast and finish() below run either way.
                    if (!TextUtils.isEmpty(card.getBankQuickPayId())) {
                        ToastUtil.show(host, "\u89e3\u7ed1\u6210\u529f");
                    }

                    // Tell the card list to reload
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getApplication());
                    if (instance != null) {
                        // WalletBankCardHomeActivity listens for this action and reloads its list.
                        // Without it, the unbound card would stay on the home screen until another
                        // refresh trigger.
                        instance.sendBroadcast(new Intent("epaysdk.wallet.refresh"));
                    }
                    finish();
                }
            });
        }

        @Override
        public String getMsg() {
            // Text shown in the unbind confirmation dialog.
            return "\u662f\u5426\u786e\u5b9a\u89e3\u7ed1\u8be5\u94f6\u884c\u5361\uff1f";
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Each of the three rows (phone, draw-cash time, draw-cash quota) is hidden when its value is
     * empty. The quota is inserted into a fixed format string before display.
     */
    private void updateCardInfo() {
        if (TextUtils.isEmpty(card.getMobilePhone())) {
            findViewById(R.id.rl_phone).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_phone)).setText(card.getMobilePhone());
        }
        if (TextUtils.isEmpty(card.getDrawCashTime())) {
            findViewById(R.id.rl_time).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_time)).setText(card.getDrawCashTime());
        }
        if (TextUtils.isEmpty(card.getDrawCashQuota())) {
            findViewById(R.id.rl_quota).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_quota)).setText(String.format("\u00a5%s/\u6b21", card.getDrawCashQuota()));
        }
    }

    /**
     * Logs the click, then shows the confirmation dialog under the tag "cancel_card". No request
     * is sent until the user confirms through cancelCallback.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpayDaTrackUtil.trackEvent("cardBind", "myCard", "cardInfo", "unBindCard", "click", null);
            TwoButtonMessageFragment.getInstance(cancelCallback).show(getSupportFragmentManager(), "cancel_card");
        }
    };

}
