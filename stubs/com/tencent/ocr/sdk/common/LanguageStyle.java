// Stand-in for the Tencent OCR SDK (no registry serves it): the scan screen's language.
package com.tencent.ocr.sdk.common;

public enum LanguageStyle {
    AUTO, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, ENGLISH, BAHASA, CUSTOMIZE_LANGUAGE
}
