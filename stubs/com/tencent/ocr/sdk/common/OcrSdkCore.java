// Stand-in for the Tencent OCR SDK's shared state (no registry serves it): the scan screens' language
// as the kit was set up with it, the context the screens run in, and the current scan's settings and
// callbacks (its pieces reach it under three holder names).
package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.ocr.sdk.manager.ProcessListener;

import java.lang.ref.WeakReference;

public class OcrSdkCore {
    public static final class Holder {
        public static final OcrSdkCore instance = new OcrSdkCore();
    }

    public static final class ConfigHolder {
        public static final OcrSdkCore instance = Holder.instance;
    }

    public static final class InstanceHolder {
        public static final OcrSdkCore instance = Holder.instance;
    }

    public LanguageStyle languageStyle;
    public String customLanguage;
    public WeakReference<Context> contextReference;
    public Context appContext;
    public OcrType ocrType;
    public OcrSDKConfig sdkConfig;
    public CustomConfigUi customConfigUi;
    public Object callback;
    public ProcessListener processListener;

    public Context getContext() {
        return contextReference != null ? contextReference.get() : null;
    }

    public Context getAppContext() {
        return appContext;
    }

    public OcrType currentOcrType() {
        return ocrType;
    }

    public void reset() {
        callback = null;
        processListener = null;
    }
}
