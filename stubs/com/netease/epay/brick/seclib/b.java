// Stand-in for the payment SDK's runtime environment checker (com.netease.epay.brick.seclib), which no
// registry serves: one risk found, its tag (a) and what was seen (b).
package com.netease.epay.brick.seclib;

public class b {
    public final String a;
    public final String b;

    public b(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
