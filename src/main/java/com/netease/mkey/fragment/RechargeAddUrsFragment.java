/*
 * Shows a dialog with account and password fields. OK checks the account with EmailValidator, then
 * the password with PasswordValidator, and only when both pass does it start a
 * LoginHelper.BindingRequest login. The login answers through LiveData: a failure shows its
 * message in a MessageDialog, while a success passes a new entry and the returned CipherPayload to
 * the listener and closes the dialog. A failed check or login leaves the dialog open, so the user
 * can correct the input and press OK again.
 */
package com.netease.mkey.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.PasswordValidator;
import com.netease.mkey.widget.EmailValidator;

/**
 * Logs in another account by name and password and hands it to the listener.
 */
public class RechargeAddUrsFragment extends DialogFragment {
    public interface OnUrsAddedListener {
        void onUrsAdded(DataStructure.EncodedEntry urs, DataStructure.CipherPayload cipher);
    }

    /**
     * May stay null; a successful login then still closes the dialog without reporting the
     * account.
     */
    private OnUrsAddedListener listener;

    public static RechargeAddUrsFragment newInstance() {
        return new RechargeAddUrsFragment();
    }

    public void setListener(OnUrsAddedListener listener) {
        this.listener = listener;
    }

    /**
     * Uses commitAllowingStateLoss, so the dialog can be added after the host has saved its state
     * without throwing, though the transaction may then be lost if the host is restored.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recharge_add_urs_dialog, container, false);
        final EditText ursView = view.findViewById(R.id.urs);
        final EditText passwordView = view.findViewById(R.id.password);
        final MessageDialog messageDialog = new MessageDialog(getActivity());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            final String urs = ursView.getText().toString();
            EmailValidator ursValidator = new EmailValidator();
            if (!ursValidator.validate(urs)) {
                messageDialog.showMessage(ursValidator.getErrorMessage(), "确定");
                return;
            }
            PasswordValidator passwordValidator = new PasswordValidator();
            // The check runs on the raw text, but the login is sent passwordValidator.getValue(),
            // so the value the validator holds after validate is what reaches the server.
            if (!passwordValidator.validate(passwordView.getText().toString())) {
                messageDialog.showMessage(passwordValidator.getErrorMessage(), "确定");
                return;
            }
            new LoginHelper.BindingRequest(getActivity(), AppHolder.getApp().getDatabase(), urs, passwordValidator.getValue())
                    .login(getActivity()).observe(this, new Observer<DataStructure.ResultBuilder<DataStructure.CipherPayload>>() {
                        @Override
                        public void onChanged(DataStructure.ResultBuilder<DataStructure.CipherPayload> result) {
                            // hasValue false means the login failed; the message is shown and the
                            // dialog stays open for another try.
                            if (!result.hasValue) {
                                messageDialog.showMessage(result.message, "确定");
                                return;
                            }
                            if (listener != null) {
                                listener.onUrsAdded(new DataStructure.EncodedEntry(urs, urs, 0), result.value);
                            }
                            // Dismissing comes after the listener call, so the listener runs while
                            // the dialog is still attached.
                            dismissAllowingStateLoss();
                        }
                    });
        });
        return view;
    }
}
