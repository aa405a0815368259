// Stand-in for the YouTu SDK kit framework's state machine (obfuscated b in the SDK; no registry serves
// it): its states (e), lock (g), started flag (h), current frame (c) and state (b). The engine is a
// device, none is here: it never starts, and events sent to it run on the caller's thread.
package com.tencent.youtu.sdkkitframework.pub.framework;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class b {
    public static final String i = "YtFSM";
    public static b j;

    public static class a {
        public byte[] a;
        public int b, c, d;
    }

    public final HashMap<String, YtFSMBaseState> e = new HashMap<>();
    public final ReentrantLock g = new ReentrantLock();
    public boolean h;
    public final a c = new a();
    public YtFSMBaseState b;

    public static synchronized b b() {
        if (j == null) {
            j = new b();
        }
        return j;
    }

    public void a(Runnable event) {
        event.run();
    }
}
