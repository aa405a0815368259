/*
 * Contract for a lifecycle-managed service registry: services are added and removed by their own
 * unique id, and a keeper listener can be attached.
 */
package eltezo.registry;

import eltezo.LifecycleComponent;
import eltezo.exception.ElteZoException;
import eltezo.id.UniqueId;
import eltezo.listener.KeeperListener;
import eltezo.service.ServiceIdentity;

public interface ElteZoApi<ServiceUniqueId extends UniqueId, ServiceObject extends ServiceIdentity> extends LifecycleComponent {

    void setListener(KeeperListener listener);

    ServiceObject register(ServiceObject service) throws ElteZoException;

    ServiceObject unregister(ServiceObject service) throws ElteZoException;

}
