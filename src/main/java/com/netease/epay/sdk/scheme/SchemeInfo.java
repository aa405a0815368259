/*
 * Holds the parameters carried by an epaysdk scheme, which SchemeParser maps from the scheme's
 * JSON, and turns its credential fields into a UserCredentials object. Fields start at Java
 * defaults, except businessType, which starts as "uePay", and invokeByEpay, which starts as true.
 */
package com.netease.epay.sdk.scheme;

import android.text.TextUtils;

import com.netease.epay.sdk.core.UserCredentials;

/**
 * uePay支付scheme产生的实体类
 */

public class SchemeInfo {
    public String businessType = "uePay";

    public String loginId;

    public String loginKey;

    public String loginToken;

    public String cookie;

    public String cookieType;// cookie 类型, 如 n_passport

    public String outerAccountId;

    public String certNo;

    public String trueName;

    public String mobileMask;

    public String bankId;

    public String orderId;

    public String passwdFreePayId;// 免密预授权id

    public String quickPayID;

    public String quickPayId;

    public String quickPayUuid;

    public String crosId;

    public String bizParamInfo;

    public String uuid;

    public String content;

    public String apiScene;

    // 二维码扫描支付类型(结果)，标识该支付码是什么业务支付类型(生活缴费、医疗、付个人等)
    public String scanContent;

    public String amount;// 预授权金额

    public boolean needSetShortPwd;

    // 业务方订单支付成功后跳转回业务方h5的地址url
    public String url;

    public String h5cParams;

    public String h5cScene;

    public String orderPlatformId;

    public String dataEventInfo;

    // 对tips包装含义为：0:verifyCode, 1=manage_card, 2=resetcodeByCard.html,3=passkey
    public String smsBizType;

    // false=短信，true=语音
    public boolean isVoice;

    public String tips;

    public String sdkConfig;

    public String platformSign;

    public String appParam;

    public String customServiceUrl;

    public String faceConfig;

    public String language;

    public String autoRenewalId;

    // 是否是epaysdk拉起的
    public boolean invokeByEpay = true;

    // scheme拉起时如果包含授权标识字段，且当前用户满足废弃设备的条件：
    // true：跳转指纹授权页面先让用户选择标识；
    // false: 跳转指纹授权页面让用户直接输入支付密码绑定标识；
    public boolean isCanSetFingerprint;

    // 取现流程完成后，是否展示结果页
    public boolean showWithDrawSuccessPage;

    /**
     * Picks one credential form by priority. The login-id form is used only when loginId, loginKey
     * and loginToken are all non-empty; otherwise the cookie form if cookie is non-empty;
     * otherwise the outer-account form; and null when none applies. For example, with loginId and
     * loginKey set, loginToken empty and a cookie present, the cookie form is built.
     */
    public UserCredentials toUserInfo() {

        UserCredentials.Build builder = null;

        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(loginToken)) {
            builder = new UserCredentials.BuildLoginId()
                    .loginId(loginId)
                    .loginKey(loginKey)
                    .loginToken(loginToken);
        } else if (!TextUtils.isEmpty(cookie)) {
            // Only cookie decides this branch, and cookieType is passed along even when it is
            // empty.
            builder = new UserCredentials.BuildCookie()
                    .cookie(cookie)
                    .cookieType(cookieType);
        } else if (!TextUtils.isEmpty(outerAccountId)) {
            builder = new UserCredentials.BuildAccount().outerAccountId(outerAccountId);
        }

        if (builder != null)
            return builder.build();
        else
            return null;

    }
}
