/*
 * Runnable that, once run, puts its token into a one-field JSON body and sends it asynchronously
 * as the GetCardVerificationResult action; the result reaches the given listener, and nothing is
 * sent before run.
 */
package com.tencent.ocr.sdk.net;

import com.tencent.could.component.common.ai.net.IJsonDataListener;
import com.tencent.ocr.sdk.clip.OcrUtils;

public final class CardVerificationTask implements Runnable {
    public final String cardVerificationToken;
    public final IJsonDataListener listener;

    public CardVerificationTask(String cardVerificationToken, IJsonDataListener listener) {
        this.cardVerificationToken = cardVerificationToken;
        this.listener = listener;
    }

    @Override
    public void run() {
        final String params = String.format("{\"CardVerificationToken\":\"%s\"}", cardVerificationToken);
        OcrUtils.sendAsyncRequest(params, "GetCardVerificationResult", "faceid.tencentcloudapi.com", listener);
    }
}
