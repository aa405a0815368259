/*
 * Registry for IPC services bound to one client connection. init adds it to the connection's
 * keepers so pushed packs can reach its services, destroy removes it, and each registered service
 * is handed the connection.
 */
package eltezo.service.ipc.server;

import eltezo.exception.ElteZoException;
import eltezo.registry.ElteZo;
import eltezo.service.ipc.client.IPCClientConnection;

public abstract class IPCElteZo<ServiceUniqueId extends IPCUniqueId, ServiceObject extends IPCServiceApi> extends ElteZo<ServiceUniqueId, ServiceObject> implements IPCElteZoApi<ServiceUniqueId, ServiceObject> {

    protected IPCClientConnection connection;

    @Override
    public ServiceObject register(ServiceObject service) throws ElteZoException {
        // super.register throws on a duplicate id, so only services that were actually stored get
        // the connection.
        super.register(service);
        IPCServiceApi ipcService = service;
        ipcService.setConnection(connection);
        return (ServiceObject) ipcService;
    }

    public IPCElteZo(IPCClientConnection connection){
        this.connection = connection;
    }

    @Override
    public void init() {
        super.init();
        connection.registerKeeper(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        connection.unregisterKeeper(this);
    }
}
