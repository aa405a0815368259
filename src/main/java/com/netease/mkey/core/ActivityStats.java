package com.netease.mkey.core;

import android.app.Activity;

import java.util.HashMap;

public class ActivityStats {

    private HashMap<String, String> params;

    public ActivityStats(Activity activity) {
        String actStr = activity.getClass().getName();
        // E.g. com.example.LoginActivity becomes LoginActivity, then Login, then pv_Login.
        actStr = actStr.replaceAll(".*\\.", "");
        actStr = actStr.replaceAll("Activity$", "");
        actStr = "pv_" + actStr;
        params = new HashMap<String, String>();
    }

    public void addStat(String key, String value) {
        params.put(key, value);
    }

}
