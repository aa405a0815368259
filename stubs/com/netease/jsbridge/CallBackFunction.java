// Stand-in for the JS bridge library the web pages talk through (com.netease.jsbridge), which no registry serves.
package com.netease.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
