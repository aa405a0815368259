// Stand-in for the Tencent OCR SDK's shared state (no registry serves it): the scan screens' language
// as the kit was set up with it, the context the screens run in, and the current scan's settings,
// side (process state 0 none, 1 first, 2 second), images and callbacks (its pieces reach it under three
// holder names). The YouTu engine's settings stay empty: the engine is a device, none is here.
package com.tencent.ocr.sdk.common;

import android.content.Context;

import com.tencent.ocr.sdk.manager.ProcessListener;

import org.json.JSONObject;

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

    public static class YouTuConnecter {
        public final ConnectConfig connectConfig = new ConnectConfig();
    }

    public static class ConnectConfig {
        public String token;
    }

    public LanguageStyle languageStyle;
    public String customLanguage;
    public WeakReference<Context> contextReference;
    public Context appContext;
    public OcrType ocrType, currentOcrType;
    public OcrSDKConfig sdkConfig, ocrSdkConfig;
    public CustomConfigUi customConfigUi;
    public Object callback;
    public OcrCallback resultCallback;
    public ProcessListener processListener, insideEventCallBack;
    public OcrEventListener eventListener;
    public DoubleSideConfig doubleSideConfig;
    public ISDKDoubleSideListener doubleSideListener;
    public DouSideStateEntity douSideStateEntity;
    public boolean hideUi, isAsyncNetwork, useReflexEdgeAlgorithm;
    public int progressDialogParam = 100;
    public SdkMode sdkMode = SdkMode.OCR;
    public JSONObject youTuConfig;
    public final YouTuConnecter youTuConnecter = new YouTuConnecter();
    public OcrStartupConfig startupConfig;
    public WeakReference<Object> fragmentRef;
    private int processState;

    public Context getContext() {
        return contextReference != null ? contextReference.get() : null;
    }

    public Context getResContext() {
        return getContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public void loadYouTuConfig(Context context) {
        youTuConfig = new JSONObject();
    }

    public OcrType currentOcrType() {
        return getCurrentOcrType();
    }

    public OcrType getCurrentOcrType() {
        return currentOcrType != null ? currentOcrType : ocrType;
    }

    public DoubleSideConfig getDoubleSideConfig() {
        return doubleSideConfig;
    }

    public int getProcessState() {
        return processState;
    }

    public void setProcessState(int state) {
        processState = state;
    }

    public void resetState() {
        processState = 0;
        currentOcrType = null;
        douSideStateEntity = null;
    }

    public void reset() {
        resetState();
        callback = null;
        resultCallback = null;
        processListener = null;
    }
}
