// Stand-in for the Tencent OCR SDK (no registry serves it): what the agreement check box reports (its
// pages override nothing).
package com.tencent.ocr.sdk.view;

public interface ProtocolEventCallback {
}
