/*
 * Receives each emitted value together with the IPCRoute it came with.
 */
package ipc.observable.listener;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;

public interface ObservableListener<Emit> {
  
  
  void onReceive(Emit emiter, IPCRoute ipcRoute);
}
