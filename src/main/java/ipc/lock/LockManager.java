/*
 * IPCElteZo specialised to LockServiceInfo and LockClient, built from an IPCClientConnection and
 * adding nothing to the inherited behavior.
 */
package ipc.lock;

import eltezo.service.ipc.client.IPCClientConnection;
import eltezo.service.ipc.server.IPCElteZo;
import eltezo.service.ipc.server.IPCElteZoApi;

public class LockManager
        extends IPCElteZo<LockServiceInfo, LockClient>
        implements IPCElteZoApi<LockServiceInfo, LockClient> {
  public LockManager(IPCClientConnection connection) {super(connection);}
}
