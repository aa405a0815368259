/*
 * Client proxy for a remote OpenID Binder service, identified by the interface token below.
 * getSsoId sends package name, pid and app key as transaction code 1 and returns the String reply.
 * Stub carries only the flags constant and this proxy.
 */
package com.netease.mobsec.xs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {
    String getSsoId(String packageName, String pid, String appKey) throws RemoteException;

    abstract class Stub extends Binder implements IOpenId {
        public static final int NO_FLAGS = 0;

        public static class Proxy2 implements IOpenId {
            public IBinder remote;

            public Proxy2(IBinder obj) {
                remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getSsoId(String packageName, String pid, String appKey) throws RemoteException {
                // The three strings are written in a fixed order the remote side reads back
                // positionally, so the order must not change. Parcels are recycled in finally, and
                // a remote exception is rethrown by readException before the String is read.
                String res = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(pid);
                    data.writeString(appKey);
                    if (!remote.transact(1, data, reply, NO_FLAGS)) {
                        int flags = Stub.NO_FLAGS;
                    }
                    reply.readException();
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
