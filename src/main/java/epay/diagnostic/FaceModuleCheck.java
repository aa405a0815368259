/*
 * Picks which face-verification class must load, based on ControllerRouter.isSupportFaceSdk(): the
 * external face SDK entry class when supported, otherwise the SDK's own H5 face controller. If the
 * chosen class is missing, it files warning FC8802. The other class is never probed.
 */
package epay.diagnostic;

import com.netease.epay.sdk.controller.ControllerRouter;

/**
 * 人脸验证组件诊断
 */
public class FaceModuleCheck implements HostCheckStrategy {

    @Override
    public void check(WarningReporter reporter) {
        boolean faceReady = false;
        if (ControllerRouter.isSupportFaceSdk()) {
            try {
                Class.forName("com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk");
                faceReady = true;
            } catch (ClassNotFoundException ignore) {
                faceReady = false;
            }
        } else {
            try {
                Class.forName("com.netease.epay.sdk.face_base.controller.FaceH5Controller");
                faceReady = true;
            } catch (ClassNotFoundException ignore) {
                faceReady = false;
            }
        }
        // faceReady reflects only the single branch taken above.
        if (!faceReady) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.type = "function";
            errorInfo.code = "FC8802";
            errorInfo.message = "人脸识别模块缺失";
            errorInfo.tip = "请检查人脸模块是否被exclude了";
            reporter.addWarning(errorInfo);
        }
    }
}
