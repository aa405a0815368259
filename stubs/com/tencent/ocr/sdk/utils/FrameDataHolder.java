// Stand-in for the Tencent OCR SDK (no registry serves it): hands each camera frame to the listener
// that asked for frames.
package com.tencent.ocr.sdk.utils;

public class FrameDataHolder {
    public static final class SingletonHolder {
        public static final FrameDataHolder INSTANCE = new FrameDataHolder();
    }

    public interface FrameListener {
        void onFrame(byte[] data);
    }

    public FrameListener frameListener;

    public void onFrame(byte[] data) {
        FrameListener listener;
        synchronized (FrameDataHolder.class) {
            listener = frameListener;
        }
        if (listener != null) {
            listener.onFrame(data);
        }
    }
}
