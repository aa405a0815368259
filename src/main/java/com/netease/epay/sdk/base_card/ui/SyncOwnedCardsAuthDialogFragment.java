/*
 * Shows the user's masked name and certificate number as read-only fields with an authorization
 * tip, and passes the confirm tap to a presenter. getInstance copies four fields from a
 * QueryIdentityInfo into a serializable SyncOwnedCardsAuthIdentityInfo and stores it in the
 * arguments under "identityInfo". onCreate builds the presenter and tracks entry, then
 * onViewCreated reads the arguments back and fills the views. Closing tracks an event and
 * dismisses, while back also finishes the host activity and pops it from FrameworkActivityManager.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.biz.SyncOwnedCardsHelper;
import com.netease.epay.sdk.base_card.model.SyncOwnedCardsAuthIdentityInfo;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;

public class SyncOwnedCardsAuthDialogFragment extends SdkFragment implements IFullScreenDialogFragment {

    private SyncOwnedCardsAuthPresenter presenter;

    /**
     * Only four fields are copied. identityOrigin travels in the arguments but none of this
     * fragment's views show it.
     */
    public static SyncOwnedCardsAuthDialogFragment getInstance(QueryIdentityInfo queryIdentityInfo) {
        SyncOwnedCardsAuthDialogFragment syncOwnedCardsAuthDialogFragment = new SyncOwnedCardsAuthDialogFragment();
        SyncOwnedCardsAuthIdentityInfo syncOwnedCardsAuthIdentityInfo = new SyncOwnedCardsAuthIdentityInfo();
        syncOwnedCardsAuthIdentityInfo.maskedTrueName = queryIdentityInfo.maskedTrueName;
        syncOwnedCardsAuthIdentityInfo.maskedCertNo = queryIdentityInfo.maskedCertNo;
        syncOwnedCardsAuthIdentityInfo.identityAuthText = queryIdentityInfo.identityAuthText;
        syncOwnedCardsAuthIdentityInfo.identityOrigin = queryIdentityInfo.identityOrigin;
        Bundle bundle = new Bundle();
        bundle.putSerializable("identityInfo", syncOwnedCardsAuthIdentityInfo);
        syncOwnedCardsAuthDialogFragment.setArguments(bundle);
        return syncOwnedCardsAuthDialogFragment;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_addcard_sync_owned_auth, container, false);
        return new MockDialogFragmentLayout(getActivity(), view);
    }

    /**
     * The close event is tracked only when a presenter exists, but the fragment is dismissed
     * either way.
     */
    private void onTitleCloseClick(View view) {
        SyncOwnedCardsAuthPresenter syncOwnedCardsAuthActivityPresenter = presenter;
        if (syncOwnedCardsAuthActivityPresenter != null) {
            syncOwnedCardsAuthActivityPresenter.trackCloseClickEvent();
        }
        dismissAllowingStateLoss();
    }

    /**
     * Returns before wiring any listener when the arguments hold no identity info, so the title
     * bar and next button then do nothing.
     */
    private void init(View view) {
        SyncOwnedCardsAuthIdentityInfo itemData = getIdentityInfoFromArgs();
        if (itemData == null) {
            return;
        }

        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        ftb.setCloseListener(this::onTitleCloseClick);

        InputItemLayout input_name = view.findViewById(R.id.input_name);
        input_name.setContent(itemData.maskedTrueName);
        input_name.setModifyMode(false);
        input_name.disEnabledEditText();

        InputItemLayout input_idcard = view.findViewById(R.id.input_idcard);
        input_idcard.setContent(itemData.maskedCertNo);
        input_idcard.setModifyMode(false);
        input_idcard.disEnabledEditText();

        TextView tipsContent = view.findViewById(R.id.tv_auth_info_tip);
        tipsContent.setText(itemData.identityAuthText);

        view.findViewById(R.id.btn_next).setOnClickListener(this::onConfirmClick);
    }

    /**
     * A tap is ignored when no presenter was built. Otherwise the presenter alone decides what
     * confirming does.
     */
    private void onConfirmClick(View view) {
        SyncOwnedCardsAuthPresenter syncOwnedCardsAuthActivityPresenter = presenter;
        if (syncOwnedCardsAuthActivityPresenter == null) {
            return;
        }
        syncOwnedCardsAuthActivityPresenter.confirmAuth();
    }

    /**
     * Returns null when the fragment has no arguments or when the "identityInfo" key is absent.
     */
    public SyncOwnedCardsAuthIdentityInfo getIdentityInfoFromArgs() {
        SyncOwnedCardsAuthIdentityInfo syncOwnedCardsAuthIdentityInfo = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            syncOwnedCardsAuthIdentityInfo = (SyncOwnedCardsAuthIdentityInfo) arguments.getSerializable("identityInfo");
        }
        return syncOwnedCardsAuthIdentityInfo;
    }

    /**
     * A provider registered on SyncOwnedCardsHelper takes precedence and may supply its own
     * presenter. Otherwise a default presenter bound to this fragment is created, so presenter is
     * null only if the provider returns null.
     */
    protected void initPresenter() {
        SyncOwnedCardsHelper.IPresenterProvider presenterProvider = SyncOwnedCardsHelper.getPresenterProvider();
        if (presenterProvider != null) {
            presenter = presenterProvider.getPresenter(this);
        } else {
            presenter = new SyncOwnedCardsAuthPresenter(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        if (presenter != null) {
            presenter.trackEnter();
        }
    }

    /**
     * Dismisses the dialog, finishes the host activity, then pops that activity from the manager,
     * and returns true so the back press counts as handled. getActivity() may be null here, and
     * that null is still passed to popActivity.
     */
    @Override
    public boolean onDialogBackPressed() {
        dismissAllowingStateLoss();
        if (getActivity() != null) {
            getActivity().finish();
        }
        FrameworkActivityManager.getInstance().popActivity(getActivity());
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing identity info triggers the back path, but init still runs afterwards. init
        // returns early on the same null check, so no views are filled.
        SyncOwnedCardsAuthIdentityInfo itemData = getIdentityInfoFromArgs();
        if (itemData == null) {
            onDialogBackPressed();
        }
        init(view);
    }
}
