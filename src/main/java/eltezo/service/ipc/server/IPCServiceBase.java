/*
 * Base IPC service that holds the connection set by its registry, plus a helper that stamps
 * outgoing packs with this client's serial.
 */
package eltezo.service.ipc.server;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;

import eltezo.service.AbstractService;
import eltezo.service.ipc.client.IPCClientConnection;

public abstract class IPCServiceBase<ServiceUniqueId extends IPCUniqueId> extends AbstractService<ServiceUniqueId> implements IPCServiceApi<ServiceUniqueId> {

    protected IPCClientConnection connection;

    public IPCServiceBase(ServiceUniqueId uniqueId) {
        super(uniqueId);
    }

    @Override
    public void setConnection(IPCClientConnection connection) {
        this.connection = connection;
    }

    /**
     * Fills in this client's serial as the route source when the pack has none yet.
     */
    protected boolean prepareRoute(IPCPack p){
        // False means the service has not been given a connection yet, so nothing can be sent. A
        // null pack still counts as ready.
        if(connection == null){
            return false;
        }
        if(p == null){
            return true;
        }
        IPCRoute route = p.getRoute();
        // A source that is already set is left as it is; only an empty source gets this client's
        // serial.
        if(route.getSource() == null){
            route.setSource(connection.getSerial());
        }
        return true;
    }
}
