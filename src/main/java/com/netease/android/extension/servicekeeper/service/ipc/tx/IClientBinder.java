/*
 * Declares the client callback the IPC service delivers packs through. Its Stub follows the same
 * local-only binder pattern as the other interfaces here.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client's side: the service hands it the packs sent to its services. The IPC service runs in the app's own process (see the manifest), so a Stub is
 * reached through its local interface and no parcel crosses a process.
 */
public interface IClientBinder extends IInterface {
    /**
     * Called by the service's send once per attached client, with the name send was given passed
     * as type.
     */
    void onReceive(String type, IPCPack p) throws RemoteException;

    abstract class Stub extends Binder implements IClientBinder {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IClientBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IClientBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Finds the Stub registered under DESCRIPTOR by its constructor.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IClientBinder) {
                return (IClientBinder) local;
            }
            // Only an in-process binder passes; anything else throws, so attach fails for a client
            // in another process.
            throw new IllegalArgumentException("not a local binder of " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
