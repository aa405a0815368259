/*
 * Uses the same in-process binder pattern for pack callbacks: a Stub registers under its
 * descriptor, and asInterface returns it, or null for a null binder.
 */
package com.netease.android.extension.eltezo.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback binder IPCServer's calls carry. The IPC service runs in the app's own process, so
 * a Stub is reached through its local interface.
 */
public interface IPCPackCallback extends IInterface {
    abstract class Stub extends Binder implements IPCPackCallback {
        /**
         * The name attached in the constructor is the one asInterface queries, so both must stay
         * the same.
         */
        private static final String DESCRIPTOR = "com.netease.android.extension.eltezo.service.ipc.tx.IPCPackCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCPackCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPCPackCallback) {
                return (IPCPackCallback) local;
            }
            // Throws for any binder whose local interface is missing or of another type.
            throw new IllegalArgumentException("not a local binder of " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
