// Stand-in for the Tencent OCR SDK (no registry serves it): keeps the answer channel of a camera
// permission request until the host hands it the result.
package com.tencent.ocr.sdk.activity;

public class PermissionsHandler {
    public static final class SingletonHolder {
        public static final PermissionsHandler INSTANCE = new PermissionsHandler();
    }

    public interface PermissionsCallback {
        void forbidPermissions();

        void passPermissions();

        void goSettingPermissions();
    }

    public PermissionsCallback callback;
}
