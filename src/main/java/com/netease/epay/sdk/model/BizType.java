/*
 * Central table of business-type ids and the EpayBiz descriptors built from them. Each id constant
 * is paired with a static EpayBiz holding the id, a request path and a sub-path. getUniversalType
 * builds descriptors on demand for custom businesses under the shared id 999. Most ids sit in the
 * 800 and 900 ranges, while WALLET, Epay, DEPOSIT and WITHDRAW use -1 to 3.
 */
package com.netease.epay.sdk.model;

import com.netease.epay.sdk.base.model.EpayBiz;

public class BizType {


    /**
     * 通用自定义业务类型，配合 getUniversalType 使用
     */
    public static final int TYPE_UNIVERSAL = 999;
    /**
     * Ids are plain ints and nothing enforces uniqueness, so each new constant needs a value not
     * already used in this class.
     */
    public final static int MODIFY_PWD = 901;
    public final static int SET_PWD = 902;
    public final static int FORGET_PWD = 903;
    public final static int CLOSE_GENERAL = 905;
    public final static int OPEN_FINGERPRINT = 906;//设置并开启指纹
    public final static int CLOSE_FINGERPRINT = 907;//关闭指纹
    public final static int QUERY_FINGERPRINT = 908;//查询指纹状态
    public final static int UPGRADE_IDENTITY = 909;//主体升级
    public final static int IDENTIFY = 910;//快捷登陆
    /**
     * ADD_CARD_PAY and ADD_CARD use 802 and 803, outside the 9xx block around them.
     */
    public final static int ADD_CARD_PAY = 802;//在线银行支付
    public final static int VERIFY_SHORT_PWD = 911;
    public final static int VERIFY_FACE = 912;
    public final static int RSA_CERTIFICATE = 913;
    public final static int VERIFY_LONG_PWD = 917;
    public final static int VERIFY_SMS = 918;
    public final static int VERIFY_FINGER = 919;
    public final static int H5ONLINEBANK = 932; // 统一h5网关支付
    public final static int ADD_CARD = 803;
    public final static int PRE_PAY = 933;//预下单
    public final static int CONID = 940; //实名认证
    public final static int AUTO_PAY = 941; //自动续费
    public final static int MODIFY_PHONE = 950;//修改手机号
    public final static int OPEN_H5 = 951;//打开 h5 页面
    public final static int UNIVERSALPAY = 952;//通用支付
    public final static int REALNAME_POPO = 960; //实名+popo
    public static final int DCEP_PAY = 961;//数字货币
    public final static int OPEN_PASSWD_FREE_PAY = 962;//开通免密
    public final static int PASSWD_FREE_PAY = 963;//免密支付
    public final static int SET_PASSWD_FREE_PAY_SEQUENCE = 964;//设置免密支付优先级
    public final static int OPEN_AUTO_RENEWAL = 965;//开通连续包月
    public final static int SET_AUTO_RENEWAL_PAY_SEQUENCE = 966;//设置连续包月支付方式的优先级
    public final static int OPEN_UP_ACCOUNT = 967;//开通品牌基金账户页面
    public final static int SCAN_PAY = 968;
    public final static int MUSIC_REALNAME = 969;//音乐实名
    public final static int SET_PASSWD_FREE_PAY_LIMIT = 970;//设置免密支付渠道隐私浮层
    public final static int PASSWD_FREE_OPEN_AND_PAY = 971;//免密支付 + 自动续费
    public final static int VERIFY_ID_LAST4 = 972;//身份证校验后4位
    public final static int VERIFY_FOR_APP = 973;//贷款音乐sdk二次登陆（包含指纹、人脸、登陆密码）
    /**
     * Both other-pay types get a null path and their own sub-paths in the descriptors below.
     */
    public final static int OTHER_PAY_WX = 974;//选择微信支付
    public final static int OTHER_PAY_UNION = 975;//选择银行卡支付

    /**
     * Base business ids; unlike the 9xx ids these are small values, and WALLET is negative.
     */
    public final static int WALLET = -1;
    public final static int Epay = 1;
    public final static int DEPOSIT = 2;
    public final static int WITHDRAW = 3;
    public final static int ABROADPAY = 953;
    public final static int POPO_WALLET = 954;


    /**
     * EpayBiz对象:
     * id 标记唯一ID
     * path 标记支付/充值/提现等的请求路径
     * subPath 标记每个次级业务的请求路径
     */
    public static final EpayBiz BIZ_Epay = new EpayBiz(Epay, "order", "epay");
    /**
     * The wallet descriptor has a null path, as do many of the setting and verification types
     * below, so only the id and sub-path are set for them.
     */
    public static final EpayBiz BIZ_WALLET = new EpayBiz(WALLET, null, "wallet");

    public static final EpayBiz BIZ_DEPOSIT = new EpayBiz(DEPOSIT, "charge", "deposit");
    public static final EpayBiz BIZ_WITHDRAW = new EpayBiz(WITHDRAW, "withdraw", "withdraw");

    /**
     * Several descriptors share the order path, among them Epay, ADD_CARD_PAY, UNIVERSALPAY, the
     * pre-auth pay, PASSWD_FREE_PAY, OPEN_AUTO_RENEWAL and PASSWD_FREE_OPEN_AND_PAY, so only the
     * id and sub-path tell them apart.
     */
    public static final EpayBiz BIZ_ADD_CARD_PAY = new EpayBiz(ADD_CARD_PAY, "order", "add_card_pay");
    public static final EpayBiz BIZ_ADD_CARD = new EpayBiz(ADD_CARD, "quickPaySign", "add_card");

    /**
     * Modify, set and forget password share the modifyPwd path and differ only by id and sub-path.
     */
    public static final EpayBiz BIZ_MODIFY_PWD = new EpayBiz(MODIFY_PWD, "modifyPwd", "modify_pwd");
    public static final EpayBiz BIZ_SET_PWD = new EpayBiz(SET_PWD, "modifyPwd", "set_pwd");
    public static final EpayBiz BIZ_FORGET_PWD = new EpayBiz(FORGET_PWD, "modifyPwd", "forget_pwd");

    public static final EpayBiz BIZ_CLOSE_GENERAL = new EpayBiz(CLOSE_GENERAL, null, "close_general");

    public static final EpayBiz BIZ_OPEN_FINGERPRINT = new EpayBiz(OPEN_FINGERPRINT, null, "open_fingerprint");
    public static final EpayBiz BIZ_CLOSE_FINGERPRINT = new EpayBiz(CLOSE_FINGERPRINT, null, "close_fingerprint");
    public static final EpayBiz BIZ_QUERY_FINGERPRINT = new EpayBiz(QUERY_FINGERPRINT, null, "query_fingerprint");

    /**
     * Upgrade identity uses the upgrade path and identify uses login; the ID-last-4 and
     * app-verification descriptors further down also use login.
     */
    public static final EpayBiz BIZ_UPGRADE_IDENTITY = new EpayBiz(UPGRADE_IDENTITY, "upgrade", "upgrade_identity");
    public static final EpayBiz BIZ_IDENTIFY = new EpayBiz(IDENTIFY, "login", "identify");

    public static final EpayBiz BIZ_VERIFY_SHORT_PWD = new EpayBiz(VERIFY_SHORT_PWD, null, "verify_short_pwd");
    public static final EpayBiz BIZ_VERIFY_FACE = new EpayBiz(VERIFY_FACE, null, "verify_face");
    public static final EpayBiz BIZ_RSA_CERTIFICATE = new EpayBiz(RSA_CERTIFICATE, null, "rsa_certificate");
    public static final EpayBiz BIZ_VERIFY_LONG_PWD = new EpayBiz(VERIFY_LONG_PWD, null, "verify_long_pwd");
    public static final EpayBiz BIZ_VERIFY_SMS = new EpayBiz(VERIFY_SMS, null, "verify_sms");
    public static final EpayBiz BIZ_VERIFY_FINGER = new EpayBiz(VERIFY_FINGER, null, "verify_finger");

    public static final EpayBiz BIZ_PRE_PAY = new EpayBiz(PRE_PAY, null, "pre_pay");
    public static final EpayBiz BIZ_CONID = new EpayBiz(CONID, null, "name_identity");
    public static final EpayBiz BIZ_AUTO_PAY = new EpayBiz(AUTO_PAY, "auto_pay", "auto_pay");
    public static final EpayBiz BIZ_MODIFY_PHONE = new EpayBiz(MODIFY_PHONE, null, "modify_phone");

    public static final EpayBiz BIZ_OPEN_H5 = new EpayBiz(OPEN_H5, null, "open_h5");

    public static final EpayBiz BIZ_UNIVERSALPAY = new EpayBiz(UNIVERSALPAY, "order", "universalPay");
    public static final EpayBiz BIZ_ABROADPAY = new EpayBiz(ABROADPAY, null, "abroadPay");
    public static final EpayBiz BIZ_REALNAME_POPO = new EpayBiz(REALNAME_POPO, null, "realname_popo");
    /**
     * Pre-auth pay reuses the UNIVERSALPAY id 952 and the order path, so it differs from
     * BIZ_UNIVERSALPAY only by its sub-path preAuthPay, and a lookup by id alone cannot tell the
     * two apart.
     */
    public static final EpayBiz BIZ_PREAUTHPAY = new EpayBiz(UNIVERSALPAY, "order", "preAuthPay");
    public static final EpayBiz BIZ_DCEP_PAY = new EpayBiz(DCEP_PAY,null, "dcepPay");

    public static final EpayBiz BIZ_OPEN_PASSWD_FREE_PAY = new EpayBiz(OPEN_PASSWD_FREE_PAY,null, "openPasswdFreePay");
    public static final EpayBiz BIZ_PASSWD_FREE_PAY = new EpayBiz(PASSWD_FREE_PAY,"order", "passwdFreePay");
    public static final EpayBiz BIZ_SET_PASSWD_FREE_PAY_SEQUENCE = new EpayBiz(SET_PASSWD_FREE_PAY_SEQUENCE,null, "setPasswdFreePaySequence");

    public static final EpayBiz BIZ_OPEN_AUTO_RENEWAL = new EpayBiz(OPEN_AUTO_RENEWAL, "order","openAutoRenewal");
    public static final EpayBiz BIZ_SET_AUTO_RENEWAL_PAY_SEQUENCE = new EpayBiz(SET_AUTO_RENEWAL_PAY_SEQUENCE, null,"setAutoRenewalPaySequence");

    public static final EpayBiz BIZ_OPEN_UP_ACCOUNT = new EpayBiz(OPEN_UP_ACCOUNT, null,"openUpAccount");
    public static final EpayBiz BIZ_MUSIC_REALNAME = new EpayBiz(MUSIC_REALNAME, null, "musicRealName");
    public static final EpayBiz BIZ_SET_PASSWD_FREE_PAY_LIMIT = new EpayBiz(SET_PASSWD_FREE_PAY_LIMIT, null, "setPasswdFreePayLimit");
    public static final EpayBiz BIZ_PASSWD_FREE_OPEN_AND_PAY = new EpayBiz(PASSWD_FREE_OPEN_AND_PAY, "order", "passwdFreeOpenAndPay");

    public static final EpayBiz BIZ_VERIFY_ID_LAST4 = new EpayBiz(VERIFY_ID_LAST4, "login", "verifyIdLast4");
    public static final EpayBiz BIZ_VERIFY_FOR_APP = new EpayBiz(VERIFY_FOR_APP, "login", "verify4App");

    public static final EpayBiz BIZ_OTHER_PAY_WX = new EpayBiz(OTHER_PAY_WX, null, "otherPayWx");
    public static final EpayBiz BIZ_OTHER_PAY_UNION = new EpayBiz(OTHER_PAY_UNION, null, "otherPayUnion");

    /**
     * Returns a new descriptor on every call, with id TYPE_UNIVERSAL, a null path, the fixed third
     * argument universalBiz and the caller's subPath as a fourth argument. For example,
     * getUniversalType("x") yields id 999 with x in that fourth slot. Because every result shares
     * id 999, only that argument separates one custom business from another.
     */
    public static EpayBiz getUniversalType(String subPath){
        return new EpayBiz(BizType.TYPE_UNIVERSAL, null, "universalBiz", subPath);
    }

}
