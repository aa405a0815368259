// Stand-in for the crash-hunter SDK's Java crash callback (com.netease.androidcrashhandler.javacrash), which no
// registry serves.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable ex);
}
