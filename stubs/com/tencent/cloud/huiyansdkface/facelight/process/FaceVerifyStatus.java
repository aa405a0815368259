// Stand-in for Tencent Cloud's face-verification SDK (huiyansdkface): its verification modes.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
