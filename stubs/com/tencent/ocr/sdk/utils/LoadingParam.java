// Stand-in for the Tencent OCR SDK (no registry serves it): what a loading dialog shows.
package com.tencent.ocr.sdk.utils;

public class LoadingParam {
    public String text;
}
