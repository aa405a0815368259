/*
 * Ends a face-verification session. finishFace closes the given activity and each activity added
 * through regActivity, empties that registry, then passes the result code and message to the
 * controller routed as "face". Activities are added only when contains finds no match, so each is
 * held at most once until unRegActivity or finishFace removes it.
 */
package com.netease.epay.sdk.face.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import java.util.ArrayList;

public class FaceExitUtil {

    private static ArrayList<FragmentActivity> activitys = new ArrayList<>();

    private static void exit(FragmentActivity host, String retCode, String retMsg) {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller != null) {
            // The host goes into the event only for the success code "000000"; any other code
            // sends null instead.
            controller.deal(new BaseEvent(retCode, retMsg, "000000".equals(retCode) ? host : null));
        }
    }

    private static void finishActivitys() {
        for (Activity activity : activitys) {
            if (!activity.isFinishing())
                activity.finish();
        }
        // The list is emptied after the loop rather than inside it, so it is not modified while
        // being iterated.
        activitys.clear();
    }

    public static void finishFace(FragmentActivity host, String retCode, String retMsg) {
        if (host != null)
            host.finish();
        finishActivitys();
        exit(host, retCode, retMsg);
    }

    public static void regActivity(FragmentActivity host) {
        if (!activitys.contains(host)) {
            activitys.add(host);
        }
    }

    public static void unRegActivity(FragmentActivity host) {
        if (activitys.contains(host)) {
            activitys.remove(host);
        }
    }

}
