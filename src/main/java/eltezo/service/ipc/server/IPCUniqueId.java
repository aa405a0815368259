/*
 * Marker for unique ids of IPC services, typed by their registry API.
 */
package eltezo.service.ipc.server;

import eltezo.id.UniqueId;
import eltezo.registry.ElteZoApi;

public interface IPCUniqueId<ElteZo extends ElteZoApi> extends UniqueId<ElteZo> {
}
