// Stand-in for SenseTime's interactive-liveness result codes (an outside engine no registry serves):
// the codes the payment SDK's face pages name, and the camera error the engine stand-in reports.
package com.sensetime.senseid.sdk.liveness.interactive.common.type;

public enum ResultCode {
    STID_E_CAMERA_ERROR,
    STID_E_LICENSE_FILE_NOT_FOUND,
    STID_E_DETECTION_MODEL_FILE_NOT_FOUND,
    STID_E_LICENSE_INVALID,
    STID_E_LICENSE_EXPIRE,
    STID_E_LICENSE_BUNDLE_ID_INVALID,
    STID_E_MODEL_INVALID,
    STID_E_MODEL_EXPIRE
}
