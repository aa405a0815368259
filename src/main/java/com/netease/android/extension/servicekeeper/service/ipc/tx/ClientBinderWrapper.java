/*
 * Pairs a client's serial with its callback binder so both travel in one Parcel to the IPC
 * service's attach and detach.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client's serial with the binder the service reaches it through.
 */
public class ClientBinderWrapper implements Parcelable {
    private final SKCSerial serial;
    private final IBinder binder;

    public ClientBinderWrapper(SKCSerial serial, IBinder binder) {
        this.serial = serial;
        this.binder = binder;
    }

    public SKCSerial getSerial() {
        return serial;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serial first, binder second; createFromParcel reads in the same order, so both must
        // change together.
        dest.writeParcelable(serial, flags);
        dest.writeStrongBinder(binder);
    }

    public static final Creator<ClientBinderWrapper> CREATOR = new Creator<ClientBinderWrapper>() {
        @Override
        public ClientBinderWrapper createFromParcel(Parcel in) {
            // The serial's class loader lets unparcelling find the SKCSerial class.
            SKCSerial serial = in.readParcelable(SKCSerial.class.getClassLoader());
            // Within one process, readStrongBinder gives back the original Binder object, which
            // IClientBinder.Stub.asInterface can then resolve locally.
            return new ClientBinderWrapper(serial, in.readStrongBinder());
        }

        @Override
        public ClientBinderWrapper[] newArray(int size) {
            return new ClientBinderWrapper[size];
        }
    };
}
