// Stand-in for the Tencent OCR SDK (no registry serves it): the body of a process-mode request to the
// OCR service (one side's image with the process token).
package com.tencent.ocr.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class OcrModeReq {
    @SerializedName("CardSide")
    private String cardSide;
    @SerializedName("FrontImageBase64")
    private String frontImageBase64;
    @SerializedName("BackImageBase64")
    private String backImageBase64;
    @SerializedName("Token")
    private String token;

    public void setCardSide(String cardSide) {
        this.cardSide = cardSide;
    }

    public void setFrontImageBase64(String image) {
        frontImageBase64 = image;
    }

    public void setBackImageBase64(String image) {
        backImageBase64 = image;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "OcrModeReq{cardSide=" + cardSide + ", token=" + token + "}";
    }
}
