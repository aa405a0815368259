/*
 * IPC registry that also lets the client look up a service by name.
 */
package eltezo.service.ipc.server;

import eltezo.registry.ElteZoApi;

public interface IPCElteZoApi<ServiceUniqueId extends IPCUniqueId, Service extends IPCServiceApi> extends ElteZoApi<ServiceUniqueId, Service> {

    Service findService(String name);
}
