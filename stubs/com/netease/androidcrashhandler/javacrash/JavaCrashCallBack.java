// Stand-in for the crash-hunter SDK (com.netease.androidcrashhandler), which no registry serves.
// Called members only.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable ex);
}
