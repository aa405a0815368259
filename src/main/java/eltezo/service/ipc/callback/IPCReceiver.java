/*
 * IPC service that accepts packs pushed from the remote side, delivered by the client when the
 * pack type names it.
 */
package eltezo.service.ipc.callback;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

import eltezo.id.UniqueId;
import eltezo.service.ipc.server.IPCServiceApi;

public interface IPCReceiver<Emit extends Parcelable, ServiceUniqueId extends UniqueId> extends IPCServiceApi<ServiceUniqueId> {

    void onReceive(IPCPack<Emit> p);
}
