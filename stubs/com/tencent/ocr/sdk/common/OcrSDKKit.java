// Stand-in for the Tencent OCR SDK's entry (com.tencent.ocr.sdk.common.OcrSDKKit), which no registry
// serves. The payment SDK only looks it up by name to learn that bank-card OCR is in the app; the
// pieces that would call into it (epay/sdk/tencent/ocr, the SDK's in-tree screens) stay out of the
// build, so it has no members.
package com.tencent.ocr.sdk.common;

public class OcrSDKKit {
}
