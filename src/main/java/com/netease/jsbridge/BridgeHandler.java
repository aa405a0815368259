package com.netease.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
