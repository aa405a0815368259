// Stand-in for the Tencent OCR SDK (no registry serves it): the YouTu engine's one-shot capture event
// (no engine here: nothing to tell).
package com.tencent.ocr.sdk.holder;

public class OneShotEventTask implements Runnable {
    public final GameLockApi holder;

    public OneShotEventTask(GameLockApi holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.sdkListener != null) {
            holder.sdkListener.logMessage("YouTuSdkHolder", "one shot");
        }
    }
}
