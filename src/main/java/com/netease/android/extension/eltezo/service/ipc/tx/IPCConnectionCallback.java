/*
 * Declares a binder interface whose Stub works only within one process: asInterface hands back the
 * local object or rejects the binder.
 */
package com.netease.android.extension.eltezo.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback binder IPCServer's calls carry. The IPC service runs in the app's own process, so
 * a Stub is reached through its local interface.
 */
public interface IPCConnectionCallback extends IInterface {
    abstract class Stub extends Binder implements IPCConnectionCallback {
        private static final String DESCRIPTOR = "com.netease.android.extension.eltezo.service.ipc.tx.IPCConnectionCallback";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // again from the binder.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCConnectionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPCConnectionCallback) {
                return (IPCConnectionCallback) local;
            }
            // A binder from another process has no local interface, so it is rejected here rather
            // than wrapped in a proxy.
            throw new IllegalArgumentException("not a local binder of " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
