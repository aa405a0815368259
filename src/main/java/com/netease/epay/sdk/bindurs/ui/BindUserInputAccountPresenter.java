/*
 * Typed-account presenter that adds nothing to the base presenter.
 */
package com.netease.epay.sdk.bindurs.ui;

@SuppressWarnings("ALL")
public class BindUserInputAccountPresenter extends BaseBindAccountPresenter<BaseBindAccountPresenter.View> {

    public BindUserInputAccountPresenter(View view) {
        super(view);
    }
}
