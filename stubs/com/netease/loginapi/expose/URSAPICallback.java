// Stand-in for the URS login SDK's request callback (com.netease.loginapi.expose), which no registry serves.
// The SDK reports an error with its type; without an override that form hands on to the form without it.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    default void onError(URSAPI urs, int action, int type, int errorCode, String result, Object args, Object tag) {
        onError(urs, action, errorCode, result, args, tag);
    }

    default void onError(URSAPI urs, int action, int errorCode, String result, Object args, Object tag) {
    }
}
