/*
 * Guards pay-account binding. With no view, it exits abnormally. With the agreement unchecked, it
 * shows the tip. Otherwise it runs the base bindPayAccount.
 */
package com.netease.epay.sdk.bindurs.ui;

@SuppressWarnings("ALL")
public class ChoosePayAccountPresenter extends BaseBindAccountPresenter<ChoosePayAccountPresenter.View> {

    ChoosePayAccountPresenter(View view) {
        super(view);
    }

    @Override
    void bindPayAccount(String editMobileValue) {
        // The view is a weak reference, so a collected view ends the flow instead of binding.
        if (viewRef.get() == null) {
            exitByExitAbnormal();
            return;
        }
        if (viewRef.get().isAgreementChecked()) {
            super.bindPayAccount(editMobileValue);
        } else {
            viewRef.get().showAgreementTip();
        }
    }

    interface View extends BaseBindAccountPresenter.View {
        boolean isAgreementChecked();

        void showAgreementTip();
    }
}
