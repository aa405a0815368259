// Stand-in for the crash-hunter SDK's entry point (com.netease.androidcrashhandler.NTCrashHunterKit), which no
// registry serves. Called members only: it keeps the parameters and files it is given and, once hunting starts,
// hands uncaught Java exceptions to the registered callback before the previous handler; it uploads nothing.
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NTCrashHunterKit {
    private static final NTCrashHunterKit INSTANCE = new NTCrashHunterKit();

    private final Map<String, String> params = new HashMap<>();
    private final List<NTAssociatedFile> files = new ArrayList<>();
    private Context context;
    private String branch;
    private int diFreshTimeInterval;
    private boolean agreed;
    private boolean hunting;
    private JavaCrashCallBack javaCrashCallBack;

    public static NTCrashHunterKit sharedKit() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setDiFreshTimeInterval(int seconds, boolean refreshNow) {
        diFreshTimeInterval = seconds;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    public synchronized void addFiles(List<NTAssociatedFile> added) {
        files.addAll(added);
    }

    public synchronized void startHuntingCrash() {
        if (hunting) {
            return;
        }
        hunting = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                JavaCrashCallBack callBack = javaCrashCallBack;
                if (callBack != null) {
                    callBack.crashCallBack(e);
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public void throughUserAgreement() {
        agreed = true;
    }
}
