/*
 * Reports the user's action on the payment-failure guide pop-up. It reuses
 * FailGuidePopTrackEventBiz to build the payload and adds which button was chosen, continue or
 * other. Each entry point stores clickType before delegating, because buildGuideInfo reads it
 * while the parent assembles guideInfoNew.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class FailGuidePopActionTrackEventBiz extends FailGuidePopTrackEventBiz {

    private String clickType;//continue/other

    public static final String CLICK_TYPE_CONTINUE = "continue";//继续支付
    public static final String CLICK_TYPE_OTHER = "other";//其他支付方式

    @Override
    protected JSONObject buildGuideInfo(String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId, String guideFreePayMethod) {
        JSONObject guideInfo = super.buildGuideInfo(guideDetail, guideMethod, guideQuickPayId, guideBankId, guideFreePayMethod);
        LogicUtil.jsonPut(guideInfo, "clickType", clickType);
        return guideInfo;
    }

    /**
     * Both free-pay flags and clickType are set first, since the map-taking execute reads the
     * flags and buildGuideInfo reads clickType.
     */
    public void execute(FragmentActivity fragmentHost, String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId, String clickType, boolean isSupportSinglePasswdFree, boolean isOriginalPaySupportPasswdFree) {
        this.isSupportSinglePasswdFree = isSupportSinglePasswdFree;
        this.isOriginalPaySupportPasswdFree = isOriginalPaySupportPasswdFree;
        this.clickType = clickType;
        execute(fragmentHost, guideDetail, guideMethod, guideQuickPayId, guideBankId, getCardFreePayInfo());
    }

    @Override
    public void execute(FragmentActivity fragmentHost, String guideDetail, String guideMethod, String guideQuickPayId, String guideBankId, String clickType) {
        this.clickType = clickType;
        execute(fragmentHost, guideDetail, guideMethod, guideQuickPayId, guideBankId, getCardFreePayInfo());
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "FAIL_GUIDE_POP_ACTION");
        return params;
    }

}
