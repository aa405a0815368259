/*
 * Collects a typed password, sends only its MD5 digest to startCheck from the base class, and
 * opens the reset-password flow through ControllerRouter when the forget link is tapped.
 * onCreateView looks up the views, wires the confirm button, the field and the links, and wraps
 * the inflated view in a MockDialogFragmentLayout. The watcher shows or hides a clear icon on the
 * field as text appears or goes away. clearPwd and the watcher need onCreateView to have run
 * first, because edtPwd is only assigned there.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

public class VerifyLongPwdFragment extends VerifyPwdBaseFragment implements View.OnClickListener, IFullScreenDialogFragment {

    private EditText edtPwd;
    private TextView tvTips, tvForgetPwdTips;

    @Override
    int getLayoutRes() {
        return R.layout.epaysdk_frag_wlaat_check_longpwd;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // Only the digest leaves this fragment; the raw text is never passed on.
            String pwdMd5 = DigestUtil.getMD5(edtPwd.getText().toString());
            startCheck(pwdMd5);
        } else if (v.getId() == R.id.tvTips) {
            // The cast assumes the host is VerifyPwdActivity; any other host throws
            // ClassCastException when the link is tapped.
            ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1),
                    ((VerifyPwdActivity) getActivity()).getResetPwdCallback());
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Button btnDone = (Button) view.findViewById(R.id.btn_done);
        // The view with id tv becomes tvTips, while the view with id tvTips becomes
        // tvForgetPwdTips, which is the one onClick matches for the reset route.
        tvTips = (TextView) view.findViewById(R.id.tv);

        btnDone.setText("确 定");
        btnDone.setOnClickListener(this);

        edtPwd = (EditText) view.findViewById(R.id.et_paypwd_input_pwd);
        edtPwd.addTextChangedListener(watcher);
        new EditBindButtonUtil(btnDone).addEditText(edtPwd);

        tvForgetPwdTips = (TextView) view.findViewById(R.id.tvTips);
        tvForgetPwdTips.setOnClickListener(this);
        // getArguments must not be null, so the fragment has to be created with a Bundle; a
        // missing or empty "tips" leaves the layout's own text in place.
        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }

        forceShowKeyboard(edtPwd);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public void clearPwd() {
        edtPwd.setText("");
    }

    /**
     * Built as a field initializer, so it exists before onCreateView registers it; it reads edtPwd
     * only when a change event fires.
     */
    TextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text removes every compound drawable; any text puts the clear icon at the end,
            // sized to its intrinsic bounds.
            if (s == null || s.length() == 0) {
                edtPwd.setCompoundDrawables(null, null, null, null);
            } else {
                edtPwd.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.epaysdk_icon_cleanup), null);
            }
        }
    };
}
