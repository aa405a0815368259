/*
 * Client side of the IPC link as keepers see it: exposes the serial and the server proxy, and lets
 * keepers register for pushed packs.
 */
package eltezo.service.ipc.client;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

import eltezo.LifecycleComponent;
import eltezo.service.ipc.server.IPCElteZoApi;

public interface IPCClientConnection extends LifecycleComponent {

    SKCSerial getSerial();

    IIPCServer getIpcServer();

    void unregisterKeeper(IPCElteZoApi elteZo);

    void registerKeeper(IPCElteZoApi elteZo);
}
