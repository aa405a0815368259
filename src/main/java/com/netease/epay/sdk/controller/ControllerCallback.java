/*
 * The router may give the callback a key, which BaseController.exitByCallBack uses to remove the
 * controller before sendResult passes the result on to dealResult.
 */
package com.netease.epay.sdk.controller;

/**
 * Receives the result of a routed controller.
 */
public abstract class ControllerCallback {
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void sendResult(ControllerResult result) {
        dealResult(result);
    }

    public abstract void dealResult(ControllerResult result);
}
