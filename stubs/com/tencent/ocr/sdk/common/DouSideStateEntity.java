// Stand-in for the Tencent OCR SDK (no registry serves it): the image taken of each side of a
// two-sided scan, kept under the side being scanned.
package com.tencent.ocr.sdk.common;

public class DouSideStateEntity {
    private final String[] images = {"", "", ""};

    public void setBase64Image(String image) {
        images[OcrSdkCore.Holder.instance.getProcessState() == 2 ? 2 : 1] = image;
    }

    public String getBase64Image(int side) {
        return images[side];
    }
}
