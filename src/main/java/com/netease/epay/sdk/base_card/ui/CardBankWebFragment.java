/*
 * Hosts a bank web page for adding a card and puts a confirmation dialog in front of closing it.
 * When the user tries to close, onClosePage records a tracking event and shows a two-button
 * dialog. Only the left button runs the inherited close; the right button just records an event
 * and leaves the page open. newInstance packs its arguments into a Bundle under keys prefixed
 * "WebView_". Every event sent through trackData carries the order number, the real-name flag and
 * the bind-card business type.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.HashMap;
import java.util.Map;

public class CardBankWebFragment extends WebViewFragment {
    @Override
    protected void onClosePage() {
        trackData("bankPage", "close", "click");
        // The dialog is shown under the tag "RetainDialogFragment" on the current activity through
        // LogicUtil.showFragmentKeepAll.
        LogicUtil.showFragmentKeepAll(TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public void leftClick() {
                trackData("bankPagePop", "reSelect", "click");
                // The qualified super call runs the base close directly; calling onClosePage()
                // here would reach this override again and just reopen the dialog.
                CardBankWebFragment.super.onClosePage();
            }

            @Override
            public void rightClick() {
                // No close call here, so continuing only logs the choice and the user stays on the
                // bank page.
                trackData("bankPagePop", "continueCodeInput", "click");
            }

            @Override
            public String getLeft() {
                return "重新选择";
            }

            @Override
            public String getMsg() {
                return "请耐心等待，部分银行会有延迟，也可选择输入卡号添加。";
            }

            @Override
            public String getRight() {
                return "继续验证";
            }

            @Override
            public String getTitle() {
                return "是否遇到问题？";
            }
        }), "RetainDialogFragment", getActivity());
    }

    /**
     * Each parameter maps to exactly one Bundle key, but the parameter order differs from the
     * order of the puts, so callers must match by name rather than position.
     */
    public static CardBankWebFragment newInstance(boolean isNeedTitle, String titleName, boolean isNeedSecondTitle,
                                                  boolean isNeedBack, String helpAddress, String postUrl, String postFormData, String cookieKey, String cookie) {
        CardBankWebFragment fragment = new CardBankWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WebView_postUrl", postUrl);
        bundle.putString("WebView_postFormData", postFormData);
        bundle.putBoolean("WebView_isNeedTitle", isNeedTitle);
        bundle.putString("WebView_TitleName", titleName);
        bundle.putBoolean("WebView_isNeedBack", isNeedBack);
        bundle.putString("WebView_helpAddress", helpAddress);
        bundle.putBoolean("WebView_isNeedSecondTitle", isNeedSecondTitle);
        bundle.putString("WebView_cookie", cookie);
        bundle.putString("WebView_cookie_key", cookieKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void trackData(String page, String action, String eventType) {
        trackData(page, action, eventType, null);
    }

    /**
     * A null map is replaced with a new one; a caller's map is modified in place, and any existing
     * bizNo, isRealName or epayBizType entries are overwritten before the event is sent under the
     * "noCardInputAddCard" scene.
     */
    public void trackData(String page, String action, String eventType, Map<String, String> params) {
        if (params == null)
            params = new HashMap<>();
        params.put("bizNo", BaseData.getBus().orderId);
        params.put("isRealName", String.valueOf(BaseData.isRealName()));
        params.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "noCardInputAddCard", page, action, eventType, params);
    }
}
