/*
 * Opens the bank-detail screen for a card inside AddCardDialogActivity and makes sure identity
 * info has been asked for first. When BaseData.identityInfo is null, it requests identity info
 * before opening the screen. On success it stores the real name and identity in BaseData. It opens
 * the detail either after that success or after an unhandled failure. When identity info is
 * already present, it opens the detail at once. Subclasses can override getCardBankDetailFragment
 * to supply a different fragment.
 */
package com.netease.epay.sdk.base_card.biz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IdentityData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;
import com.netease.epay.sdk.model.JsonBuilder;

public class CardBankDetailHelper {

    /**
     * The dialog activity takes only an SdkFragment, so a null activity, a null fragment or any
     * other fragment type is ignored without an error.
     */
    private void showDialogFragment(FragmentActivity actv, Fragment fragment) {
        if (actv == null || fragment == null || !(fragment instanceof SdkFragment)) {
            return;
        }
        AddCardDialogActivity.startActivity(actv, (SdkFragment) fragment);
    }

    protected Fragment getCardBankDetailFragment(String bankInfo) {
        return CardBankDetailFragment.getInstance(bankInfo);
    }

    public void jumpToCardBankDetail(final FragmentLayoutActivity actv, final String bankInfo) {
        if (BaseData.identityInfo == null) {//拿身份信息
            HttpClient.startRequest("get_identity_info.htm", new JsonBuilder().build(), false, actv, new NetCallback<IdentityData>() {
                @Override
                public void success(FragmentActivity fragmentActivity, IdentityData result) {
                    // A null or partial result leaves BaseData unchanged, but the detail page
                    // still opens.
                    if (result != null && result.identityInfo != null) {
                        BaseData.setUserName(result.identityInfo.trueName);
                        BaseData.identityInfo = result.identityInfo;
                    }
                    showDialogFragment(fragmentActivity, getCardBankDetailFragment(bankInfo));
                }

                @Override
                public void onUnhandledFail(FragmentActivity actv, NewBaseResponse response) {
                    // A failed identity lookup does not block the page; the detail opens without
                    // identity data.
                    showDialogFragment(actv, getCardBankDetailFragment(bankInfo));
                }
            });

        } else {
            showDialogFragment(actv, getCardBankDetailFragment(bankInfo));
        }
    }
}
