// Stand-in for the Tencent OCR SDK (no registry serves it): the scan screen's events.
package com.tencent.ocr.sdk.common;

import android.view.View;

import java.util.HashMap;

public interface OcrEventListener {
    void onMainViewCreate(View containerView);

    void onEventParamMap(HashMap<String, Object> paramMap);

    void onMainViewDestroy();
}
