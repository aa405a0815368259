/*
 * Binds the prompt, password, buttons and separator of the login dialog layout to a
 * LoginDialogFragment. It also routes login and cancel clicks to the fragment through debouncing
 * listeners. unbind clears the fields and detaches the listeners, and it throws if called twice.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class LoginDialogFragment_ViewBinding implements Unbinder {
    private LoginDialogFragment target;

    /**
     * The clicked views are kept so unbind can remove their listeners after the target's fields
     * are nulled.
     */
    private View loginView;
    private View cancelView;

    public LoginDialogFragment_ViewBinding(final LoginDialogFragment target, View source) {
        this.target = target;

        target.mPromptView = Utils.findRequiredViewAsType(source, R.id.prompt, "field 'mPromptView'", TextView.class);
        target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.login, "field 'mLoginButton' and method 'onOkClick'");
        target.mLoginButton = view;
        loginView = view;
        // The debouncing listener ignores further clicks that come straight after one is handled,
        // so a double tap starts a single login.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onOkClick(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancelButton' and method 'onCancelClick'");
        target.mCancelButton = view;
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancelClick(clicked);
            }
        });

        // The separator is bound as a plain View because it is only hidden or shown.
        target.mButtonSep = Utils.findRequiredView(source, R.id.button_sep, "field 'mButtonSep'");
    }

    @Override
    public void unbind() {
        LoginDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPromptView = null;
        target.mPasswordView = null;
        target.mLoginButton = null;
        target.mCancelButton = null;
        target.mButtonSep = null;

        // Removing the listeners drops their references to the fragment, so the views no longer
        // reach it.
        loginView.setOnClickListener(null);
        loginView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
