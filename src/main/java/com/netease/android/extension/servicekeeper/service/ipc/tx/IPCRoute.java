/*
 * Holds a pack's source client and a Bundle of extras, both mutable and both possibly null, and
 * parcels them as one Parcelable followed by one Bundle.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a pack comes from, with the extras its service reads.
 */
public class IPCRoute implements Parcelable {
    /**
     * Null until setSource is called; a pack made through IPCPack(data) carries a route with no
     * source.
     */
    private SKCSerial source;
    private Bundle extras;

    public IPCRoute() {
    }

    public SKCSerial getSource() {
        return source;
    }

    public void setSource(SKCSerial source) {
        this.source = source;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "IPCRoute(" + source + ", " + extras + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(source, flags);
        // writeBundle accepts null and readBundle then gives null back, so extras that were never
        // set stay null after a round trip.
        dest.writeBundle(extras);
    }

    public static final Creator<IPCRoute> CREATOR = new Creator<IPCRoute>() {
        @Override
        public IPCRoute createFromParcel(Parcel in) {
            IPCRoute route = new IPCRoute();
            // Same order as writeToParcel: source first, then extras.
            route.source = in.readParcelable(SKCSerial.class.getClassLoader());
            route.extras = in.readBundle(IPCRoute.class.getClassLoader());
            return route;
        }

        @Override
        public IPCRoute[] newArray(int size) {
            return new IPCRoute[size];
        }
    };
}
