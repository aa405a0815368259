/*
 * Declares the IPC service's calls: attaching and detaching a client named by its SKCSerial, each
 * confirmed through an IIPCCallback, sending a pack to a service id and name, and taking or
 * releasing a lock described by a pack, with the yes/no answer given through an IPCCallback. Its
 * Stub resolves binders only to the local object of the same descriptor.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IPC service: clients attach to it, send packs through it and take named locks from it. The IPC service runs in the app's own process (see the manifest), so a Stub is
 * reached through its local interface and no parcel crosses a process.
 */
public interface IIPCServer extends IInterface {
    void attach(SKCSerial serial, ClientBinderWrapper wrapper, IIPCCallback callback) throws RemoteException;

    void detach(SKCSerial serial, ClientBinderWrapper wrapper, IIPCCallback callback) throws RemoteException;

    void send(String serviceId, String name, IPCPack pack) throws RemoteException;

    void tryLock(IPCPack pack, IPCCallback callback) throws RemoteException;

    void release(IPCPack pack, IPCCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IIPCServer {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIPCServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only a Stub's own attachInterface registers this descriptor, so a binder of any
            // other kind fails below instead of being wrapped.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIPCServer) {
                return (IIPCServer) local;
            }
            throw new IllegalArgumentException("not a local binder of " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
