/*
 * Declares the boolean answer the IPC service's tryLock and release give, with a Stub base that is
 * found again only through its local interface.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Gets the service's yes/no answer. The IPC service runs in the app's own process (see the manifest), so a Stub is
 * reached through its local interface and no parcel crosses a process.
 */
public interface IPCCallback extends IInterface {
    /**
     * result is the yes or no of the tryLock or release this callback was passed to.
     */
    void onResult(boolean result) throws RemoteException;

    abstract class Stub extends Binder implements IPCCallback {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPCCallback) {
                return (IPCCallback) local;
            }
            // A binder with no local interface of this descriptor, such as a proxy, ends in
            // IllegalArgumentException rather than a remote wrapper.
            throw new IllegalArgumentException("not a local binder of " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
