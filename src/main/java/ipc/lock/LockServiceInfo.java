/*
 * Service identifier for the lock service: an optional name inherited from ServiceBase plus the
 * fixed IPC_LOCK_UNIQUE_ID service id, typed to LockManager.
 */
package ipc.lock;

import app.sdk.android.extension.servicekeeper.id.ServiceBase;
import app.sdk.android.extension.servicekeeper.id.ServiceIdEnum;
import eltezo.service.ipc.server.IPCUniqueId;

public class LockServiceInfo extends ServiceBase<LockManager> implements IPCUniqueId<LockManager> {
  
  public LockServiceInfo() {
  }
  
  public LockServiceInfo(String name) {super(name);}
  
  @Override public ServiceIdEnum getServiceId() {
    return ServiceIdEnum.IPC_LOCK_UNIQUE_ID;
  }
}
