/*
 * Receives an app's AppInfo whenever its download or install state is dispatched.
 */
package com.netease.mkey.gamecenter.download;

import com.netease.mkey.gamecenter.DataStructure;

public interface AppStateListener {
    void onStateChanged(DataStructure.AppInfo info);
}
