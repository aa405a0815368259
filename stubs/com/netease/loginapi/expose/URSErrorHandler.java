// Stand-in for the URS login SDK's global error handler (com.netease.loginapi.expose), which no registry serves.
package com.netease.loginapi.expose;

import android.content.Context;

public interface URSErrorHandler {
    int getErrorType();

    boolean handle(Context context, URSAPI urs, int errorCode, int responseCode, String url, Object tag);
}
