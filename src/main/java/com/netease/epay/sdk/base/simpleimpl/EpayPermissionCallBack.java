package com.netease.epay.sdk.base.simpleimpl;

/**
 * Told to the app when the SDK asks for a permission.
 */
public interface EpayPermissionCallBack {
}
