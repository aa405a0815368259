// Stand-in for the Tencent OCR SDK (no registry serves it): a request that could not be built.
package com.tencent.ocr.sdk.net;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
