/*
 * Wraps a caller's IJsonDataListener: failures are logged when SDK logging is enabled and then
 * forwarded unchanged, while successes pass straight through.
 */
package com.tencent.ocr.sdk.net;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.utils.SdkLog;

/**
 * concrete JSON data response listener.
 *
 * 将IJsonDataListener接口实现由本专用类进行简单包装，增加统一的错误信息记录。
 */
public final class LoggingJsonDataListener implements IJsonDataListener {

    /**
     * Must be non-null, since both callbacks call it unconditionally.
     */
    public final IJsonDataListener listener;

    public LoggingJsonDataListener(IJsonDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailed(final String msg) {
        if (SdkLog.Holder.instance.enabled) {
            AiLog.error("NetWorkManager", "netWork error:" + msg);
        }
        listener.onFailed(msg);
    }

    @Override
    public void onSuccess(final String msg) {
        listener.onSuccess(msg);
    }
}
