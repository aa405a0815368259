/*
 * Confirm page for e-bank pay. The base pay step runs first. Then, if the chosen method is an
 * Ebank, an EBankOpenLogic built once for this fragment opens it. The same logic object is told
 * when the page resumes and stops listening when the fragment is destroyed.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;

/**
 * 网银支付的确认页：确认后打开网银
 */
public class PayEbankFragment extends PayFragment implements IPayDialogFragment {
    private EBankOpenLogic eBankOpenLogic;

    public static PayEbankFragment getInstance() {
        return new PayEbankFragment();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = Method.PayEbank;
        initView(v);
        return new MockDialogFragmentLayout(getActivity(), v);
    }

    @Override
    void pay() {
        super.pay();
        if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            // Created on the first pay and then reused, so later taps keep the Ebank chosen at
            // that time even if nowPayChooser changes.
            if (eBankOpenLogic == null) {
                eBankOpenLogic = new EBankOpenLogic(this, (HomeData.EbankInfo.Ebank) PayData.nowPayChooser);
            }
            eBankOpenLogic.open(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eBankOpenLogic != null) {
            // Forwarded on every resume after the first pay; before that no logic exists and
            // nothing is done.
            eBankOpenLogic.hostResume(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eBankOpenLogic != null) {
            eBankOpenLogic.unListen(getContext());
        }
    }
}
