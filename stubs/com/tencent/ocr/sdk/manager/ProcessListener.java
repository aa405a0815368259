// Stand-in for the Tencent OCR SDK (no registry serves it): the mark the core keeps while a
// process-mode scan runs (its pieces set it without overriding anything).
package com.tencent.ocr.sdk.manager;

public interface ProcessListener {
}
