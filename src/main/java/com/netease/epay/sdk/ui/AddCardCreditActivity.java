/*
 * Collects the extra details needed to bind a credit card whose number and bank arrive through the
 * intent: holder name and ID, security code, expiry and phone. onCreate copies the card number,
 * bank id and flags into inherited fields, hides the identity inputs for an active card, and wires
 * every clickable view to the single onClick dispatcher. The expiry picker returns through
 * onDateSet into validDate. A bank picked in the chooser arrives through onEvent, which either
 * relabels this screen or hands off to the debit screen.
 */
package com.netease.epay.sdk.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.y;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.DrawableIds;
import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.event.BankEvent;
import com.netease.epay.sdk.model.BankCard;
import com.netease.epay.sdk.net.CardQueryResult;
import com.netease.epay.sdk.util.Navigator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddCardCreditActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView backView, validDateView, servicePactView, titleView, cardTypeView;
    private ImageView nameTipsView, cvvTipsView, expireTipsView, cellphoneTipsView;
    private CheckBox agreeCheckBox;
    private Button nextButton;
    /**
     * Set once in onCreate from f() and used as the host for the tip and date picker dialogs.
     */
    private y fragmentManager;

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, so each branch matches the clicked view by
        // identity; a view not listed here does nothing.
        if (v == backView) {
            finish();
        } else if (v == nameTipsView) {
            showNameTips(fragmentManager);
        } else if (v == cellphoneTipsView) {
            TipDialog.newInstance("手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。\n没有预留手机号、忘记手机号、或手机已停用，请联系银行客服更新处理").a(fragmentManager, "frag_addcardcredit_cellphone");
        } else if (v == cvvTipsView) {
            ImageTipDialog.newInstance("安全码说明", "安全码是打印在信用卡背面签名区的一组数字，一般是后3位或4位数字", DrawableIds.epaysdk_img_cvv).a(fragmentManager, "frag_addcardcredit_cvv");
        } else if (v == expireTipsView) {
            ImageTipDialog.newInstance("有效期说明", "有效期是打印在信用卡正面卡号下方， 标准格式为月份在前，年划在后的一串数字", DrawableIds.epaysdk_img_expire).a(fragmentManager, "frag_addcardcredit_expire");
        } else if (v == validDateView) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
            datePickerFragment.a(fragmentManager, "frag_addcardcredit_pick_date");
        } else if (v == servicePactView) {
            Navigator.openServicePact(AddCardCreditActivity.this);
        } else if (v == nextButton) {
            // The button is disabled only once a submit starts, which blocks a second send;
            // onInputAccepted or toggling the agreement box enables it again.
            if (checkInput()) {
                submit();
                nextButton.setEnabled(false);
            }
        } else if (v == cardTypeView && canChangeBank) {
            String excludeCardId = null;
            if (!TextUtils.isEmpty(bankId)) {
                excludeCardId = "credit," + bankId;
            }
            BankChooserDialog chooser = BankChooserDialog.newInstance(getIntent().getStringExtra("epaysdk_bundle_bank_json"), excludeCardId);
            chooser.a(f(), "FRAGMENT_CHOOSE_CARD_BANK");
        }
    }

    @Override
    protected void onInputAccepted(final String name) {
        // Runs the base handling first, then re-enables the button that onClick disabled after
        // submitting.
        super.onInputAccepted(name);
        nextButton.setEnabled(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button follows the agreement box directly: checking enables it and unchecking
        // disables it, whatever the input state.
        nextButton.setEnabled(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set before super.onCreate so the base class sees it
        isCreditCard = true;
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.epaysdk_actv_addcard_credit);

        fragmentManager = f();

        cardTypeView = (TextView) findViewById(ResourceIds.tv_addcreditcard_type);
        nameEdit = (EditText) findViewById(ResourceIds.et_addcreditcard_name);

        nameTipsView = (ImageView) findViewById(ResourceIds.iv_addcreditcard_name_tips_c);
        nameTipsView.setOnClickListener(this);

        certIdEdit = (EditText) findViewById(ResourceIds.et_addcreditcard_cert_id);
        secureCodeEdit = (EditText) findViewById(ResourceIds.et_addcreditcard_secure_code);

        validDateView = (TextView) findViewById(ResourceIds.tv_addcreditcard_valid_date_c);
        validDateView.setOnClickListener(this);

        cvvTipsView = (ImageView) findViewById(ResourceIds.iv_addcreditcard_cvv_tips_c);
        cvvTipsView.setOnClickListener(this);

        expireTipsView = (ImageView) findViewById(ResourceIds.iv_addcreditcard_expire_tips_c);
        expireTipsView.setOnClickListener(this);

        cellphoneEdit = (EditText) findViewById(ResourceIds.et_addcreditcard_cellphone);
        cellphoneTipsView = (ImageView) findViewById(ResourceIds.iv_addcreditcard_cellphone_tips_c);
        cellphoneTipsView.setOnClickListener(this);

        agreeCheckBox = (CheckBox) findViewById(ResourceIds.cb_addcreditcard_agree_pact);
        agreeCheckBox.setOnCheckedChangeListener(this);

        nextButton = (Button) findViewById(ResourceIds.btn_addcreditcard_next_c);
        nextButton.setOnClickListener(this);

        backView = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceIds.tv_titlebar_title);

        servicePactView = (TextView) findViewById(ResourceIds.tv_addcreditcard_serv_pact_c);
        servicePactView.setOnClickListener(this);

        // Missing boolean extras default to false, so bank changing and the active-card layout are
        // off unless the caller asks for them.
        Intent intent = getIntent();
        String bankName = intent.getStringExtra("epaysdk_it_addcard_card_type");
        cardTypeView.setText(bankName);
        cardNumber = intent.getStringExtra("epaysdk_it_addcard_card_number");
        bankId = intent.getStringExtra("epaysdk_it_addcard_bank_id");
        isActived = intent.getBooleanExtra("epaysdk_it_addcard_is_actived", false);
        fromDiffSignGate = intent.getBooleanExtra("epaysdk_it_addcard_from_diff_sign_gate", false);
        canChangeBank = intent.getBooleanExtra("epaysdk_it_addcard_can_change_bank", false);

        if (canChangeBank) {
            cardTypeView.setOnClickListener(this);
        } else {
            disableBankChange();
        }

        // For an active card the name and ID inputs, their labels, the name tip and two dividers
        // are set to GONE, so they take no space in the layout.
        if (isActived) {
            nameEdit.setVisibility(View.GONE);
            certIdEdit.setVisibility(View.GONE);
            findViewById(ResourceIds.tv_addcreditcard_name_info_x).setVisibility(View.GONE);
            findViewById(ResourceIds.iv_addcreditcard_name_tips_c).setVisibility(View.GONE);
            findViewById(ResourceIds.divider_addcreditcard_fourth_x).setVisibility(View.GONE);
            findViewById(ResourceIds.tv_addcreditcard_cert_id_info_x).setVisibility(View.GONE);
            findViewById(ResourceIds.divider_addcreditcard_fifth_x).setVisibility(View.GONE);
        }

        if (fromDiffSignGate) {
            titleView.setText("输入卡信息");
        }

        // onDestroy makes the paired call with this same activity.
        b.a.a.c_2.a().a(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month and Calendar.MONTH are both zero-based, so the month passes through
        // unchanged; month index 2 comes out as 03 in both strings below.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        Date date = c.getTime();
        // MM/yy is the displayed form with a two-digit year, while yyyyMM, with the four-digit
        // year first, goes into the inherited validDate; the day is set above but neither format
        // uses it.
        String dateString = new SimpleDateFormat("MM/yy").format(date);
        validDateView.setText(dateString);
        validDate = new SimpleDateFormat("yyyyMM").format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b.a.a.c_2.a().b(this);
    }

    public void onEvent(BankEvent event) {
        if (event.card != null) {
            BankCard bankCard = event.card;
            // A debit bank moves the flow to the debit screen. Only the bank id and name go into a
            // blank CardQueryResult, while the card number, both flags and the bank list JSON are
            // carried over and bank changing is forced on.
            if ("debit".equals(bankCard.cardType)) {
                CardQueryResult bankInfo = new CardQueryResult(null);
                bankInfo.bankId = bankCard.bankId;
                bankInfo.bankName = bankCard.bankName;

                Navigator.startAddDebitCard(this,
                        bankInfo,
                        cardNumber,
                        isActived,
                        fromDiffSignGate,
                        true,
                        getIntent().getStringExtra("epaysdk_bundle_bank_json"));
                // This screen is finished so that only the new debit screen remains for the chosen
                // bank.
                finish();
            } else if ("credit".equals(bankCard.cardType)) {
                bankId = bankCard.bankId;
                cardTypeView.setText(bankCard.bankName + " 信用卡");
            }
        }
    }

}
