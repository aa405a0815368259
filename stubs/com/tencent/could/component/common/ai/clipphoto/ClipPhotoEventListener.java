// Stand-in for the Tencent Cloud AI components' album picker (no registry serves it): its answer.
package com.tencent.could.component.common.ai.clipphoto;

public interface ClipPhotoEventListener {
    void onSuccess(String imageBase64);

    void onCancel();
}
