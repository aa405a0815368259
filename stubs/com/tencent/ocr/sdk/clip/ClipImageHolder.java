// Stand-in for the Tencent OCR SDK (no registry serves it): the image handed to the crop page and its
// answer channel.
package com.tencent.ocr.sdk.clip;

public class ClipImageHolder {
    public static final class SingletonHolder {
        public static final ClipImageHolder INSTANCE = new ClipImageHolder();
    }

    public ClipImageListener listener;
    public boolean keepOriginal;
    public byte[] imageData;

    public void clear() {
        listener = null;
        imageData = null;
    }
}
