/*
 * Publishes Parcelable events across processes and delivers incoming ones to the registered
 * listeners. sendOrDispatch wraps an event in an IPCPack and sends it through the connection's
 * IIPCServer, tagged with the service id's enum name and the unique name. If no server is
 * connected or the send throws, the pack goes to this process's listeners through onReceive
 * instead. onReceive passes each pack to every listener in the set.
 */
package ipc.observable;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCServer;

import app.log.ExtensionLogger;
import ipc.exception.IpcException;
import ipc.observable.listener.ObservableListener;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import eltezo.service.ipc.server.IPCServiceBase;
import eltezo.service.ipc.callback.IPCReceiver;

public class ObservableDispatcher<Emit, Listener>
        extends IPCServiceBase<ObservableServiceInfo<Emit>>
        implements IPCReceiver<Parcelable, ObservableServiceInfo<Emit>> {
  
  /**
   * The copy-on-write set lets onReceive iterate while other threads add listeners, and a set
   * rejects duplicates, so addListener returns false for a listener already present.
   */
  private final Set<Listener> listeners = Collections.synchronizedSet(new CopyOnWriteArraySet<Listener>());
  
  public ObservableDispatcher(ObservableServiceInfo<Emit> serviceInfo) {
    super(serviceInfo);
  }
  
  /**
   * With fallback true, a missing server or a failed send leads to local delivery and false; with
   * fallback false, a missing server throws. In both modes a failed prepareRoute returns false
   * without local delivery.
   */
  private boolean dispatch(IPCPack ipcPack, boolean fallback) throws IpcException {
    IIPCServer ipcServer = connection != null ? connection.getIpcServer() : null;
    if (ipcServer == null) {
      ExtensionLogger.warn("[" + getClass().getSimpleName() + "]send fail[" + (fallback ? "dispatch" : "ignore") + "]." +
              " " +
                "ipcClientBinder or IPCServer is null" +
                "(IPC Server not connected).");
      if (!fallback) throw new IpcException("IPC Server is not connected !");
      onReceive(ipcPack);
      return false;
    }
    if (!prepareRoute(ipcPack)) {
      ExtensionLogger.warn("[" + getClass().getSimpleName() + "]send fail. ipcPack: " + ipcPack);
      return false;
    }
    try {
      ipcServer.send(uniqueId.getServiceId().name(), uniqueId.getName(), ipcPack);
      return true;
    } catch (Exception e) {
      ExtensionLogger.errorWithException("[" + getClass().getSimpleName() + "]send fail[" + (fallback ? "dispatch" : "ignore") + "]. ipcPack: " + ipcPack, e);
      if (fallback) {
        onReceive(ipcPack);
      }
      return false;
    }
  }
  
  @Override
  public void onReceive(IPCPack ipcPack) {
    // Each listener must implement ObservableListener, because it is cast to one before the pack
    // data is cast to Emit.
    for (Listener listener : listeners) {
      ((ObservableListener<Emit>) listener).onReceive((Emit) ipcPack.getData(), ipcPack.getRoute());
    }
  }
  
  public boolean sendOrDispatch(Parcelable emiter) {
    try {
      return dispatch(new IPCPack<>(emiter), true);
    } catch (IpcException e) {
      ExtensionLogger.errorWithException("[IPCObservableService]sendOrDispatch error: ", e);
    }
    return false;
  }
  
  public boolean addListener(Listener listener) {
    return listeners.add(listener);
  }
}
