/*
 * Empty ElteZo subclass that implements ElteZoApi and adds no members.
 */
package ipc.service.base;

import eltezo.registry.ElteZo;
import eltezo.registry.ElteZoApi;

public class IpcServiceBase extends ElteZo implements ElteZoApi {
}
