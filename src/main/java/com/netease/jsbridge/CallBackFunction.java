package com.netease.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
