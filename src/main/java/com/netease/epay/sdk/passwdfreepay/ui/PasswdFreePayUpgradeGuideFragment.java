/*
 * Inflates the offer view and takes its title from the hosting guide activity's UpgradeBaseInfo
 * when there is one. Both buttons go to a presenter built on the current activity.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.IPasswdFreePayUpgradePresenter;
import com.netease.epay.sdk.passwdfreepay.presenter.PasswdFreePayUpgradePresenter;

/**
 * The offer to raise the password-free quota: raise it, or leave.
 */
public class PasswdFreePayUpgradeGuideFragment extends SdkFragment {
    private IPasswdFreePayUpgradePresenter presenter;

    public static PasswdFreePayUpgradeGuideFragment getInstance() {
        return new PasswdFreePayUpgradeGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the root is null, the layout params of the XML root are not applied to the
        // returned view.
        View v = inflater.inflate(R.layout.epaysdk_frag_passwd_free_pay_upgrade, null);
        // A new presenter is built each time the view is created, bound to the activity of that
        // moment.
        presenter = new PasswdFreePayUpgradePresenter(getActivity());
        // When the host is another activity, or the info or its title is missing or empty, the
        // layout's own title text stays.
        if (getActivity() instanceof PasswdFreePayUpgradeGuideActivity) {
            UpgradeBaseInfo info = ((PasswdFreePayUpgradeGuideActivity) getActivity()).getUpgradeBaseInfo();
            if (info != null && !TextUtils.isEmpty(info.inviteQuotaTitle)) {
                ((TextView) v.findViewById(R.id.tv_title)).setText(info.inviteQuotaTitle);
            }
        }
        v.findViewById(R.id.btn_upgrade).setOnClickListener(view -> presenter.upGradePay());
        // Closing passes the fixed code FC0000 to the presenter's exit rather than a user-abort
        // event.
        v.findViewById(R.id.btn_close).setOnClickListener(view -> presenter.exit("FC0000"));
        return v;
    }
}
