// Stand-in for the Tencent OCR SDK (no registry serves it): looks a host name up on its own thread;
// the address stays null when the lookup fails.
package com.tencent.ocr.sdk.net;

import java.net.InetAddress;

public class HostResolver implements Runnable {
    private final String host;
    public InetAddress address;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            InetAddress found = InetAddress.getByName(host);
            synchronized (this) {
                address = found;
            }
        } catch (Exception ignored) {
        }
    }
}
