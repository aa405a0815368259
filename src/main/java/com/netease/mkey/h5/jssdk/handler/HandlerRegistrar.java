package com.netease.mkey.h5.jssdk.handler;

/**
 * 注册 Handler
 */
public interface HandlerRegistrar {
}
