/*
 * Full-screen fragment that lists pay accounts to bind, with one selected at a time. The list
 * travels in the arguments as a parcelable list and feeds PayAccountAdapter. Tapping a row moves
 * the selection, and confirm passes the selected accountId to the presenter, which checks the
 * agreement box through this view. "Use other" opens BindUserInputAccountFragment, while close and
 * back both call exitByCancel. Events are tracked under "authEpay".
 */
package com.netease.epay.sdk.bindurs.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.PayAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoosePayAccountFragment extends SdkFragment implements IFullScreenDialogFragment, ChoosePayAccountPresenter.View {

    private static final String EXTRA_KEY_PAY_ACCOUNTS = "extra_key_pay_accounts";
    /**
     * Read from the arguments in setupView rather than from newInstance's parameter, so it comes
     * from the bundle on every view creation.
     */
    private List<PayAccount> payAccounts;

    private ChoosePayAccountPresenter presenter;

    private FragmentTitleBar fab;
    private TextView tvBindAgreement;
    private ListView lvPayAccounts;
    private PayAccountAdapter adapter;
    private CheckBox cbAgreement;

    public static ChoosePayAccountFragment newInstance(List<PayAccount> accounts) {
        Bundle args = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList takes that type.
        args.putParcelableArrayList(EXTRA_KEY_PAY_ACCOUNTS, new ArrayList<>(accounts));
        ChoosePayAccountFragment fragment = new ChoosePayAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupView(View view) {
        payAccounts = getArguments().getParcelableArrayList(EXTRA_KEY_PAY_ACCOUNTS);

        fab = view.findViewById(R.id.ftb);

        fab.setCloseListener((v) -> {
            // 【数据埋点】
            trackData(null, "close", "click", null);
            presenter.exitByCancel();
        });

        tvBindAgreement = view.findViewById(R.id.tv_bind_agreement);
        // Same linkable agreement text as the typed-account screen, with tapped links showing no
        // highlight colour.
        tvBindAgreement.setText(SignAgreementInfo.toLinkableText(getActivity(), "阅读并同意", presenter.getAgreementInfo()));
        tvBindAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvBindAgreement.setHighlightColor(Color.TRANSPARENT);

        lvPayAccounts = view.findViewById(R.id.lv_pay_accounts);
        // Single choice mode is set, but the selected look comes from the adapter's icons, which
        // setSelection redraws.
        lvPayAccounts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new PayAccountAdapter(payAccounts);
        lvPayAccounts.setAdapter(adapter);
        // An empty footer view is added below the last account row.
        lvPayAccounts.addFooterView(new View(getActivity()));

        lvPayAccounts.setOnItemClickListener((parent, itemView, position, id) -> {
            // The position is passed straight through; with no header view, positions equal list
            // indices.
            adapter.setSelection(position);
        });

        view.findViewById(R.id.btn_bind_confirm).setOnClickListener((v) -> {
            // 【数据埋点】
            trackData(null, "confirm", "click", null);
            // The agreement check happens in ChoosePayAccountPresenter through isAgreementChecked,
            // not here.
            presenter.bindPayAccount(adapter.getSelection().accountId);
        });

        view.findViewById(R.id.btn_bind_other).setOnClickListener((v) -> {
            // 【数据埋点】
            trackData(null, "useOther", "click", null);
            showBindOtherAccount();
        });

        cbAgreement = view.findViewById(R.id.cb_addcard_agree_pact);
    }

    private void showBindOtherAccount() {
        // Shown over this fragment with the flags true and false; its back handler reshows the
        // other fragments.
        LogicUtil.showFragmentWithConfig(BindUserInputAccountFragment.newInstance(), "BindUserInputAccountFragment", getActivity(), true, false);
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new ChoosePayAccountPresenter(this);
        View view = inflater.inflate(R.layout.epaysdk_sac_frag_cbpa, container, false);
        setupView(view);
        return new MockDialogFragmentLayout(getActivity(), view, true);
    }

    @Override
    public String getDisplayAccountId() {
        // The display id and the encrypted mobile come from the same selected account whose
        // accountId confirm sends.
        return adapter.getSelection().displayAccountId;
    }

    @Override
    public String getEncryptMobileAccount() {
        return adapter.getSelection().mobileEncrypt;
    }

    @Override
    public boolean isAgreementChecked() {
        // Read by the presenter before binding; an unchecked box leads to showAgreementTip
        // instead.
        return cbAgreement.isChecked();
    }

    @Override
    public void showAgreementTip() {
        ToastUtil.show(getActivity(), R.string.epaysdk_agreement_checked_tips);
    }

    @Override
    public boolean isViewVisible() {
        return isResumed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 【数据埋点】
        trackData(null, null, "enter", null);
    }

    @Override
    public boolean onDialogBackPressed() {
        // Back behaves like the close button: it cancels through the presenter and returns true as
        // handled.
        presenter.exitByCancel();
        return true;
    }

    public void trackData(String mid, String elementId, String action, Map<String, String> extraData) {
        EpayDaTrackUtil.trackEvent("authEpay", "authEpay", mid, elementId, action, extraData);
    }
}
