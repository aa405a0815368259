/*
 * Lets one process call a server object in another through Android Binder, with five one-way
 * calls: attach or bind a client, invoke a named function with a pack, and send or notify a pack.
 * On the calling side, Proxy writes each call's arguments into a Parcel and transacts it with a
 * numeric code. On the serving side, Stub.onTransact reads the Parcel back in the same order and
 * dispatches to the abstract method. Both sides must agree on the descriptor string, the code for
 * each method, and the order and null markers of every field.
 */
package com.netease.android.extension.eltezo.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

public interface IPCServer extends IInterface {
    void attachClient(SKCSerial sc, ClientBinderWrapper cbw, IPCConnectionCallback cb) throws RemoteException;

    void bindClient(SKCSerial sc, ClientBinderWrapper cbw, IPCConnectionCallback cb) throws RemoteException;

    void callWithArgs(String name, String func, IPCPack pack) throws RemoteException;

    void sendPack(IPCPack pack, IPCPackCallback cb) throws RemoteException;

    void notifyPack(IPCPack pack, IPCPackCallback cb) throws RemoteException;

    /**
     * Base for the serving implementation: subclasses supply the five methods, and incoming
     * transactions reach them through onTransact.
     */
    abstract class Stub extends Binder implements IPCServer {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registering this object under the descriptor lets queryLocalInterface on the same binder
         * return it, so same-process callers of asInterface skip marshalling.
         */
        public Stub() {
            this.attachInterface(this, "com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
        }

        /**
         * Returns the fallback that Proxy consults when transact reports the code was not handled;
         * it is null unless something has assigned Proxy.defaultImpl.
         */
        public static IPCServer getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }

        /**
         * Converts a raw binder received from elsewhere into a usable IPCServer; a null binder
         * gives null.
         */
        public static IPCServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                // A binder living in this process returns its own Stub here and is used directly;
                // a remote one yields null and is wrapped in a Proxy that marshals each call.
                return (iin != null && iin instanceof IPCServer) ? (IPCServer) iin : new Stub.Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            SKCSerial attachSerial;
            switch (code) {
                case 1:
                    // Throws if the caller's interface token differs, so a parcel meant for
                    // another interface is rejected before any field is read.
                    data.enforceInterface("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    // Each Parcelable is preceded by an int marker: nonzero means the object
                    // follows, and zero means the sender passed null and nothing more is read for
                    // it. For example, attachClient(sc, null, cb) writes 1, then sc's fields, then
                    // 0, then cb's binder.
                    SKCSerial bindSerial = data.readInt() != 0 ? SKCSerial.CREATOR.createFromParcel(data) : null;
                    ClientBinderWrapper bindWrapper;
                    if (data.readInt() != 0) {
                        bindWrapper = ClientBinderWrapper.CREATOR.createFromParcel(data);
                    } else {
                        bindWrapper = null;
                    }

                    // The callback arrives as a binder; asInterface turns it into a proxy back to
                    // the caller, or null if the caller passed none.
                    IPCConnectionCallback bindCallback = IPCConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    this.bindClient(bindSerial, bindWrapper, bindCallback);
                    return true;
                case 2:
                    data.enforceInterface("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    if (data.readInt() != 0) {
                        attachSerial = SKCSerial.CREATOR.createFromParcel(data);
                    } else {
                        attachSerial = null;
                    }

                    ClientBinderWrapper attachWrapper;
                    if (data.readInt() != 0) {
                        attachWrapper = ClientBinderWrapper.CREATOR.createFromParcel(data);
                    } else {
                        attachWrapper = null;
                    }

                    IPCConnectionCallback attachCallback = IPCConnectionCallback.Stub.asInterface(data.readStrongBinder());
                    this.attachClient(attachSerial, attachWrapper, attachCallback);
                    return true;
                case 3:
                    data.enforceInterface("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    // Strings are written without markers, so name and func are read directly,
                    // ahead of the pack's marker.
                    String name = data.readString();
                    String func = data.readString();
                    IPCPack callPack;
                    if (data.readInt() != 0) {
                        callPack = IPCPack.CREATOR.createFromParcel(data);
                    } else {
                        callPack = null;
                    }

                    this.callWithArgs(name, func, callPack);
                    return true;
                case 4:
                    data.enforceInterface("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    // Codes 4 and 5 carry the same layout, a pack marker then a callback binder,
                    // and differ only in which method they reach.
                    IPCPack packToSend = data.readInt() != 0 ? IPCPack.CREATOR.createFromParcel(data) : null;
                    IPCPackCallback sendCallback = IPCPackCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendPack(packToSend, sendCallback);
                    return true;
                case 5:
                    data.enforceInterface("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    IPCPack packToNotify = data.readInt() != 0 ? IPCPack.CREATOR.createFromParcel(data) : null;
                    IPCPackCallback notifyCallback = IPCPackCallback.Stub.asInterface(data.readStrongBinder());
                    this.notifyPack(packToNotify, notifyCallback);
                    return true;
                case 1598968902:
                    // Interface transaction: report the descriptor
                    reply.writeString("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    return true;
                default:
                    // Any other code falls through to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side implementation that forwards each method to the remote binder it holds.
         */
        private static class Proxy implements IPCServer {
            /**
             * Fallback used by every method when transact returns false; because it is static, all
             * proxies share it.
             */
            public static IPCServer defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void callWithArgs(String name, String func, IPCPack pack) throws RemoteException {
                // A pooled Parcel is obtained per call and recycled in the finally block, so it
                // goes back to the pool even when writing or transacting throws.
                Parcel _data = Parcel.obtain();

                try {
                    // Written first so that enforceInterface on the receiving side can check it.
                    _data.writeInterfaceToken("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    _data.writeString(name);
                    _data.writeString(func);
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flag 1 makes the transaction one-way: transact returns without waiting for
                    // the server, and no reply is read. Only when transact returns false and a
                    // default implementation is set is the same call repeated on that
                    // implementation.
                    if (this.remote.transact(3, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }

                    Stub.getDefaultImpl().callWithArgs(name, func, pack);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void attachClient(SKCSerial sc, ClientBinderWrapper cbw, IPCConnectionCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    // This marker order must match case 2 of onTransact: serial marker and data,
                    // wrapper marker and data, then the callback binder.
                    if (sc != null) {
                        _data.writeInt(1);
                        sc.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (cbw != null) {
                        _data.writeInt(1);
                        cbw.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null callback is sent as a null binder, which the receiving side turns
                    // back into null.
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    if (this.remote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }

                    Stub.getDefaultImpl().attachClient(sc, cbw, cb);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendPack(IPCPack pack, IPCPackCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    if (this.remote.transact(4, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }

                    Stub.getDefaultImpl().sendPack(pack, cb);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void bindClient(SKCSerial sc, ClientBinderWrapper cbw, IPCConnectionCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    if (sc != null) {
                        _data.writeInt(1);
                        sc.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (cbw != null) {
                        _data.writeInt(1);
                        cbw.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // bindClient uses code 1 while attachClient uses code 2, the reverse of their
                    // declaration order; the code alone decides which case in onTransact handles
                    // the call.
                    if (this.remote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }

                    Stub.getDefaultImpl().bindClient(sc, cbw, cb);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyPack(IPCPack pack, IPCPackCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.netease.android.extension.eltezo.service.ipc.tx.IPCServer");
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    // Same one-way send as sendPack, but under code 5, so the server's notifyPack
                    // runs instead.
                    if (this.remote.transact(5, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }

                    Stub.getDefaultImpl().notifyPack(pack, cb);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
