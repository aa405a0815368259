/*
 * Starts the forgot-payment-password flow by having the user choose a bank card to verify. When
 * AppConfig.payInfo holds saved cards, it lists them and Next navigates with the selected card.
 * Otherwise it reuses the add-card-number layout, fetches the supported-bank list, and queries the
 * typed card number before navigating. The hasSavedCards flag set in onCreate decides which views
 * get bound, so click handling checks it before using them. An Intent flag can make the activity
 * finish immediately.
 */
package com.netease.epay.sdk.ui;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.netease.epay.sdk.ColorRes;
import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.a.ApiConstants;
import com.netease.epay.sdk.a.AppConfig;
import com.netease.epay.sdk.b.BankCard;
import com.netease.epay.sdk.d.BankListResult;
import com.netease.epay.sdk.d.CardQueryResult;
import com.netease.epay.sdk.d.HttpRequest;
import com.netease.epay.sdk.d.ResponseCallback;
import com.netease.epay.sdk.e.BankSupportRenderer;
import com.netease.epay.sdk.e.Navigator;
import com.netease.epay.sdk.e.ToastUtil;

public class ForgetPwdHomeActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback {

    /**
     * Set in onCreate. True means only the list views are bound and false means only the
     * card-number views are, so the other group's fields stay null.
     */
    private boolean hasSavedCards;

    private TextView backView;
    //有卡列表
    private ListView cardList;
    private CardListAdapter cardAdapter;
    private Button nextButton;
    //无卡列表
    TextView supportBankInfoView;
    TextView supportBankTipView;
    private EditText cardNumInput;
    private Button cardNumNextButton;
    /**
     * Raw JSON passed to Navigator when a queried card has no bankId. It holds the supported-bank
     * list once that loads, otherwise the first card-query response.
     */
    String savedResponse;

    /**
     * Card-number query result. On success the bank label is built from cardType: bankName 招商银行
     * with cardType credit gives "招商银行 信用卡", and any other type gets the 储蓄卡 suffix.
     */
    @Override
    public void onResponse(String callbackMessage) {
        cardNumNextButton.setEnabled(true);
        CardQueryResult result = new CardQueryResult(callbackMessage);
        if (!result.isSuccess()) {
            ToastUtil.show(this, result.message);
        } else {
            boolean isCreditCard = "credit".equals(result.cardType);
            String bankName = isCreditCard ? result.bankName + " 信用卡" : result.bankName + " 储蓄卡";
            String cardNum = cardNumInput.getText().toString();
            // True when the server returned any non-empty mobile for the card.
            boolean anyMobileIsValid = !TextUtils.isEmpty(result.mobile);

            // An empty bankId uses the longer navigate overload with an empty bank name plus
            // savedResponse. savedResponse is filled from this response only if the bank list has
            // not already set it.
            if (TextUtils.isEmpty(result.bankId)) {
                if (TextUtils.isEmpty(savedResponse)) {
                    savedResponse = callbackMessage;
                }
                Navigator.navigate(this, isCreditCard, result.bankId, cardNum, "", anyMobileIsValid, true, savedResponse);
            } else {
                Navigator.navigate(this, isCreditCard, result.bankId, cardNum, bankName, anyMobileIsValid);
            }
        }
    }

    /**
     * System back always exits the pay flow with code -100, even when the card-number form is
     * shown, unlike the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        BankSupportRenderer.exitPay(this, "-100", "用户手动退出支付");
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Title-bar back exits payment when cards are listed and exits add-card when the
            // number form is shown; both use code -100.
            if (hasSavedCards) {
                BankSupportRenderer.exitPay(this, "-100", "用户手动退出支付");
            } else {
                BankSupportRenderer.exitAddCard(this, "-100", "用户手动退出添卡");
            }
        } else if (v == nextButton && hasSavedCards) {
            // The adapter's selectedPosition indexes the same cards list that was given to the
            // adapter in onCreate.
            BankCard card = AppConfig.payInfo.cards.get(cardAdapter.selectedPosition);
            boolean isCreditCard = "credit".equals(card.cardType);
            Navigator.navigate(this, card.bankId, card.mobile, isCreditCard);
        }
        // A separate if rather than else-if; the hasSavedCards check keeps this branch off when
        // cardNumNextButton was never bound.
        if (v == cardNumNextButton && !hasSavedCards) {
            // Mock mode skips the empty-input check and feeds a canned supported credit-card
            // response to onResponse.
            if (ApiConstants.MOCK_ENABLED) {
                onResponse("{    \"operationResp\": \"000000\"," +
                        "    \"detailMsg\": \"查询成功\"," +
                        "    \"status\": \"SUPPORT\"," +
                        "    \"cardType\": \"credit\"," +
                        "    \"bankId\": \"0150\"," +
                        "    \"bankName\": \"招商银行\"}");
            } else {
                String stringCardNumInput = cardNumInput.getText().toString();
                if (TextUtils.isEmpty(stringCardNumInput)) {
                    ToastUtil.show(this, "银行卡号不能为空");
                } else {
                    // Stays disabled until onResponse re-enables it, which prevents duplicate
                    // queries.
                    cardNumNextButton.setEnabled(false);
                    HttpRequest request = new HttpRequest(true);
                    request.addParam("cardNo", stringCardNumInput);
                    request.send(ApiConstants.URL_CARD_QUERY, this);
                    cardNumNextButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched with epaysdk_it_forgetpwd_finish_all_page set to true, the activity
        // finishes without setting any layout.
        if (getIntent() != null && getIntent().getBooleanExtra("epaysdk_it_forgetpwd_finish_all_page", false)) {
            finish();
        } else {
            // Saved cards count only if payInfo and its card list are non-null and the list is
            // non-empty; otherwise the number form is used.
            if (AppConfig.payInfo != null && AppConfig.payInfo.cards != null && AppConfig.payInfo.cards.size() > 0) {
                hasSavedCards = true;

                setContentView(LayoutIds.epaysdk_actv_forget_pwd_home);

                TextView titleView = (TextView) ForgetPwdHomeActivity.this.findViewById(ResourceIds.tv_titlebar_title);
                titleView.setText("忘记支付密码");

                backView = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
                backView.setOnClickListener(this);

                cardList = (ListView) findViewById(ResourceIds.lv_forgetpwdhome_card_list);
                cardList.setOnItemClickListener(this);
                nextButton = (Button) findViewById(ResourceIds.btn_forgetpwdhome_next_c);
                nextButton.setOnClickListener(this);

                cardAdapter = new CardListAdapter(this);
                cardAdapter.setCards(AppConfig.payInfo.cards);
                cardList.setAdapter(cardAdapter);

            } else {
                hasSavedCards = false;
                setContentView(LayoutIds.epaysdk_actv_addcard_num);

                // Hides the cardholder-name row and the top warning of the shared add-card layout,
                // since only the card number is asked for here.
                findViewById(ResourceIds.tv_addcardnum_name).setVisibility(View.GONE);
                findViewById(ResourceIds.tv_addcardnum_name_info).setVisibility(View.GONE);
                findViewById(ResourceIds.iv_addcardnum_name_tips_c).setVisibility(View.GONE);
                findViewById(ResourceIds.divider_addcardnum_three).setVisibility(View.GONE);
                findViewById(ResourceIds.tv_addcardnum_top_warning).setVisibility(View.GONE);

                backView = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
                backView.setOnClickListener(this);

                cardNumInput = (EditText) findViewById(ResourceIds.et_addcardnum_num);
                cardNumNextButton = (Button) findViewById(ResourceIds.btn_addcardnum_next_c);
                cardNumNextButton.setOnClickListener(this);

                supportBankTipView = (TextView) findViewById(ResourceIds.tv_support_bank_tip);
                supportBankInfoView = (TextView) findViewById(ResourceIds.tv_support_bank_infos);

                requestSupportedBanks();
            }
        }
    }

    /**
     * Fetches supported banks. On success it stores the raw JSON in savedResponse and renders it
     * with a light-green clickable span that opens the bank chooser with the same JSON. On failure
     * the views stay unrendered and no message appears.
     */
    private void requestSupportedBanks() {
        HttpRequest request = new HttpRequest(false);
        request.send(ApiConstants.URL_SUPPORT_BANKS, new ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                BankListResult result = new BankListResult(response);
                if (result.isSuccess()) {
                    savedResponse = response;
                    BankSupportRenderer.render(result.banks, supportBankInfoView, supportBankTipView, new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            BankChooserDialog.newInstance(response).show(getSupportFragmentManager(), "FRAGMENT_CHOOSE_CARD_BANK");
                        }

                        @Override
                        public void updateDrawState(TextPaint p) {
                            p.setColor(getResources().getColor(ColorRes.epaysdk_light_green));
                        }
                    });
                }
            }
        });
    }

    /**
     * Tapping a different row updates the adapter's selection and the shared
     * AppConfig.selectedCardIndex, then redraws the list. Tapping the already-selected row does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cardAdapter.selectedPosition != position) {
            cardAdapter.selectedPosition = position;
            AppConfig.selectedCardIndex = position;
            cardAdapter.notifyDataSetChanged();
        }
    }
}
