// Stand-in for the Tencent Cloud AI camera component (no registry serves it): the camera's log.
package com.tencent.could.aicamare.callback;

public interface CameraLoggerCallBack {
    void logger(String tag, String message);
}
