/*
 * Supplies default, mostly empty implementations of INetCallback, so a subclass overrides only the
 * hooks it needs. The one active behaviour is failure display. When a response carries suggested
 * actions, onSuggestionError shows them in a SuggestActionFragment. Otherwise onUnhandledFail
 * toasts the response's retdesc. The needToastError flag links the two: closing the suggestion
 * dialog clears it before routing to onUnhandledFail, so the dialog is not followed by a toast.
 */
package com.netease.epay.sdk.base.network;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;

import org.json.JSONObject;

public abstract class AbsNetCallback<T> implements INetCallback<T> {
    /**
     * Read by onUnhandledFail. Nothing in this class sets it back to true, so after the suggestion
     * dialog is closed once, this callback instance shows no more error toasts.
     */
    protected boolean needToastError = true;
    public String clientRequestId;

    @Override
    public void onLaterDeal(FragmentActivity activity, NewBaseResponse result) {
    }

    @Override
    public boolean onSuggestionError(final FragmentActivity activity, String requestId, final NewBaseResponse result, boolean serverResponse) {
        // Returns false when there are no suggested actions, leaving the failure to other
        // handling. Returns true once the fragment has been shown.
        if (result != null && result.suggestActions != null && result.suggestActions.size() > 0) {

            SuggestActionFragment suggestActionFragment = SuggestActionFragment.newInstance(null, result.suggestActions, result.retcode, result.retdesc, serverResponse);
            suggestActionFragment.setSuggestCloseClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before onUnhandledFail runs, so closing the dialog routes to the
                    // failure path without also toasting retdesc.
                    needToastError = false;
                    onUnhandledFail(activity, result);
                }
            });
            suggestActionFragment.setSuggestCallback(this);
            // Subclasses override needDismissSuggestDialog to keep the dialog open after an
            // action.
            suggestActionFragment.setShouldDismissDialog(needDismissSuggestDialog());

            LogicUtil.showFragmentWithConfig(suggestActionFragment, suggestActionFragment.getClass().getSimpleName(), activity, false, true);
            return true;
        }
        return false;

    }

    protected boolean needDismissSuggestDialog() {
        return true;
    }

    @Override
    public void onUIChanged(FragmentActivity activity, NewBaseResponse result) {
    }

    @Override
    public boolean parseFailureBySelf(NewBaseResponse result) {
        return false;
    }

    @Override
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse result) {
        // Shows retdesc only while needToastError is still true.
        if (needToastError)
            ToastUtil.show(activity, result.retdesc);
    }

    @Override
    public void onRiskBlock(FragmentActivity activity, NewBaseResponse result) {
    }

    @Override
    public void onResponseArrived() {
    }

    @Override
    public JSONObject updateRiskParam(FragmentActivity activity, JSONObject params) {
        // Default passes the risk parameters through unchanged.
        return params;
    }

    @Override
    public Class targetResponseClass() {
        return null;
    }

    @Override
    public T onBodyJson(String body) {
        return null;
    }
}
