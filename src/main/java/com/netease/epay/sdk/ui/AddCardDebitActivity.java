/*
 * Debit counterpart of the credit details screen: it collects holder name, ID and phone for a
 * debit card, with no security code or expiry. onCreate copies the card number, bank id and flags
 * from the intent into inherited fields, hides the identity inputs for an active card, and routes
 * all clicks through onClick. A bank picked in the chooser reaches onEvent. A debit pick relabels
 * this screen, and a credit pick hands off to the credit screen and finishes this one.
 */
package com.netease.epay.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.y;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.event.BankEvent;
import com.netease.epay.sdk.model.BankCard;
import com.netease.epay.sdk.net.CardQueryResult;
import com.netease.epay.sdk.util.Navigator;

public class AddCardDebitActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button nextButton;
    private CheckBox agreeCheckBox;
    private TextView backView, servicePactView, cardTypeView, titleView;
    private ImageView nameTipsView, cellphoneTipsView;
    /**
     * Set once in onCreate from f() and used as the host for the tip dialogs.
     */
    private y fragmentManager;

    @Override
    public void onClick(View v) {
        // Single dispatcher: each branch matches the clicked view by identity, and unlisted views
        // do nothing.
        if (v == backView) {
            finish();
        } else if (v == nameTipsView) {
            showNameTips(fragmentManager);
        } else if (v == cellphoneTipsView) {
            TipDialog.newInstance("手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。\n没有预留手机号、忘记手机号、或手机已停用，请联系银行客服更新处理").a(fragmentManager, "frag_addcarddebit_cellphone");
        } else if (v == servicePactView) {
            Navigator.openServicePact(AddCardDebitActivity.this);
        } else if (v == nextButton) {
            // Disabling after submit() blocks a second send; the button comes back through
            // onInputAccepted or the agreement box.
            if (checkInput()) {
                submit();
                nextButton.setEnabled(false);
            }
        } else if (v == cardTypeView && canChangeBank) {
            // The bank shown now is passed to the chooser to exclude as "debit,<bankId>", e.g.
            // bankId X gives "debit,X"; with an empty bankId, null is passed instead.
            String excludeCardId = null;
            if (!TextUtils.isEmpty(bankId)) {
                excludeCardId = "debit," + bankId;
            }
            BankChooserDialog chooser = BankChooserDialog.newInstance(getIntent().getStringExtra("epaysdk_bundle_bank_json"), excludeCardId);
            chooser.a(f(), "FRAGMENT_CHOOSE_CARD_BANK");
        }
    }

    @Override
    protected void onInputAccepted(final String name) {
        super.onInputAccepted(name);
        // Re-enables the button after the base handling, undoing the disable that follows
        // submit().
        nextButton.setEnabled(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the agreement box enables the button and unchecking disables it, regardless of
        // what has been typed.
        nextButton.setEnabled(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.epaysdk_actv_addcard_debit);

        fragmentManager = f();

        cardTypeView = (TextView) findViewById(ResourceIds.tv_addcardtype_type);

        nameEdit = (EditText) findViewById(ResourceIds.et_addcardtype_name);
        nameTipsView = (ImageView) findViewById(ResourceIds.iv_addcardtype_name_tips_c);
        nameTipsView.setOnClickListener(this);

        certIdEdit = (EditText) findViewById(ResourceIds.et_addcardtype_cert_id);

        cellphoneEdit = (EditText) findViewById(ResourceIds.et_addcardtype_cellphone);
        cellphoneTipsView = (ImageView) findViewById(ResourceIds.iv_addcardtype_cellphone_tips_c);
        cellphoneTipsView.setOnClickListener(this);

        agreeCheckBox = (CheckBox) findViewById(ResourceIds.cb_addcardtype_agree_pact);
        agreeCheckBox.setOnCheckedChangeListener(this);

        nextButton = (Button) findViewById(ResourceIds.btn_addcardtype_next_c);
        nextButton.setOnClickListener(this);

        backView = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceIds.tv_titlebar_title);

        // Missing boolean extras default to false, so bank changing and the active-card layout
        // take effect only when the caller sets them.
        Intent intent = getIntent();
        String bankName = intent.getStringExtra("epaysdk_it_addcard_card_type");
        cardNumber = intent.getStringExtra("epaysdk_it_addcard_card_number");
        bankId = intent.getStringExtra("epaysdk_it_addcard_bank_id");
        isActived = intent.getBooleanExtra("epaysdk_it_addcard_is_actived", false);
        fromDiffSignGate = intent.getBooleanExtra("epaysdk_it_addcard_from_diff_sign_gate", false);
        canChangeBank = intent.getBooleanExtra("epaysdk_it_addcard_can_change_bank", false);

        cardTypeView.setText(bankName);

        servicePactView = (TextView) findViewById(ResourceIds.tv_addcardtype_serv_pact_c);
        servicePactView.setOnClickListener(this);

        if (canChangeBank) {
            cardTypeView.setOnClickListener(this);
        } else {
            disableBankChange();
        }

        // An active card drops the name and ID rows with GONE; unlike the credit layout, only one
        // divider is removed here.
        if (isActived) {
            nameEdit.setVisibility(View.GONE);
            certIdEdit.setVisibility(View.GONE);
            findViewById(ResourceIds.tv_addcardtype_name_info_x).setVisibility(View.GONE);
            findViewById(ResourceIds.iv_addcardtype_name_tips_c).setVisibility(View.GONE);
            findViewById(ResourceIds.divider_addcardtype_fourth_x).setVisibility(View.GONE);
            findViewById(ResourceIds.tv_addcardtype_cert_id_info_x).setVisibility(View.GONE);
        }

        if (fromDiffSignGate) {
            titleView.setText("输入卡信息");
        }

        // onDestroy makes the paired call with this same activity.
        b.a.a.c_2.a().a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b.a.a.c_2.a().b(this);
    }

    public void onEvent(BankEvent event) {
        if (event.card != null) {
            BankCard bankCard = event.card;
            // A debit bank keeps this screen. Replacing bankId changes what the next chooser
            // excludes, and the label gets the debit-card suffix.
            if ("debit".equals(bankCard.cardType)) {
                bankId = bankCard.bankId;
                cardTypeView.setText(bankCard.bankName + " 储蓄卡");
            } else if ("credit".equals(bankCard.cardType)) {
                // A credit bank restarts on the credit screen. It gets a CardQueryResult holding
                // only the bank id and name, the same card number and flags, bank changing forced
                // on and the bank list JSON, and then this screen finishes.
                CardQueryResult bankInfo = new CardQueryResult(null);
                bankInfo.bankId = bankCard.bankId;
                bankInfo.bankName = bankCard.bankName;

                Navigator.startAddCreditCard(this,
                        bankInfo,
                        cardNumber,
                        isActived,
                        fromDiffSignGate,
                        true,
                        getIntent().getStringExtra("epaysdk_bundle_bank_json"));
                finish();
            }
        }
    }
}
