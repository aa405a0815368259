/*
 * Base service holding a non-null unique id and deriving identity from it. Two services are equal
 * only when they are of the exact same class and have equal ids, and the hash depends on the id
 * alone.
 */
package eltezo.service;

import app.util.ObjectUtils;
import eltezo.id.UniqueId;

public abstract class AbstractService<ServiceUniqueId extends UniqueId> implements ServiceIdentity<ServiceUniqueId> {

    protected ServiceUniqueId uniqueId;

    public AbstractService(ServiceUniqueId uniqueId){
        ObjectUtils.checkNotNull(uniqueId);
        this.uniqueId = uniqueId;
    }

    @Override
    public ServiceUniqueId getUniqueId() {
        return uniqueId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractService serviceObject = (AbstractService) o;
        return uniqueId.equals(serviceObject.uniqueId);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(uniqueId);
    }
}
