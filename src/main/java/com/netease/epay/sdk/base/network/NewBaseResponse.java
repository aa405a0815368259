/*
 * Gson-mapped envelope for network responses: a status code and message read from "operationResp"
 * and "detailMsg", a generic result payload, and extra fields for risk control, suggested actions,
 * a guide content and data passed between H5 and the SDK. Success is decided by the code alone
 * being "000000". Because a no-arg constructor exists, Gson builds instances through it, so
 * initialized defaults such as platformHasOtherPayMethod = true hold when the JSON omits a field.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.model.GuideContent;
import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.model.SuggestAction;

import java.util.List;

public class NewBaseResponse<T> {
    /**
     * 操作是否成功 "000000"
     */
    @SerializedName(value = "operationResp")
    public String retcode;
    /**
     * Human-readable message paired with retcode.
     */
    @SerializedName(value = "detailMsg")
    public String retdesc;
    public T result;
    public String serverRequestId;
    public String clientRequestId;

    /**
     * 以下为自定义（部分为h5、部分为sdk）--------------------------------------
     */

    public NewBaseResponse() {
    }

    /**
     * 自定义风控类型---h5字段
     */
    @SerializedName(value = "newRiskChallengeType", alternate = "challengeError")
    public RiskChallengeType riskType;
    /**
     * 降级风险错误码--------h5 需在降级rpc添加此字段
     */
    @SerializedName("h5cRisk")
    public Object h5cRisk;

    /**
     * 自定义错误码---------h5->sdk 跟操作失败时的retcode相同意义，需与之区分。只出现一次，不可缓存
     */
    @SerializedName("suggestAttach")
    public String suggestAttach;

    /**
     * 自定义错误码处理建议---------h5字段
     */
    @SerializedName(value = "suggestActions", alternate = "bizSuggestActions")
    public List<SuggestAction> suggestActions;

    /**
     * 产品规则---------h5->sdk
     */
    @SerializedName("platformHasOtherPayMethod")
    public boolean platformHasOtherPayMethod = true;

    /**
     * 是否清除suggestAttach，只生效一次，除此时，上次failCode再次弹起,不缓存---------h5->sdk
     */
    @SerializedName("cleanupSuggestAttach")
    public boolean cleanupSuggestAttach = false;

    /**
     * 是否是在验证页面收到的riskType----------- sdk
     */
    public boolean riskFromVerify;

    /**
     * 混合交易 快捷风控:以卡id为单位---------h5&sdk
     */
    @SerializedName("quickPayId")
    public String quickPayId;

    /**
     * A primitive, so it is false when the JSON lacks the key.
     */
    @SerializedName("allowSwitchVerifyItem2FaceDetect")
    public boolean allowSwitchVerifyItem2FaceDetect;

    /**
     * 修改密码的申请页新tips
     */
    @SerializedName("guideContent")
    public GuideContent guideContent;

    /**
     * 给h5透传的，起证各种作用的字段，sdk无需关心
     */
    @SerializedName("extraH5Data")
    public String extraH5Data;

    /**
     * 邮件激活时专用
     */
    @SerializedName("flagAuthCodeEffective")
    public Boolean flagAuthCodeEffective;

    /**
     * 此为自定义变量
     * 存一份网络返回的obj/obj[]数据(未经过gson转化的)，在process解析时可以用到，target少传一个通道
     */
    public transient Object internalObj;

    public boolean isSuccess() {
        // TextUtils.equals treats null safely, so a response without a code is a failure rather
        // than an exception.
        return TextUtils.equals("000000", retcode);
    }

    @Override
    public String toString() {
        // Missing parts print as "null", e.g. "null&null" for an empty response.
        return retcode + "&" + retdesc;
    }

    /**
     * Builds a local response without parsing; all other fields keep their defaults.
     */
    public NewBaseResponse(String retcode, String retdesc) {
        this.retcode = retcode;
        this.retdesc = retdesc;
    }

    public NewBaseResponse(ErrorConstant.CUSTOM_CODE noNetCons) {
        // noNetCons must be non-null; the code and message come from the constant.
        this.retcode = noNetCons.getCode();
        this.retdesc = noNetCons.getMsg();
    }


}
