/*
 * Wraps one Parcelable value together with the IPCRoute it travels on, and writes both to a parcel
 * in that order, so that CREATOR reads them back in the same order.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A value sent between the IPC clients and the IPC service, with its route.
 */
public class IPCPack<T extends Parcelable> implements Parcelable {
    private final T data;
    private final IPCRoute route;

    public IPCPack(T data) {
        // A new pack starts with an empty route, whose source and extras stay null until set
        // through getRoute().
        this(data, new IPCRoute());
    }

    private IPCPack(T data, IPCRoute route) {
        this.data = data;
        this.route = route;
    }

    public T getData() {
        return data;
    }

    public IPCRoute getRoute() {
        return route;
    }

    @Override
    public String toString() {
        return "IPCPack(" + data + ", " + route + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeParcelable(route, flags);
    }

    public static final Creator<IPCPack> CREATOR = new Creator<IPCPack>() {
        @Override
        public IPCPack createFromParcel(Parcel in) {
            // The data is read with this class's loader, so its class has to be visible to that
            // loader; the route follows, in the order writeToParcel wrote it.
            Parcelable data = in.readParcelable(IPCPack.class.getClassLoader());
            return new IPCPack<>(data, in.<IPCRoute>readParcelable(IPCRoute.class.getClassLoader()));
        }

        @Override
        public IPCPack[] newArray(int size) {
            return new IPCPack[size];
        }
    };
}
