/*
 * Shows a dialog with one message and a single confirm button, without a title. The factory
 * methods put the code, message and button text into the arguments and set the callback directly
 * on the instance. onCreateView reads them back, and clicking the button dismisses the dialog and
 * reports the code and message once.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

public class OnlyMessageFragment extends SdkFragment
        implements View.OnClickListener {

    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "MSG";
    public static final String BTN_TEXT = "BTN_TEXT";
    private String code;

    private String msg;
    private String btnText;
    /**
     * Set only by newInstance and not stored in the arguments bundle.
     */
    public IOnlyMessageCallback callback;

    public static OnlyMessageFragment getInstance(String msg) {
        // An empty code, the default button text and no callback.
        return getInstance("", msg, null);
    }

    public static OnlyMessageFragment getInstance(String code, String msg, IOnlyMessageCallback callback) {
        return newInstance(code, msg, null, callback);
    }

    public static OnlyMessageFragment newInstance(String code, String msg, String btnText, IOnlyMessageCallback callback) {
        OnlyMessageFragment frag = new OnlyMessageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CODE, code);
        args.putString(KEY_MSG, msg);
        args.putString(BTN_TEXT, btnText);
        frag.setArguments(args);
        frag.callback = callback;
        return frag;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back; clearing the callback afterwards makes any later click
        // only dismiss.
        dismissAllowingStateLoss();
        if (callback != null) {
            // msg here is the text after appendStdCodeIfNeed, not the raw argument.
            callback.callback(code, msg);
            callback = null;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_title_msg, null);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        Bundle bundle = getArguments();
        code = bundle.getString(KEY_CODE);
        msg = bundle.getString(KEY_MSG);
        // The shown text and the value passed to the callback may have the code appended to it.
        msg = ErrorCodeUtil.appendStdCodeIfNeed(code, msg);

        btnText = bundle.getString(BTN_TEXT);
        // A null or empty button text falls back to the epaysdk_known string.
        if (TextUtils.isEmpty(btnText)) {
            btnText = getString(R.string.epaysdk_known);
        }
        btnConfirm.setText(btnText);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvMsg = view.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
            tvMsg.setVisibility(View.VISIBLE);
            // Phone-number auto-linking is enabled only when a number is found in the message.
            if (LogicUtil.catchPhoneNum(msg) != null) {
                tvMsg.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            tvMsg.setVisibility(View.GONE);
        }

        UiUtil.optimizeTextViewLinkify(tvMsg, getResources().getColor(R.color.epaysdk_text_link));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returns early when no dialog window exists; otherwise it fixes the width at 300 dp and
        // wraps the height.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface IOnlyMessageCallback {
        void callback(String code, String msg);
    }

}
