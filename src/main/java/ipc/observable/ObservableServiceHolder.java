/*
 * IPCElteZo specialised with raw ObservableServiceInfo and ObservableDispatcher types, built from
 * an IPCClientConnection and adding nothing to the inherited behavior.
 */
package ipc.observable;

import eltezo.service.ipc.client.IPCClientConnection;
import eltezo.service.ipc.server.IPCElteZo;
import eltezo.service.ipc.server.IPCElteZoApi;

public class ObservableServiceHolder extends IPCElteZo<ObservableServiceInfo, ObservableDispatcher> implements IPCElteZoApi<ObservableServiceInfo, ObservableDispatcher> {

    public ObservableServiceHolder(IPCClientConnection connection) {
        super(connection);
    }

}
