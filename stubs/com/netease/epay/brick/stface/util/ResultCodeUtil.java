// Stand-in for the SenseTime brick's result-code texts (an outside engine no registry serves): a code
// is told by its name.
package com.netease.epay.brick.stface.util;

import android.content.Context;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

public class ResultCodeUtil {
    public static String getErrorCode(ResultCode resultCode) {
        return resultCode.name();
    }

    public static String getErrorMessage(Context context, ResultCode resultCode) {
        return resultCode.name();
    }
}
