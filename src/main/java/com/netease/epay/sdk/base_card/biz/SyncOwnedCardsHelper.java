/*
 * Static entry points that show the dialogs of the same-identity card sync flow: authorization,
 * confirmation and the owned-card list. A presenter provider is kept in one static field. Callers
 * inject it before showing the dialogs, as AddCardPresenter does before opening the auth dialog.
 * It can then be read back through getPresenterProvider to obtain presenters for the auth and
 * confirm fragments. Each show method builds its fragment from the given arguments and passes it
 * to a shared guard that opens it.
 */
package com.netease.epay.sdk.base_card.biz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsAuthPresenter;
import com.netease.epay.sdk.base_card.presenter.SyncOwnedCardsConfirmPresenter;
import com.netease.epay.sdk.base_card.ui.OwnedCardsListDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsAuthDialogFragment;
import com.netease.epay.sdk.base_card.ui.SyncOwnedCardsConfirmDialogFragment;

public class SyncOwnedCardsHelper {

    /**
     * Process-wide and replaced by each injection, so the last provider injected wins; it stays
     * null until the first injection.
     */
    private static IPresenterProvider presenterProvider;

    public static void injectPresenterProvider(IPresenterProvider provider) {
        presenterProvider = provider;
    }

    public static IPresenterProvider getPresenterProvider() {
        return presenterProvider;
    }

    /**
     * The getPresenter overloads are chosen by fragment type, so one provider supplies both the
     * auth presenter and the confirm presenter.
     */
    public interface IPresenterProvider {

        SyncOwnedCardsAuthPresenter getPresenter(SyncOwnedCardsAuthDialogFragment fragment);

        SyncOwnedCardsConfirmPresenter getPresenter(SyncOwnedCardsConfirmDialogFragment fragment);
    }

    private static void showDialogFragment(FragmentActivity actv, Fragment fragment) {
        if (actv == null || fragment == null || !(fragment instanceof SdkFragment)) {
            return;
        }
        // The fragment is tagged with its simple class name; a null activity or a fragment that is
        // not an SdkFragment is ignored.
        LogicUtil.showFragmentKeepAll((SdkFragment) fragment, fragment.getClass().getSimpleName(), actv);
    }

    public static void showSyncOwnedCardsAuthDialog(FragmentActivity actv, QueryIdentityInfo queryIdentityInfo) {
        showDialogFragment(actv, SyncOwnedCardsAuthDialogFragment.getInstance(queryIdentityInfo));
    }

    /**
     * The arguments are passed through unchanged to the confirm dialog's factory.
     */
    public static void showSyncOwnedCardsConfirmDialog(FragmentActivity actv, boolean showForgetPwd, String selectedBankName, String selectedBanCardNo, String identityNo) {
        showDialogFragment(actv, SyncOwnedCardsConfirmDialogFragment.newInstance(showForgetPwd, selectedBankName, selectedBanCardNo, identityNo));
    }

    public static void showSyncOwnedCardsListDialog(FragmentActivity actv, String identityNo, String bankName, String cardNoLastFour) {
        showDialogFragment(actv, OwnedCardsListDialogFragment.newInstance(identityNo, bankName, cardNoLastFour));
    }
}
