/*
 * First step of card binding: the user enters a card number, and a card query reply decides which
 * details screen opens next. Depending on intent flags, onCreate may instead end the whole flow or
 * jump to payment. Otherwise it shows the user's real name when one is known and starts loading
 * the supported bank list. That list is kept as raw text in bankResponse and feeds both the
 * clickable chooser link and the fallback route for a card type that is neither debit nor credit.
 * Back, from the title bar or the hardware key, asks for confirmation instead of leaving.
 */
package com.netease.epay.sdk.ui;

import android.os.Bundle;
import android.support.v4.b.y;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.ColorRes;
import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.config.ApiConstants;
import com.netease.epay.sdk.config.AppConfig;
import com.netease.epay.sdk.net.BankListResult;
import com.netease.epay.sdk.net.CardQueryResult;
import com.netease.epay.sdk.net.HttpRequest;
import com.netease.epay.sdk.net.ResponseCallback;
import com.netease.epay.sdk.util.BankSupportRenderer;
import com.netease.epay.sdk.util.Navigator;
import com.netease.epay.sdk.util.ToastUtil;

public class AddCardNumberActivity extends SdkActivity implements View.OnClickListener, ResponseCallback {

    private Button nextButton;
    private TextView nameView, backView, topWarningView, topGuideView, titleView;
    private EditText cardNumberEdit;
    private ImageView nameTipsView;
    private y fragmentManager;

    /**
     * hasName records whether a real name is on file and is forwarded to the details screens;
     * fromDiffSignGate switches the title and the top warning.
     */
    private boolean hasName, fromDiffSignGate;

    TextView supportBankTipView, supportBankInfosView;

    @Override
    public void onClick(View v) {
        if (v == backView) {
            showExitConfirm();
        } else if (v == nameTipsView) {
            SpannableString msg = new SpannableString("为了您的账户资金安全，只能绑定持卡人本人的银行卡。\n\n获取更多帮助，请致电示例支付客服电话\n010-00000000");
            TipDialog.newInstance("持卡人说明", msg).a(fragmentManager, "frag_addcardnum_name");
        } else if (v == nextButton) {
            // In mock mode a fixed reply marked SUPPORT and credit goes straight to onResponse
            // with no request, so the entered number is never read.
            if (ApiConstants.useMockData) {
                // canned card query response instead of a request
                onResponse("{    \"operationResp\": \"000000\",    \"detailMsg\": \"查询成功\",    \"status\": \"SUPPORT\",    \"cardType\": \"credit\",    \"bankId\": \"0150\",    \"bankName\": \"招商银行\"}");
            } else {
                String cardNumber = cardNumberEdit.getText().toString();
                // An empty number is rejected here with a toast, and no request is sent.
                if (TextUtils.isEmpty(cardNumber)) {
                    ToastUtil.show(this, "银行卡号不能为空");
                } else {
                    HttpRequest httpRequest = new HttpRequest(true);
                    httpRequest.addParam("cardNo", cardNumber);
                    httpRequest.send(ApiConstants.queryCardInfoUrl, this);
                    // The button stays disabled until onResponse, which re-enables it first, so
                    // this button cannot start a second query while one is pending.
                    nextButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the finish-all flag every page is closed through BankSupportRenderer, and the
        // method returns before any layout is set. With the go-paying flag, payment opens with the
        // default bank info extra and this activity finishes.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("epaysdk_it_addcard_finish_all_page", false)) {
                BankSupportRenderer.finishAll(this);
                return;
            } else if (getIntent().getBooleanExtra("epaysdk_it_addcard_finish_all_go_paying", false)) {
                Navigator.goPaying(this, getIntent().getStringExtra("epaysdk_it_addcard_default_pay_bank_info"));
                finish();
            }
        }

        fromDiffSignGate = getIntent().getBooleanExtra("epaysdk_it_addcard_from_diff_sign_gate", false);

        setContentView(LayoutIds.epaysdk_actv_addcard_num);

        fragmentManager = f();

        topWarningView = (TextView) findViewById(ResourceIds.tv_addcardnum_top_warning);
        topGuideView = (TextView) findViewById(ResourceIds.tv_addcardnum_top_guide);
        nameView = (TextView) findViewById(ResourceIds.tv_addcardnum_name);
        TextView nameInfoView = (TextView) findViewById(ResourceIds.tv_addcardnum_name_info);
        nameTipsView = (ImageView) findViewById(ResourceIds.iv_addcardnum_name_tips_c);
        nameTipsView.setOnClickListener(this);
        View dividerView = findViewById(ResourceIds.divider_addcardnum_three);
        cardNumberEdit = (EditText) findViewById(ResourceIds.et_addcardnum_num);
        nextButton = (Button) findViewById(ResourceIds.btn_addcardnum_next_c);
        nextButton.setOnClickListener(this);
        backView = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceIds.tv_titlebar_title);

        supportBankTipView = (TextView) findViewById(ResourceIds.tv_support_bank_tip);
        supportBankInfosView = (TextView) findViewById(ResourceIds.tv_support_bank_infos);
        loadSupportBanks();

        // The name, its label, the tip icon and the divider are shown only when the user info has
        // a non-empty real name; otherwise all four are removed.
        hasName = !TextUtils.isEmpty(AppConfig.userInfo.realName);
        if (hasName) {
            nameView.setText(AppConfig.userInfo.realName);
        } else {
            nameView.setVisibility(View.GONE);
            nameInfoView.setVisibility(View.GONE);
            nameTipsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        // The top warning stays only for the sign-gate entry, which also gets its own title.
        if (fromDiffSignGate) {
            titleView.setText("输入卡号");
        } else {
            topWarningView.setVisibility(View.GONE);
        }
    }

    private void loadSupportBanks() {
        // A failed load changes nothing: bankResponse, the bank list text and the chooser link are
        // set only when the reply parses as success.
        new HttpRequest(false).send(ApiConstants.supportBanksUrl, new ResponseCallback() {
            @Override
            public void onResponse(final String result) {
                BankListResult supportBankResult = new BankListResult(result);
                if (supportBankResult.isSuccess()) {
                    // Kept raw so that the fallback in onResponse can hand the full list to the
                    // debit screen.
                    bankResponse = result;
                    BankSupportRenderer.showSupportBanks(supportBankResult.banks, supportBankInfosView, supportBankTipView, new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // The chooser opened from the link is built from this same reply text.
                            BankChooserDialog.newInstance(result).a(f(), "FRAGMENT_CHOOSE_CARD_BANK");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(ColorRes.epaysdk_light_green));
                        }
                    });
                }
            }
        });
    }

    private void showExitConfirm() {
        ExitConfirmDialog.newInstance("exit_add_card", "是否放弃绑定银行卡").a(fragmentManager, "frag_exit_add_card_confirm");
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    /**
     * Raw support-bank reply; it stays null until loadSupportBanks succeeds.
     */
    String bankResponse;

    @Override
    public void onResponse(String result) {
        // Re-enabled before any check, so the user can retry after every outcome, including
        // errors.
        nextButton.setEnabled(true);
        CardQueryResult carQueryResult = new CardQueryResult(result);
        // Checks run in order: a failed query shows the server's detailMsg, a NOTSUPPORT status
        // shows a fixed message, and only after both does cardType pick the screen.
        if (!carQueryResult.isSuccess()) {
            ToastUtil.show(this, carQueryResult.detailMsg);
        } else if ("NOTSUPPORT".equals(carQueryResult.status)) {
            ToastUtil.show(this, "此交易暂不支持该银行卡,请更换重试");
        } else {
            if ("debit".equals(carQueryResult.cardType)) {
                // hasName takes the argument position that the details screens fill with isActived
                // when they hand over to each other.
                Navigator.startAddDebitCard(this, carQueryResult, cardNumberEdit.getText().toString(), hasName, fromDiffSignGate);
            } else if ("credit".equals(carQueryResult.cardType)) {
                Navigator.startAddCreditCard(this, carQueryResult, cardNumberEdit.getText().toString(), hasName, fromDiffSignGate);
            } else {
                // An unknown card type opens the debit screen with bank changing on. If the bank
                // list has not loaded yet, this card query reply is passed in its place.
                if (TextUtils.isEmpty(bankResponse)) {
                    bankResponse = result;
                }
                Navigator.startAddDebitCard(this, carQueryResult, cardNumberEdit.getText().toString(), hasName, fromDiffSignGate, true, bankResponse);
            }
        }
    }
}
