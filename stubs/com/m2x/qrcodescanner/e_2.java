// Stand-in for the QR scanner library (com.m2x.qrcodescanner), which no registry serves: one scan
// result. Called members only.
package com.m2x.qrcodescanner;

import com.google.zxing.Result;

public class e_2 {
    public final Result a;

    public e_2(Result result) {
        this.a = result;
    }
}
