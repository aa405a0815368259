/*
 * Acts as the tap target for push notifications and does its work without showing any screen of
 * its own. It takes the "android" field from the "ext" extra and stores it in FlagStore under
 * "notification_ext". If a task whose base activity is SplashActivity is running,
 * NgPushHandler.handleNgPush processes the stored payload at once. Otherwise StarterActivity is
 * started with the payload in a cleared task, and the stored flag remains in place. The activity
 * finishes after every intent.
 */
package com.netease.mkey.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.ui.SplashActivity;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.util.CollectionUtils;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.JsonUtil;

import java.util.List;

public class NgPushReceiverActivity extends FragmentActivity {
    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        String extra = intent.getStringExtra("ext");
        // An absent or unparsable ext, or one without an "android" string, leaves ext empty:
        // nothing is stored and the activity simply finishes.
        String ext = JsonUtil.getString(JsonUtil.parseJsonObject(extra), "android");
        if (!TextUtils.isEmpty(ext)) {
            FlagStore.put("notification_ext", ext);
            if (isExistActivity(this)) {
                Log.d("NgPushReceiverActivity", "isExistActivity");
                NgPushHandler.handleNgPush(this);
            } else {
                Intent mintent = new Intent(this, StarterActivity.class);
                mintent.putExtra("ext",ext);
                mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mintent);
            }
        }
        finish();
    }

    public static void start(Context context, String ext) {
        Intent intent = new Intent(context, NgPushReceiverActivity.class);
        intent.putExtra("ext", ext);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns true only when one of the first ten running tasks has SplashActivity as its base
     * activity. An unresolvable component or any exception gives false, which leads to starting
     * StarterActivity.
     */
    public boolean isExistActivity(Context context) {
        boolean res = false;
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            final ComponentName comp = intent.resolveActivity(context.getPackageManager());
            if (comp != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                if (am != null) {
                    // Since Android 5.0, getRunningTasks returns only the caller's own tasks,
                    // which is all this check needs.
                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
                    ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) CollectionUtils.find(taskList, new CollectionUtils.Predicate<ActivityManager.RunningTaskInfo>() {
                        @Override
                        public boolean test(ActivityManager.RunningTaskInfo runningTaskInfo) {
                            return runningTaskInfo.baseActivity.equals(comp);
                        }
                    });
                    res = runningTaskInfo != null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives later taps here, so each new intent is handled the same way
        // as the first.
        handleIntent(intent);
    }
}
