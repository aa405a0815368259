// Stand-in for the Tencent OCR SDK (no registry serves it): the answer of the crop page.
package com.tencent.ocr.sdk.clip;

public interface ClipImageListener {
    void onCancel();

    void onSuccess(String imageBase64);

    void onError(String error);

    void showLoading();
}
