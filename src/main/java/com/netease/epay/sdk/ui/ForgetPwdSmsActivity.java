/*
 * Verifies the SMS code for a pending card signing and sends the user on after success. onCreate
 * reads the card details, quickPayId, attach and mode from intent extras, and locks the resend
 * button for 60 seconds. Resending posts the stored card details again, and its separate callback
 * replaces quickPayId and attach. submitSms then sends those with the typed code. On success, mode
 * 3 ends card binding; other modes hand off to BankSupportRenderer for channel 909 or go to
 * password reset.
 */
package com.netease.epay.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.b.y;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.ResourceIds;
import com.netease.epay.sdk.config.ApiConstants;
import com.netease.epay.sdk.config.AppConfig;
import com.netease.epay.sdk.net.ApiResponse;
import com.netease.epay.sdk.net.HttpRequest;
import com.netease.epay.sdk.net.QueryResponse;
import com.netease.epay.sdk.net.ResponseCallback;
import com.netease.epay.sdk.util.BankSupportRenderer;
import com.netease.epay.sdk.util.Navigator;
import com.netease.epay.sdk.util.ToastUtil;

/**
 * 短信验证页：可重新发送验证码，并提交短信验证码进行校验
 */
public class ForgetPwdSmsActivity extends BaseActivity2 implements View.OnClickListener,
		ResponseCallback {

	/**
	 * Read from the intent, defaulting to 0. Mode 1 changes the title, and mode 3 makes success
	 * finish card binding.
	 */
	private int mode;
	private String bankId;
	private String phone;
	private String certNum;
	private String cardName;
	private String creditExpire;
	private String cvv2;
	/**
	 * quickPayId and attach start from the intent, and each successful resend overwrites them
	 * before the next submit.
	 */
	String quickPayId;
	String attach;

	private TextView topInfoText;
	private EditText smsCodeInput;
	private Button doneButton;
	Button sendSmsButton;
	private TextView noSmsLink;

	private TextView backText;
	/**
	 * Lets the anonymous callback below show toasts against this activity.
	 */
	ForgetPwdSmsActivity activity;
	private y fragmentManager;

	/**
	 * Counts down 60 s in 1 s ticks. onTick shows whole seconds left by integer division, e.g.
	 * 42700 ms shows 42.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000L, 1000L) {

		@Override
		public void onFinish() {
			sendSmsButton.setEnabled(true);
			// Restores the enabled state and white text that startCountdown changed.
			sendSmsButton.setTextColor(0xFFFFFFFF);
			sendSmsButton.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendSmsButton.setText("获取验证码(" + (millisUntilFinished / 1000) + ")");
		}
	};

	/**
	 * Locks and greys the resend button; it unlocks only when the timer finishes, whether or not
	 * the request succeeded.
	 */
	private void startCountdown() {
		sendSmsButton.setEnabled(false);
		sendSmsButton.setTextColor(0xFF999999);
		countDownTimer.start();
	}

	// result of re-sending the SMS code: keeps the new quickPayId and attach
	private ResponseCallback responseCallback = new ResponseCallback() {

		@Override
		public void onResponse(String response) {
			final ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				quickPayId = apiResponse.quickPayId;
				attach = apiResponse.attach;
			} else {
				ToastUtil.show(activity, apiResponse.errorMsg);
			}
		}
	};

	private void submitSms() {
		// Stays disabled until onResponse runs, which blocks double submission.
		doneButton.setEnabled(false);
		if (ApiConstants.mockMode) {
			// mock mode: answer with a canned response instead of calling the server
			onResponse("{\"operationResp\": \"000000\",\n"
					+ "    \"businessResp\": \"020000\",\n"
					+ "    \"detailMsg\": \"风控需要校验用户信息\",\n"
					+ "    \"challengeType\": [\"sms\",\"certno\"]  }");
		} else {
			final HttpRequest request = new HttpRequest(false);
			request.addParam("authCode", smsCodeInput.getText().toString());
			request.addParam("quickPayId", quickPayId);
			request.addParam("attach", attach);
			request.post(ApiConstants.verifySignSmsUrl, this);
		}
	}

	@Override
	public void onResponse(String response) {
		// Re-enabled on both outcomes so the user can retry.
		doneButton.setEnabled(true);
		final QueryResponse queryResponse = new QueryResponse(response);
		if (queryResponse.isSuccess()) {
			if (mode == 3) {
				String valuableCard = null;
				// A card is passed on only when the returned card state is USEABLE; otherwise
				// finishBindCard gets null.
				if (queryResponse.cardInfo != null
						&& "USEABLE".equals(queryResponse.cardInfo.state)) {
					// Id and name are joined by a comma, e.g. id 7 and name Card give 7,Card.
					valuableCard = queryResponse.cardInfo.id + "," + queryResponse.cardInfo.name;
				}
				Navigator.finishBindCard(this, valuableCard);
			} else {
				if (AppConfig.channelId == 909) {
					BankSupportRenderer.onSmsVerified(this);
				} else {
					Navigator.toResetPwd(this);
				}
			}
		} else {
			ToastUtil.show(this, queryResponse.errorMsg);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backText) {
			finish();
		} else if (v == noSmsLink) {
			Dialogs.newNoSmsDialog().a(fragmentManager, "sdk_frag_forgetpwdsms_no_sms");
		} else if (v == sendSmsButton) {
			// The countdown starts before the request, so the button stays locked even if sending
			// fails.
			startCountdown();
			final HttpRequest request = new HttpRequest(false);
			request.addParam("bankId", bankId);
			request.addParam("quickpayId", quickPayId);
			request.addParam("mobilePhone", phone);
			request.addParam("certNo", certNum);
			request.addParam("cardAccountName", cardName);
			// Expiry and cvv2 are sent only when a cvv2 was passed in; a null or empty cvv2 is
			// treated as a debit card.
			if (!TextUtils.isEmpty(cvv2)) {
				request.addParam("validDate", creditExpire);
				request.addParam("cvv2", cvv2);
			}
			// Uses the separate callback, so a resend result only updates quickPayId and attach
			// and never triggers the navigation in onResponse.
			request.post(ApiConstants.signCardSmsUrl, responseCallback);
		} else if (v == doneButton) {
			submitSms();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.epaysdk_actv_addcard_sms);

		activity = this;
		fragmentManager = f();

		final Intent i = getIntent();
		bankId = i.getStringExtra("epaysdk_it_forgetpwdsms_bankId");
		phone = i.getStringExtra("epaysdk_it_forgetpwdsms_phone");
		certNum = i.getStringExtra("epaysdk_it_forgetpwdsms_certNum");
		cardName = i.getStringExtra("epaysdk_it_forgetpwdsms_name");
		creditExpire = i.getStringExtra("epaysdk_it_forgetpwdsms_creditExpire");
		cvv2 = i.getStringExtra("epaysdk_it_forgetpwdsms_creditCvv2");
		quickPayId = i.getStringExtra("epaysdk_it_forgetpwdsms_quickPayId");
		attach = i.getStringExtra("epaysdk_it_forgetpwdsms_attach");
		mode = i.getIntExtra("epaysdk_it_forgetpwdsms_mode", 0);

		topInfoText = (TextView) findViewById(ResourceIds.tv_addcardsms_top_info);

		smsCodeInput = (EditText) findViewById(ResourceIds.et_addcardsms_input_sms);

		sendSmsButton = (Button) findViewById(ResourceIds.btn_addcardsms_sendsms_c);
		sendSmsButton.setOnClickListener(this);

		doneButton = (Button) findViewById(ResourceIds.btn_addcardsms_done_c);
		doneButton.setText("下一步");
		doneButton.setOnClickListener(this);

		noSmsLink = (TextView) findViewById(ResourceIds.tv_addcardsms_no_sms_info_c);
		noSmsLink.setOnClickListener(this);

		if (mode == 1) {
			final TextView titleText = (TextView) findViewById(ResourceIds.tv_titlebar_title);
			titleText.setText("忘记支付密码");
		}

		backText = (TextView) findViewById(ResourceIds.tv_titlebar_back_c);
		backText.setOnClickListener(this);

		smsCodeInput.setHint(Html.fromHtml("<small>短信验证码</small>"));
		topInfoText.setText("绑定银行卡需要短信确认， 验证码已发送至手机号：" + phone);

		// The top text says a code was already sent, so the resend button starts locked.
		startCountdown();
	}

}
