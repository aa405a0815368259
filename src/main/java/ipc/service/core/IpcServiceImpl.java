/*
 * Bare ElteZo subclass that implements ElteZoApi and adds no members.
 */
package ipc.service.core;

import eltezo.registry.ElteZo;
import eltezo.registry.ElteZoApi;

public class IpcServiceImpl extends ElteZo implements ElteZoApi {
	
}
