// Stand-in for the switch-account module's error display (com.netease.epaysdk.sac.urs), which is not in the
// tree and no registry serves: the login service's error is shown to the user.
package com.netease.epaysdk.sac.urs;

import android.content.Context;

import com.netease.epay.sdk.base.util.ToastUtil;

public class UrsErrorHelper {
    public static void handle(Context context, String code, Object value) {
        if (context != null) {
            ToastUtil.show(context, value != null ? String.valueOf(value) : code);
        }
    }
}
