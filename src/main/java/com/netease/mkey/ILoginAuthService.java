/*
 * Defines a one-method Binder interface for uploading a one-time password, plus the Stub and Proxy
 * pair that carries the call across processes. A caller in another process gets a Proxy from
 * Stub.asInterface. Its uploadOtp writes the interface token, the URL and the callback's binder
 * into a Parcel and transacts. On the service side, Stub.onTransact checks the token, reads the
 * two values back in the same order and calls the local uploadOtp. Inside one process asInterface
 * returns the local object itself, so nothing is parcelled.
 */
package com.netease.mkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of {@link com.netease.mkey.service.LoginAuthService} for other apps, as the AIDL compiler
 * would write it (the build has none): upload a one-time password for the account named in the URL.
 */
public interface ILoginAuthService extends IInterface {

    void uploadOtp(String uploadUrl, ILoginAuthServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ILoginAuthService {
        private static final String DESCRIPTOR = "com.netease.mkey.ILoginAuthService";
        /**
         * Transaction code of uploadOtp; the Proxy and onTransact both use this constant, and both
         * must keep the same argument order.
         */
        static final int TRANSACTION_uploadOtp = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface find
            // it when the caller lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILoginAuthService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the registered object itself is returned and calls go straight to it.
            if (local instanceof ILoginAuthService) return (ILoginAuthService) local;
            // Another process: every call goes through a Proxy that parcels it.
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
                    // Answers the standard interface query with the descriptor string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_uploadOtp:
                    // enforceInterface throws when the parcel's token does not match DESCRIPTOR,
                    // so a mismatched caller never reaches uploadOtp.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order the Proxy writes: the URL string, then the callback
                    // binder; a null binder gives a null callback.
                    uploadOtp(data.readString(), ILoginAuthServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILoginAuthService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void uploadOtp(String uploadUrl, ILoginAuthServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uploadUrl);
                    // A null callback is sent as a null binder, which the receiving side turns
                    // back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_uploadOtp, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; on success
                    // nothing else is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
