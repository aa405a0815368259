/*
 * IPC service identity that is handed the client connection it talks through.
 */
package eltezo.service.ipc.server;

import eltezo.id.UniqueId;
import eltezo.service.ServiceIdentity;
import eltezo.service.ipc.client.IPCClientConnection;

public interface IPCServiceApi<ServiceUniqueId extends UniqueId> extends ServiceIdentity<ServiceUniqueId> {

    void setConnection(IPCClientConnection connection);
}
