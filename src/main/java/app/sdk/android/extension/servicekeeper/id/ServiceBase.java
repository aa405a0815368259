/*
 * Identifies a service by its kind, from getServiceId, and an optional name. Equality, hashing and
 * the text form all use these two.
 */
package app.sdk.android.extension.servicekeeper.id;

import android.text.TextUtils;

import eltezo.id.UniqueId;

/**
 * A service's unique id: its kind and its name.
 */
public abstract class ServiceBase<ElteZo> implements UniqueId<ElteZo> {
    private String name;

    public ServiceBase() {
    }

    public ServiceBase(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public abstract ServiceIdEnum getServiceId();

    @Override
    public boolean equals(Object o) {
        // Objects with the same kind and name are equal even across subclasses, and two null names
        // count as equal.
        return o instanceof ServiceBase && ((ServiceBase<?>) o).getServiceId() == getServiceId()
                && TextUtils.equals(((ServiceBase<?>) o).name, name);
    }

    @Override
    public int hashCode() {
        // getServiceId must not return null, or hashing throws; a null name adds 0.
        return getServiceId().hashCode() * 31 + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getServiceId() + ":" + name;
    }
}
