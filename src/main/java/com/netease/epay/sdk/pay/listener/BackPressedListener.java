/*
 * Lets a fragment take part in back-key handling through one boolean method.
 */
package com.netease.epay.sdk.pay.listener;

/**
 * 页面内的Fragment处理返回键；返回true表示已处理
 */
public interface BackPressedListener {
    boolean handleBackPressed();
}
