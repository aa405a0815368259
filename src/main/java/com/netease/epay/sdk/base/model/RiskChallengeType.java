package com.netease.epay.sdk.base.model;

/**
 * The verification the server asks for (its items are read by the risk pages).
 */
public class RiskChallengeType {
    public String pwd;
    public String shortPwd;
    public String smsContent;
    public String ursSmsContent;
    public String voiceContent;
    public String voiceQPContent;
    public String dcepSms;
    public String dcepSmsVvc;
    public String ursToken;
    public String cardArray;
    public String faceType;
    public Object mobileLocal;
    public boolean isQuickPayMobile;
    public boolean fromBaseVerify;
    public FingerprintDto fingerPrint;
    public RiskNotice riskNotice;
    public RiskVerify riskVerify;
    public General general;
    public SimplifiedVerifyInfo simplifiedVerifyInfo;
}
