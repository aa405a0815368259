// Stand-in for the Tencent OCR SDK's shared state (no registry serves it): the scan screens' language
// as the kit was set up with it, and the context the screens run in.
package com.tencent.ocr.sdk.common;

import android.content.Context;

import java.lang.ref.WeakReference;

public class OcrSdkCore {
    public static final class Holder {
        public static final OcrSdkCore instance = new OcrSdkCore();
    }

    public LanguageStyle languageStyle;
    public String customLanguage;
    public WeakReference<Context> contextReference;

    public Context getContext() {
        return contextReference != null ? contextReference.get() : null;
    }
}
