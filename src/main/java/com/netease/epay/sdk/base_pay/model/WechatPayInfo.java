package com.netease.epay.sdk.base_pay.model;

/**
 * WeChat pay as the server offers it.
 */
public class WechatPayInfo {
}
