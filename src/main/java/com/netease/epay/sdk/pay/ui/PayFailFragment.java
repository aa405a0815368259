/*
 * Shows a failed-payment dialog with the amount, the bank plus card tail, and the time, all read
 * from its argument bundle. Callers fill that bundle using the KEY_ constants and pass it to
 * getInstance. The finish button, the close icon and cancelling the dialog all lead to exit().
 * exit() sends a "024072" event carrying the msg argument to the pay controller and then dismisses
 * the dialog.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;

public class PayFailFragment extends SdkFragment implements View.OnClickListener {

    /**
     * These are the keys onCreateView and exit() read from the arguments, so callers must build
     * the bundle with exactly these names.
     */
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_BANK = "bank";
    public static final String KEY_CARDNO = "cardNo";
    public static final String KEY_TIME = "time";
    public static final String KEY_MSG = "msg";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.epaysdk_DialogTranslucent);
        // Keeps the dialog cancelable, so a back press or outside touch reaches onCancel and ends
        // in exit() like the buttons.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_pay_fail, null);
        // With no arguments, the three text views keep their layout defaults.
        if(getArguments() != null) {
            TextView textView = v.findViewById(R.id.tv_pay_discount);
            // The amount is shown as given, so "12.00" becomes "¥12.00". A missing key gives
            // "¥null" through string concatenation.
            textView.setText("¥" + getArguments().getString(KEY_AMOUNT));
            textView = v.findViewById(R.id.tv_bank);
            // Bank "X" and card number "1234" become "X 尾号1234".
            textView.setText(getArguments().getString(KEY_BANK) + " " + "尾号" + getArguments().getString(KEY_CARDNO));
            textView = v.findViewById(R.id.tv_time);
            textView.setText(getArguments().getString(KEY_TIME));
        }

        v.findViewById(R.id.tv_finish).setOnClickListener(this);
        v.findViewById(R.id.iv_frag_close_c).setOnClickListener(this);

        return v;
    }

    /**
     * The bundle becomes the fragment arguments unchanged. A null bundle is tolerated by the null
     * checks in onCreateView and exit().
     */
    public static PayFailFragment getInstance(Bundle bundle) {
        PayFailFragment fragment = new PayFailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        exit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish || v.getId() == R.id.iv_frag_close_c) {
            exit();
        }
    }

    /**
     * When no pay controller is registered, the dialog is still dismissed but no event is sent.
     */
    private void exit() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {

            // The empty default applies only when there are no arguments. If the bundle lacks
            // KEY_MSG, getString returns null.
            String msg = "";
            if(getArguments() != null) {
                msg = getArguments().getString(KEY_MSG);
            }
            BaseEvent baseEvent = new BaseEvent("024072", msg, getActivity());
            controller.deal(baseEvent);

        }
        // Allowing state loss lets the dismiss go ahead even after the activity has saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }


}
