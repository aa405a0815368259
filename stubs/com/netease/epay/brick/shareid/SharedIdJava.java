// Stand-in for the payment SDK's shared device id library (com.netease.epay.brick.shareid), which no
// registry serves: its native part is not here, so it says it is not supported.
package com.netease.epay.brick.shareid;

public class SharedIdJava {
    public static boolean supportSharedIdJava() {
        return false;
    }
}
