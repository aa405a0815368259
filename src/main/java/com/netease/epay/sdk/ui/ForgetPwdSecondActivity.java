/*
 * Collects the details needed to re-sign a bank card during password recovery and asks the server
 * to send an SMS code for it. onCreate reads the card, bank and flags from intent extras. It hides
 * the name and ID rows for an activated account, and the security-code and expiry rows for a debit
 * card. The next button validates the visible fields, posts them to the sign-card SMS endpoint and
 * disables itself. onResponse then passes those values, plus the returned quickPayId and attach,
 * to the SMS screen. onEvent takes a BankEvent, replaces bankId and can switch the form between
 * credit and debit.
 */
package com.netease.epay.sdk.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.y;
import android.text.SpannableString;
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
import com.netease.epay.sdk.config.ApiConstants;
import com.netease.epay.sdk.event.BankEvent;
import com.netease.epay.sdk.model.BankCard;
import com.netease.epay.sdk.net.ApiResponse;
import com.netease.epay.sdk.net.HttpRequest;
import com.netease.epay.sdk.net.ResponseCallback;
import com.netease.epay.sdk.util.Navigator;
import com.netease.epay.sdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ForgetPwdSecondActivity extends BaseActivity2 implements DatePickerDialog.OnDateSetListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResponseCallback {

	private String cardNo;
	private String bankId;
	/**
	 * True for a credit card. It decides whether cvv2 and validDate are validated and sent, and
	 * onEvent can flip it.
	 */
	private boolean isCredit;
	/**
	 * Only when this is set does cardTypeText get a click listener and open the bank chooser.
	 */
	private boolean canChangeBank;
	/**
	 * When true, the name and ID number rows are hidden and are neither validated nor sent.
	 */
	private boolean isActivated;

	private TextView backText;
	private TextView cardTypeText;
	private TextView validDateText;
	private TextView secureCodeInfoText;
	private TextView validDateInfoText;
	private EditText secureCodeInput;
	private View dividerFifth;
	private View dividerSixth;
	private ImageView cvvTipsIcon;
	private ImageView expireTipsIcon;
	private ImageView nameTipsIcon;
	private ImageView cellphoneTipsIcon;
	private TextView pactText;
	private CheckBox agreeCheckBox;
	private Button nextButton;

	private EditText nameInput;
	private EditText certIdInput;
	private EditText cellphoneInput;

	/**
	 * Expiry in yyyyMM form, set only by onDateSet. It stays null until a date is picked, which
	 * makes credit-card validation fail.
	 */
	private String validDate;

	/**
	 * Shows or hides every credit-only row together. onCreate calls it for debit cards, and
	 * onEvent calls it when the card type changes.
	 */
	private void setCreditFieldsVisible(boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		dividerFifth.setVisibility(visibility);
		secureCodeInfoText.setVisibility(visibility);
		secureCodeInput.setVisibility(visibility);
		validDateInfoText.setVisibility(visibility);
		validDateText.setVisibility(visibility);
		dividerSixth.setVisibility(visibility);
		cvvTipsIcon.setVisibility(visibility);
		expireTipsIcon.setVisibility(visibility);
	}

	@Override
	public void onResponse(String response) {
		// Re-enabled on success and on failure alike, undoing the disable done after posting,
		// whatever state the agreement checkbox is in.
		nextButton.setEnabled(true);
		final ApiResponse apiResponse = new ApiResponse(response);
		if (apiResponse.isSuccess()) {
			final String quickPayId = apiResponse.quickPayId;
			// Field values are read again from the inputs when the response arrives, so edits made
			// while the request was pending are what get passed on. validDate is null for a debit
			// card that never picked a date.
			Navigator.startForgetPwdSms(this, bankId, cellphoneInput.getText().toString(), certIdInput.getText()
					.toString(), nameInput.getText().toString(), validDate, secureCodeInput.getText()
					.toString(), quickPayId, apiResponse.attach, 2);
		} else {
			ToastUtil.show(this, apiResponse.errorMsg);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean check) {
		// Ticking the agreement box enables the next button and clearing it disables it.
		nextButton.setEnabled(check);
	}

	@Override
	public void onClick(View v) {
		final y fm = f();
		if (v == backText) {
			finish();
		} else if (v == nameTipsIcon) {
			TipDialog.newInstance("持卡人说明",
					new SpannableString("为了您的账户资金安全，只能绑定持卡人本人的银行卡。\n\n" + "获取更多帮助，请致电示例支付客服电话\n"
							+ "000-00000000")).a(fm, "frag_forgetpwd_resign_name");
		} else if (v == cellphoneTipsIcon) {
			TipDialog.newInstance("手机号说明",
					"银行预留的手机号是办理该银行卡时所填写的手机号码。\n" + "没有预留手机号、忘记手机号、或手机已停用，请联系银行客服更新处理")
					.a(fm, "frag_forgetpwd_resign_cellphone");
		} else if (v == cvvTipsIcon) {
			ImageTipDialog.newInstance("安全码说明", "安全码是打印在信用卡背面签名区的一组数字，一般是后3位或4位数字",
					DrawableIds.epaysdk_img_cvv).a(fm, "frag_addcardcredit_cvv");
		} else if (v == expireTipsIcon) {
			ImageTipDialog.newInstance("有效期说明", "有效期是打印在信用卡正面卡号下方， 标准格式为月份在前，年划在后的一串数字",
					DrawableIds.epaysdk_img_expire).a(fm, "frag_addcardcredit_expire");
		} else if (v == validDateText) {
			// The picker reports the chosen date back through onDateSet on this activity.
			final DatePickerFragment datePickerFrag = new DatePickerFragment();
			datePickerFrag.setOnDateSetListener((DatePickerDialog.OnDateSetListener) this);
			datePickerFrag.a(fm, "frag_forgetpwd_resign_pick_date");
		} else if (v == pactText) {
			Navigator.showServicePact(this);
		} else if (v == nextButton) {
			// Mock mode skips all validation and feeds a canned success straight into onResponse.
			if (ApiConstants.mockMode) {
				// mock mode: answer with a canned response instead of calling the server
				onResponse("{\"operationResp\": \"000000\", \"businessResp\": "
						+ "\"010000\"," + "\"detailMsg\": \"验证码发送成功\"," + "\n    "
						+ "\"quickPayId\": \"2015052913QP04579502\"," + "\n    "
						+ "\"attach\": \"123\"}");
			} else {
				// Checks run in order and stop at the first failure with a toast: phone, then name
				// and ID for non-activated accounts, then cvv and expiry for credit cards, then
				// bank.
				if (TextUtils.isEmpty(cellphoneInput.getText().toString())) {
					ToastUtil.show(this, "银行预留手机号不能为空");
					return;
				} else if (cellphoneInput.getText().toString().length() < 11) {
					ToastUtil.show(this, "手机号不能少于11位");
					return;
				}
				if (!isActivated) {
					if (TextUtils.isEmpty(nameInput.getText().toString())) {
						ToastUtil.show(this, "真实姓名不能为空");
						return;
					}

					if (TextUtils.isEmpty(certIdInput.getText().toString())) {
						ToastUtil.show(this, "身份证号不能为空");
						return;
					}
				}
				if (isCredit) {
					if (TextUtils.isEmpty(secureCodeInput.getText().toString())) {
						ToastUtil.show(this, "安全码不能为空");
						return;
					}

					if (TextUtils.isEmpty(validDate)) {
						ToastUtil.show(this, "信用卡有效期不能为空");
						return;
					}
				}
				if (TextUtils.isEmpty(bankId)) {
					ToastUtil.show(this, "银行卡类型不能为空");
					return;
				}
				// Parameters mirror the validation: identity fields go only for non-activated
				// accounts and credit fields only for credit cards. cardNo comes straight from the
				// intent and is never checked.
				final HttpRequest request = new HttpRequest(false);

				request.addParam("bankId", bankId);
				request.addParam("cardNo", cardNo);
				request.addParam("mobilePhone", cellphoneInput.getText().toString());
				if (!isActivated) {
					request.addParam("certNo", certIdInput.getText().toString());
					request.addParam("cardAccountName", nameInput.getText().toString());
				}
				if (isCredit) {
					request.addParam("validDate", validDate);
					request.addParam("cvv2", secureCodeInput.getText().toString());
				}

				request.post(ApiConstants.signCardSmsUrl, this);

				// Disabled after posting so repeated taps cannot send duplicate requests before
				// onResponse runs.
				nextButton.setEnabled(false);
			}
		}

		// This check sits outside the else-if chain above. canChangeBank is tested again even
		// though the listener is only attached when it is true.
		if (v == cardTypeText && canChangeBank) {
			String selectedCardType = null;
			if (!TextUtils.isEmpty(bankId)) {
				// The preselection string is the card kind and bankId joined by a comma, e.g.
				// bankId 12 on a credit card gives credit,12. With no bankId, nothing is
				// preselected.
				selectedCardType = (isCredit ? "credit," : "debit,") + bankId;
			}
			BankChooserDialog
					.newInstance(getIntent().getStringExtra("epaysdk_bundle_bank_json"), selectedCardType)
					.a(f(), "FRAGMENT_CHOOSE_CARD_BANK");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.epaysdk_actv_sign_card_info);

		final Intent i = getIntent();
		// Missing boolean extras default to false, which means a debit card, a fixed bank and a
		// non-activated account.
		isCredit = i.getBooleanExtra("epaysdk_it_forgetpwd_resign_iscredit", false);
		bankId = i.getStringExtra("epaysdk_it_forgetpwd_resign_bank_id");
		cardNo = i.getStringExtra("epaysdk_it_forgetpwd_resign_card_num");
		final String cardType = i.getStringExtra("epaysdk_it_forgetpwd_resign_card_type");
		canChangeBank = i.getBooleanExtra("epaysdk_it_addcard_can_change_bank", false);
		isActivated = i.getBooleanExtra("epaysdk_it_addcard_isActived", false);

		backText = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
		backText.setOnClickListener(this);

		cardTypeText = (TextView) findViewById(ResourceIds.tv_resigncard_type);
		// The card type label is shown exactly as passed in until onEvent rebuilds it.
		cardTypeText.setText(cardType);
		if (canChangeBank) {
			cardTypeText.setOnClickListener(this);
		}

		nameInput = (EditText) findViewById(ResourceIds.et_resigncard_name);

		nameTipsIcon = (ImageView) findViewById(ResourceIds.iv_resigncard_name_tips_c);
		nameTipsIcon.setOnClickListener(this);

		certIdInput = (EditText) findViewById(ResourceIds.et_resigncard_cert_id);

		dividerFifth = findViewById(ResourceIds.divider_resigncard_fifth);
		secureCodeInfoText = (TextView) findViewById(ResourceIds.tv_resigncard_secure_code_info);
		secureCodeInput = (EditText) findViewById(ResourceIds.et_resigncard_secure_code);
		dividerSixth = findViewById(ResourceIds.divider_resigncard_sixth);
		validDateInfoText = (TextView) findViewById(ResourceIds.tv_resigncard_valid_date_info);
		validDateText = (TextView) findViewById(ResourceIds.tv_resigncard_valid_date_c);
		validDateText.setOnClickListener(this);

		cellphoneInput = (EditText) findViewById(ResourceIds.et_resigncard_cellphone);
		cellphoneTipsIcon = (ImageView) findViewById(ResourceIds.iv_resigncard_cellphone_tips_c);
		cellphoneTipsIcon.setOnClickListener(this);

		cvvTipsIcon = (ImageView) findViewById(ResourceIds.iv_resigncard_cvv_tips_c);
		cvvTipsIcon.setOnClickListener(this);

		expireTipsIcon = (ImageView) findViewById(ResourceIds.iv_resigncard_expire_tips_c);
		expireTipsIcon.setOnClickListener(this);

		nextButton = (Button) findViewById(ResourceIds.btn_resigncard_next_c);
		nextButton.setOnClickListener(this);
		pactText = (TextView) findViewById(ResourceIds.tv_addcard_serv_pact_c);
		pactText.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(ResourceIds.cb_addcard_agree_pact);
		agreeCheckBox.setOnCheckedChangeListener(this);

		// Activated accounts hide the name and ID inputs, their labels and dividers, and the name
		// tip icon.
		if (isActivated) {
			nameInput.setVisibility(View.GONE);
			certIdInput.setVisibility(View.GONE);
			this.findViewById(ResourceIds.tv_resigncard_name_info_x).setVisibility(View.GONE);
			this.findViewById(ResourceIds.tv_resigncard_cert_id_info_x).setVisibility(View.GONE);
			this.findViewById(ResourceIds.divider_resigncard_three_x).setVisibility(View.GONE);
			this.findViewById(ResourceIds.divider_resigncard_fourth_x).setVisibility(View.GONE);

			nameTipsIcon.setVisibility(View.GONE);
		}

		// Credit cards keep the credit rows as laid out; only debit cards hide them here.
		if (!isCredit) {
			setCreditFieldsVisible(isCredit);
		}

		// Paired with the matching call in onDestroy.
		b.a.a.c_2.a().a(this);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Calendar.MONTH is zero-based like the picker's month, so month 4 is the fifth month and
		// both formats print 05. Time of day keeps its current value, but neither pattern uses it.
		final Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		final Date date = cal.getTime();
		final SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
		final String displayDate = sdf.format(date);
		validDateText.setText(displayDate);
		// The same date is reformatted for the request: the label shows MM/yy, while the server
		// gets yyyyMM.
		sdf.applyPattern("yyyyMM");
		validDate = sdf.format(date);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made at the end of onCreate.
		b.a.a.c_2.a().b(this);
	}

	public void onEvent(BankEvent event) {
		// Events without a bankCard are ignored entirely.
		if (event.bankCard != null) {
			BankCard card = event.bankCard;
			bankId = card.bankId;
			// bankId is always replaced. A card type other than credit or debit, or one matching
			// the current mode, leaves isCredit and the rows unchanged.
			if ("credit".equals(card.cardType) && !isCredit) { // debit -> credit
				isCredit = true;
				setCreditFieldsVisible(true);
			} else if ("debit".equals(card.cardType) && isCredit) { // credit -> debit
				isCredit = false;
				setCreditFieldsVisible(false);
			}

			// The label is rebuilt from the bank name plus a credit or savings suffix chosen by
			// the updated isCredit.
			cardTypeText.setText(card.bankName + (isCredit ? " 信用卡" : " 储蓄卡"));
		}
	}

}
