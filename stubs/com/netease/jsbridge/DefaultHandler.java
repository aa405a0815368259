// Stand-in for the JS bridge library the web pages talk through (com.netease.jsbridge), which no registry serves.
package com.netease.jsbridge;

/**
 * Answers calls to handler names that nothing registered.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
