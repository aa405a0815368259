/*
 * Shows the withdrawal result from intent extras: the total amount, falling back to
 * BaseData.orderAmount, plus fee and actual-amount rows when the fee is positive, and the selected
 * card's finish text, type, bank name and tail. Leaving the screen, by back or the Done button,
 * reports success through the "dw" controller as a "000000" event carrying withdrawId when
 * present, or through ExitUtil.successCallback when that controller is absent.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class WithdrawSuccActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Read in onCreateSdkActivity and sent back in onBackPressed; null when the intent carried no
     * such extra.
     */
    private String withdrawId;

    @Override
    public void onBackPressed() {
        DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
        if (controller != null) {
            // The event's obj is filled only when a withdrawId exists, so without it the
            // controller gets the bare "000000" event.
            BaseEvent event = new BaseEvent("000000", null, this);
            if (withdrawId != null) {
                JSONObject resData = new JSONObject();
                LogicUtil.jsonPut(resData, "withdrawId", withdrawId);
                event.obj = resData;
            }
            controller.deal(event);
        } else {
            ExitUtil.successCallback();
        }
    }

    @Override
    public void onClick(View v) {
        // Done shares the back path, so both exits report the result the same way.
        onBackPressed();
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_withdraw_succ);
        withdrawId = getIntent().getStringExtra("withdrawId");
        String totalAmount = getIntent().getStringExtra("totalAmount");
        // A missing or empty extra falls back to BaseData.orderAmount, rendered through
        // String.valueOf.
        totalAmount = TextUtils.isEmpty(totalAmount) ? String.valueOf(BaseData.orderAmount) : totalAmount;
        TextView tvAmount = findViewById(R.id.tv_amount);
        tvAmount.setText(totalAmount + "元");
        ViewGroup rlFeeAmount = findViewById(R.id.rlFeeAmount);
        ViewGroup rlActualAmount = findViewById(R.id.rlActualAmount);
        String handFee = getIntent().getStringExtra("handFee");
        // Fee rows appear only for a parseable fee above zero: "2.50" shows them, "0" or "0.00"
        // hides them, and "abc" throws in the BigDecimal constructor, is reported as EP0019_P and
        // hides them.
        if (!TextUtils.isEmpty(handFee)) {
            try {
                BigDecimal handFeeNum = new BigDecimal(handFee);
                // compareTo ignores scale, so "0.00" counts as zero here, which BigDecimal.equals
                // would not.
                if (handFeeNum.compareTo(new BigDecimal(0)) > 0) {
                    rlFeeAmount.setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tvFeeAmount)).setText(handFee + "元");

                    String actualAmount = getIntent().getStringExtra("actualAmount");
                    // The row is hidden when actualAmount is empty, though its text is still set.
                    rlActualAmount.setVisibility(!TextUtils.isEmpty(actualAmount) ? View.VISIBLE : View.GONE);
                    ((TextView)findViewById(R.id.tvActualAmount)).setText(actualAmount + "元");
                } else {
                    rlActualAmount.setVisibility(View.GONE);
                    rlFeeAmount.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0019_P");
                rlActualAmount.setVisibility(View.GONE);
                rlFeeAmount.setVisibility(View.GONE);
            }
        } else {
            rlActualAmount.setVisibility(View.GONE);
            rlFeeAmount.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the back arrow's space in the layout while hiding it, leaving back and
        // Done as the only ways out.
        findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);
        TextView tvExpectedTime = findViewById(R.id.tv_expectedtime);
        TextView tvBankType = findViewById(R.id.tv_bank_type);
        TextView tvBankInfo = findViewById(R.id.tv_bank_info);
        // Every card detail is read at lastCheckIndex, so that index must still point at the card
        // used for the withdrawal.
        tvExpectedTime.setText(Card.getSelectedCardFinishDesp(DepositWithdrawController.lastCheckIndex));
        tvBankType.setText(Card.getSelectedCardType(DepositWithdrawController.lastCheckIndex));
        tvBankInfo.setText(Card.getSelectedCardBankName(DepositWithdrawController.lastCheckIndex) + " " + Card.getSelectedCardTail(DepositWithdrawController.lastCheckIndex));

        Button btnDone = (Button) findViewById(R.id.btn_withdraw_done);
        btnDone.setOnClickListener(this);
    }


}
