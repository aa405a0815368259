/*
 * Keeps a thread-safe map from each service's unique id to the service object. Register,
 * unregister (by object or by id) and lookup by the id's name all work on that one shared map, and
 * destroy empties it. A second service under an id that is already stored is refused. Subclasses
 * fix the concrete id and service types.
 */
package eltezo.registry;

import app.log.ExtensionLogger;
import app.util.ObjectUtils;
import eltezo.exception.ElteZoException;
import eltezo.id.UniqueId;
import eltezo.listener.KeeperListener;
import eltezo.service.ServiceIdentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ElteZo<ServiceUniqueId extends UniqueId, Service extends ServiceIdentity> implements ElteZoApi<ServiceUniqueId, Service> {

    /**
     * Concurrent map, so registration from several threads cannot race; putIfAbsent makes the
     * duplicate check and the insert one atomic step.
     */
    private ConcurrentHashMap<ServiceUniqueId, Service> services = new ConcurrentHashMap<ServiceUniqueId, Service>();

    private KeeperListener keeperListener;

    @SuppressWarnings("unchecked")
    @Override
    public Service register(Service service) throws ElteZoException {
        ServiceUniqueId uniqueId = (ServiceUniqueId) service.getUniqueId();
        // putIfAbsent returns whatever was already stored under this id, or null if the slot was
        // empty. A non-null result therefore means a duplicate, and the existing entry stays
        // untouched.
        Object pre = services.putIfAbsent(uniqueId, service);
        if(pre != null){
            throw new ElteZoException("[" + getClass().getSimpleName() + "]Error: Duplicate services uniqueId named " + uniqueId + " to register !");
        }

        if(ExtensionLogger.isEnabled()){
            ExtensionLogger.info("[" + getClass().getSimpleName() + "]---> register, service uniqueId: " + uniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Service unregister(Service service) throws ElteZoException {
        return unregisterById((ServiceUniqueId) service.getUniqueId());
    }

    @SuppressWarnings("unchecked")
    protected Service findByName(String name){
        // Linear scan comparing each key's name with the given text. If several ids share a name,
        // the first entry the map's iteration reaches wins; null comes back when nothing matches.
        Service service;
        for(Map.Entry<ServiceUniqueId, Service> entry : services.entrySet()){
            ServiceUniqueId uniqueId = entry.getKey();
            if(ObjectUtils.textEquals(uniqueId.getName(), name)){
                service = entry.getValue();
                return service;
            }
        }
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
        services.clear();
    }

    @Override
    public void setListener(KeeperListener l) {
        this.keeperListener = l;
    }

    public Service findService(String name) {
        return findByName(name);
    }

    public Service unregisterById(ServiceUniqueId uniqueId) throws ElteZoException {
        // Returns null when nothing was stored under the id, and in that case nothing is logged.
        Service service = services.remove(uniqueId);
        if(service != null && ExtensionLogger.isEnabled()){
            ExtensionLogger.info("[ElteZo]---> unregister, service uniqueId: " + uniqueId + ", service: " + service.getClass().getSimpleName());
        }
        return service;
    }
}
