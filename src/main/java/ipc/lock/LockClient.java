/*
 * Client side of a cross-process named lock. Each request wraps the lock name in an IPCPack, lets
 * the inherited prepareRoute fill its route, stores this service's unique id (plus a TTL when
 * locking) in the route extras, and sends it through the connection's IIPCServer. Results arrive
 * through an IPCCallback stub and go to the caller's BooleanCallback. Release turns every failure
 * into false, while tryLock throws if no server is connected.
 */
package ipc.lock;

import android.os.Bundle;
import android.os.RemoteException;

import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCCallback;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCServer;

import app.sdk.android.extension.function.BooleanCallback;
import app.sdk.android.extension.function.ReleaseCallback;
import app.log.ExtensionLogger;
import ipc.exception.IpcException;
import eltezo.service.ipc.server.IPCServiceApi;
import eltezo.service.ipc.server.IPCServiceBase;

public class LockClient extends IPCServiceBase<LockServiceInfo> implements IPCServiceApi<LockServiceInfo> {
  public LockClient(LockServiceInfo serviceInfo) {
    super(serviceInfo);
  }
  
  
  /**
   * Turns the boolean result into a no-argument callback that runs only on success; a false result
   * is dropped, so the caller is not told about failures.
   */
  public void release(String lockName, final ReleaseCallback callback) {
    releaseWithCallback(lockName, new BooleanCallback() {
      @Override
      public void call(boolean result) {
        if (result) {
          callback.call();
        }
      }
    });
  }
  
  /**
   * Never throws: a missing connection or server, a failed prepareRoute, or an exception from the
   * remote call all end in callback.call(false).
   */
  public void releaseWithCallback(String lockName, final BooleanCallback callback) {
    IPCPack<StringParcel> ipcPack = new IPCPack<>(new StringParcel(lockName));
    if (connection != null) {
      IIPCServer ipcServer = connection.getIpcServer();
      if (ipcServer != null) {
        if (prepareRoute(ipcPack)) {
          IPCRoute ipcRoute = ipcPack.getRoute();
          Bundle bundle = new Bundle();
          bundle.putString("LOCK__SERVICE_UNIQUE_ID", uniqueId.getName());
          ipcRoute.setExtras(bundle);
          try {
            ipcServer.release(ipcPack, new IPCCallback.Stub() {
              @Override
              public void onResult(boolean result) throws RemoteException {
                callback.call(result);
              }
            });
          } catch (Throwable e) {
            ExtensionLogger.errorWithException("[" + LockClient.class.getSimpleName() + "]release fail. ipcPack: " + ipcPack, e);
            callback.call(false);
          }
        } else {
          ExtensionLogger.warn("[" + LockClient.class.getSimpleName() + "]release fail. ipcPack: " + ipcPack);
          callback.call(false);
        }
        // Returning here makes the final false call run only when the connection or server is
        // missing.
        return;
      }
    }
    callback.call(false);
  }
  
  /**
   * Unlike release, a missing server raises IpcException before any callback runs.
   */
  public void tryLock(String lockName, int ttl, final BooleanCallback callback) throws IpcException {
    IIPCServer ipcServer = connection != null ? connection.getIpcServer() : null;
    if (ipcServer == null) throw new IpcException("IPC Server not connected !");
    IPCPack<StringParcel> ipcPack = new IPCPack<>(new StringParcel(lockName));
    if (prepareRoute(ipcPack)) {
      IPCRoute ipcRoute = ipcPack.getRoute();
      Bundle bundle = new Bundle();
      // The TTL goes in the same Bundle as the unique id, under fixed keys that the receiving side
      // must match.
      bundle.putInt("LOCK__TTL", ttl);
      bundle.putString("LOCK__SERVICE_UNIQUE_ID", uniqueId.getName());
      ipcRoute.setExtras(bundle);
      try {
        ipcServer.tryLock(ipcPack, new IPCCallback.Stub() {
          @Override
          public void onResult(boolean result) throws RemoteException {
            callback.call(result);
          }
        });
      } catch (Throwable e) {
        ExtensionLogger.errorWithException("[" + LockClient.class.getSimpleName() + "]tryLock fail. ipcPack: " + ipcPack, e);
        // 发生了异常以后进行一次强制获取
        callback.call(true);
      }
    } else {
      ExtensionLogger.warn("[" + LockClient.class.getSimpleName() + "]tryLock fail. ipcPack: " + ipcPack);
      callback.call(false);
    }
  }
}
