/*
 * Serves the IIPCServer binder to clients in this process. attach and detach keep a
 * serial-to-client map, and send delivers a pack to every attached client. tryLock and release
 * keep named locks with expiry times. Each map is guarded by its own monitor, and no callback or
 * client call is made while either is held.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCCallback;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCCallback;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The IPC service the clients (IPCClient) bind to: it keeps the attached clients, hands every pack
 * sent to a service name on to each of them, and holds named locks until they are released or
 * their time (LOCK__TTL, ms) runs out.
 */
public class IPCCommunicationAndroidService extends Service {
    /**
     * Insertion-ordered, so packs reach clients in the order they first attached. Re-attaching a
     * serial replaces its binder but keeps its place.
     */
    private final Map<SKCSerial, IClientBinder> clients = new LinkedHashMap<>();
    /**
     * Maps a lock name to the elapsed-realtime millisecond at which it expires.
     */
    private final Map<String, Long> locks = new LinkedHashMap<>();

    public static void bind(Context context, ServiceConnection connection, int flags) {
        context.bindService(new Intent(context, IPCCommunicationAndroidService.class), connection, flags);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    /**
     * Joins the LOCK__SERVICE_UNIQUE_ID extra and the pack's string data, for example "svc/a". The
     * pack data must be a StringParcel, or the cast throws.
     */
    private static String lockName(IPCPack pack) {
        Bundle extras = pack.getRoute().getExtras();
        String service = extras != null ? extras.getString("LOCK__SERVICE_UNIQUE_ID") : null;
        return service + "/" + ((StringParcel) pack.getData()).getValue();
    }

    private final IIPCServer.Stub server = new IIPCServer.Stub() {
        @Override
        public void attach(SKCSerial serial, ClientBinderWrapper wrapper, IIPCCallback callback) throws RemoteException {
            synchronized (clients) {
                clients.put(serial, IClientBinder.Stub.asInterface(wrapper.getBinder()));
            }
            // The callback is optional and runs only after the map is updated.
            if (callback != null) callback.onComplete();
        }

        @Override
        public void detach(SKCSerial serial, ClientBinderWrapper wrapper, IIPCCallback callback) throws RemoteException {
            synchronized (clients) {
                clients.remove(serial);
            }
            if (callback != null) callback.onComplete();
        }

        @Override
        public void send(String serviceId, String name, IPCPack pack) throws RemoteException {
            IClientBinder[] targets;
            synchronized (clients) {
                // Copying the clients lets delivery run outside the lock, so a client that
                // attaches or detaches from onReceive doesn't disturb the loop.
                targets = clients.values().toArray(new IClientBinder[0]);
            }
            for (IClientBinder client : targets) {
                try {
                    client.onReceive(name, pack);
                } catch (RemoteException e) {
                    // A client whose call failed stays registered while its binder is alive; only
                    // a dead one is dropped.
                    if (!client.asBinder().isBinderAlive()) {
                        synchronized (clients) {
                            clients.values().remove(client);
                        }
                    }
                }
            }
        }

        @Override
        public void tryLock(IPCPack pack, IPCCallback callback) throws RemoteException {
            String name = lockName(pack);
            Bundle extras = pack.getRoute().getExtras();
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so
            // expiry times don't jump.
            long now = SystemClock.elapsedRealtime();
            boolean got;
            synchronized (locks) {
                Long until = locks.get(name);
                // A lock is free if absent or expired. With TTL 500 taken at 1000, a try at 1200
                // fails and one at 1500 succeeds, replacing the entry.
                got = until == null || until <= now;
                if (got) {
                    // Missing extras give a TTL of 0, so the lock expires the moment it is taken.
                    locks.put(name, now + (extras != null ? extras.getInt("LOCK__TTL") : 0));
                }
            }
            callback.onResult(got);
        }

        @Override
        public void release(IPCPack pack, IPCCallback callback) throws RemoteException {
            boolean held;
            synchronized (locks) {
                // True whenever an entry was stored under the name, even an expired one that has
                // not been replaced yet.
                held = locks.remove(lockName(pack)) != null;
            }
            callback.onResult(held);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same server object, so all clients share one client map and one
        // lock map.
        return server;
    }
}
