/*
 * Client proxy for a remote OAID Binder service under the interface token below. isSupported sends
 * transaction code 2 and reads an int, and getOaid sends code 1 and reads a String. Each call
 * writes only the token, reads a possible remote exception first and recycles both Parcels in
 * finally.
 */
package com.netease.mobsec.xs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {
    boolean isSupported() throws RemoteException;

    String getOaid() throws RemoteException;

    abstract class Stub extends Binder implements OpenDeviceIdentifierService {
        public static final int NO_FLAGS = 0;

        public static class Proxy2 implements OpenDeviceIdentifierService {
            public IBinder remote;

            public Proxy2(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                boolean res = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    if (!remote.transact(2, data, reply, NO_FLAGS)) {
                        int flags = Stub.NO_FLAGS;
                    }
                    reply.readException();
                    // Any non-zero int in the reply counts as supported.
                    res = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            @Override
            public String getOaid() throws RemoteException {
                String res = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    if (!remote.transact(1, data, reply, NO_FLAGS)) {
                        int flags = Stub.NO_FLAGS;
                    }
                    reply.readException();
                    // The reply String is returned as it is and may be null if the remote side
                    // wrote null.
                    res = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }
        }
    }
}
