/*
 * Anything that can report the unique id it is registered under.
 */
package eltezo.service;

import eltezo.id.UniqueId;

public interface ServiceIdentity<ServiceUniqueId extends UniqueId> {

    ServiceUniqueId getUniqueId();
}
