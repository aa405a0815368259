/*
 * Login kinds with numeric codes; Mobile and MobilePwd share 30, so comparing codes cannot tell
 * them apart.
 */
package com.netease.mkey.login;

public enum LoginType {
    UnLogin(0),
    URS(10),
    Share(20),
    Mobile(30),
    MobilePwd(30),
    QQ(21),
    Weibo(22),
    WeChat(23),
    Alipay(24);

    int code;

    LoginType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
