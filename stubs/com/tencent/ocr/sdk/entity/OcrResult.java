// Stand-in for the Tencent OCR SDK's result base (no registry serves it): the request id that every
// recognition result carries.
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class OcrResult {
    @SerializedName("RequestId")
    protected String requestId = "";
}
