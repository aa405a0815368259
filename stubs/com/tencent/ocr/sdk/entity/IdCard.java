// Stand-in for the Tencent OCR SDK (no registry serves it): the ID-card request options.
package com.tencent.ocr.sdk.entity;

public class IdCard {
    public boolean cropIdCard, copyWarn, borderCheckWarn, reshootWarn, detectPsWarn, tempIdWarn, invalidDateWarn,
            quality, cropPortrait, multiCardDetect, reflectWarn;

    public boolean isCropIdCard() {
        return cropIdCard;
    }

    public boolean isCopyWarn() {
        return copyWarn;
    }

    public boolean isBorderCheckWarn() {
        return borderCheckWarn;
    }

    public boolean isReshootWarn() {
        return reshootWarn;
    }

    public boolean isDetectPsWarn() {
        return detectPsWarn;
    }

    public boolean isTempIdWarn() {
        return tempIdWarn;
    }

    public boolean isInvalidDateWarn() {
        return invalidDateWarn;
    }

    public boolean isQuality() {
        return quality;
    }

    public boolean isCropPortrait() {
        return cropPortrait;
    }

    public boolean isMultiCardDetect() {
        return multiCardDetect;
    }

    public boolean isReflectWarn() {
        return reflectWarn;
    }
}
