/*
 * Loads the native library when the class loads and holds the state its subclasses share.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;

public class AoeSuite {

    static {
        System.loadLibrary("nativeGodlikeAiLib");
    }

    public Context mContext = null;
    public AssetManager mMgr = null;
    public int deviceLevel = 4;

}
