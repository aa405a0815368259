/*
 * Defines the callback another app hands to the login-auth service: the service can ask it for an
 * id and report a result code with text. Stub and Proxy carry the two calls across processes the
 * same way ILoginAuthService does, each with its own transaction code. getId returns a string in
 * the reply after the no-exception marker, while onResult only sends an int and a string. Calls
 * through the Proxy block until the remote handler returns, since transact is made with flags 0.
 */
package com.netease.mkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of {@link ILoginAuthService}, as the AIDL compiler would write it (the build has none):
 * the caller's id, and the result of its request.
 */
public interface ILoginAuthServiceCallback extends IInterface {

    String getId() throws RemoteException;

    void onResult(int code, String text) throws RemoteException;

    abstract class Stub extends Binder implements ILoginAuthServiceCallback {
        private static final String DESCRIPTOR = "com.netease.mkey.ILoginAuthServiceCallback";
        static final int TRANSACTION_getId = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * onResult's code is one above getId's; the Proxy and onTransact both read these
         * constants, so each call lands on its own case.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers under DESCRIPTOR so that asInterface in the same process returns this
            // object rather than a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILoginAuthServiceCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILoginAuthServiceCallback) return (ILoginAuthServiceCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getId:
                    data.enforceInterface(DESCRIPTOR);
                    // The local getId runs before anything is written to the reply.
                    String id = getId();
                    // The no-exception marker goes before the id, matching the Proxy, which calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int before the string, the order the Proxy writes them.
                    onResult(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILoginAuthServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getId, data, reply, 0);
                    // Throws here if the remote getId wrote an exception, so no string is read in
                    // that case.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(text);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
