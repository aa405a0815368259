/*
 * Declares the single completion call the IPC service makes after an attach or detach, with a Stub
 * base that registers itself under its descriptor. asInterface turns a null binder into null and
 * hands back the very same local object, never a wrapper.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the service has done an attach or a detach. The IPC service runs in the app's own process (see the manifest), so a Stub is
 * reached through its local interface and no parcel crosses a process.
 */
public interface IIPCCallback extends IInterface {
    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements IIPCCallback {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on this binder finds
            // it again.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIPCCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIPCCallback) {
                return (IIPCCallback) local;
            }
            // Any binder without a local interface of this descriptor, a remote proxy included,
            // ends here with IllegalArgumentException.
            throw new IllegalArgumentException("not a local binder of " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
