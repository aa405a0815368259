// Stand-in for the Tencent OCR SDK (no registry serves it): what a loading dialog shows (its pieces
// write the message and read the text).
package com.tencent.ocr.sdk.utils;

public class LoadingParam {
    public String text, message;
}
