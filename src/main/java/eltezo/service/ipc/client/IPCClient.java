/*
 * Binds to an Android service over Binder and keeps that link alive. On connect, this client's
 * serial and callback binder are attached to the remote server. Packs the server pushes arrive on
 * the binder stub and are routed by type to matching receivers in the registered keepers. On an
 * unexpected disconnect the client detaches, tells listeners, and binds again; destroy detaches,
 * unbinds and clears the keepers. Listeners are held weakly and hear connect, disconnect and
 * release events.
 */
package eltezo.service.ipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCCallback;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IIPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

import app.log.ExtensionLogger;
import app.util.CollectionUtils;
import app.util.ObjectUtils;
import eltezo.service.ipc.callback.IPCReceiver;
import ipc.listener.IpcCallback;
import eltezo.service.ipc.server.IPCServiceApi;
import eltezo.service.ipc.server.IPCElteZoApi;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class IPCClient implements IPCClientConnection {

    /**
     * Pairs the serial with binderStub. It is recreated on each bind and cleared after detach, so
     * its null state tells the connection callbacks whether this client has a bind in progress.
     */
    private ClientBinderWrapper binderWrapper;

    private IIPCServer ipcServer;

    private SKCSerial serial;

    /**
     * Insertion-ordered, so pushed packs are offered to keepers in registration order; registering
     * the same keeper twice has no effect.
     */
    private Set<IPCElteZoApi> keepers = new LinkedHashSet<IPCElteZoApi>();

    /**
     * Called on a Binder thread whenever the server pushes a pack; the type string is matched
     * against service names in each keeper.
     */
    private final IBinder binderStub = new IClientBinder.Stub(){

        @Override
        public void onReceive(String type, IPCPack p) throws RemoteException {
            ExtensionLogger.info("[IPCClientBinder]clientBinder, onReceive, type: " + type + ", p: " + p + ", pid: " + Process.myPid());

            if(CollectionUtils.isEmpty(keepers)){
                return;
            }

            IPCServiceApi service;
            boolean found = false;
            for (Iterator<IPCElteZoApi> iterator = keepers.iterator(); iterator.hasNext();) {
                IPCElteZoApi keeper = iterator.next();
                // Every keeper is asked, so a type that names a receiver in two keepers reaches
                // both. A matching service that is not an IPCReceiver is skipped and does not
                // count as found.
                service = keeper.findService(type);
                if(service instanceof IPCReceiver){
                    found = true;
                    ((IPCReceiver) service).onReceive(p);
                }
            }
            if(! found){
                ExtensionLogger.error("[IPCClientBinder]binder.onReceive, the service uniqueId[" + type + "] not found !, bindServiceKeepers.size: " + keepers.size());
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            connecting = false;
            ipcServer = IIPCServer.Stub.asInterface(service);

            ExtensionLogger.info("[IPCClientBinder]serviceConnection.onServiceConnected, ipcServer: " + ipcServer);
            // bindService creates the wrapper before binding, so a null wrapper here means this
            // connection did not come from a bind of this client, and it is rejected with an
            // exception.
            if(binderWrapper != null){
                notifyServiceConnected(name);
                try {
                    if (ipcServer != null){
                        // Listeners get onConnect once as soon as the binder arrives, and again
                        // through notifyConnected when the server signals that the attach is
                        // complete.
                        ipcServer.attach(serial, binderWrapper, new IIPCCallback.Stub() {
                            @Override
                            public void onComplete() throws RemoteException{
                                notifyConnected();
                            }
                        });
                    }

                } catch (RemoteException e) {
                    ExtensionLogger.errorWithException("[" + IPCClient.class.getSimpleName() + "]serviceConnection.onServiceConnected error: ", e);
                }
            } else {
                throw new IllegalArgumentException("[" + IPCClient.class.getSimpleName() + "]serviceConnection.onServiceConnected, binderWrapper is null !");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ExtensionLogger.info("[IPCClientBinder]serviceConnection, onServiceDisconnected, name: " + name);

            connected = false;
            connecting = false;
            // A null wrapper means destroy has already detached this client, so no reconnect is
            // attempted.
            if(binderWrapper == null){
                ExtensionLogger.error("[" + IPCClient.class.getSimpleName() + "]serviceConnection.onServiceDisconnected, binderWrapper is null !");
                return;
            }
            try{
                // Detach failures are logged and swallowed so that the rebind below still runs.
                unbindService();
            }catch (Throwable e){
                ExtensionLogger.errorWithException("[" + IPCClient.class.getSimpleName() + "]serviceConnection.onServiceDisconnected detach error: ", e);
            }
            reconnect2();
        }
    };

    private Context context;

    /**
     * Weak references, so adding a listener here does not keep it alive; the set is created on the
     * first addListener.
     */
    private Set<WeakReference<IpcCallback>> listeners;

    private boolean connected;

    private boolean connecting;

    /**
     * Nothing is bound until init is called.
     */
    public IPCClient(Context _context, SKCSerial _serial) {
        this.context = _context;
        this.serial = _serial;
    }

    private void bindService() {
        // A fresh wrapper for each bind ties the stub to the current serial; BIND_AUTO_CREATE
        // starts the remote service if it is not running.
        binderWrapper = new ClientBinderWrapper(serial, binderStub);
        IPCCommunicationAndroidService.bind(context, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() throws RemoteException {
        // Nothing to detach if the client never connected or has already detached.
        if(ipcServer == null || binderWrapper == null){
            return;
        }
        ExtensionLogger.info("[IPCClientBinder]detach...");
        try {
            // The server reports completion through the callback, so listeners get onRelease only
            // when it calls onComplete.
            ipcServer.detach(serial, binderWrapper, new IIPCCallback.Stub() {
                @Override
                public void onComplete() throws RemoteException {
                    notifyDisconnected();
                }
            });
        } catch (Throwable e1) {
            ExtensionLogger.errorWithException("[IPCClientBinder]detach, ipcServer.detach error: ", e1);
        }finally {
            ipcServer = null;
            binderWrapper = null;
        }
    }

    @Override
    public void init() {
        bindService();
    }

    @Override
    public void destroy() {
        // Detaches first while the server proxy is still set, then unbinds, then tells listeners;
        // keepers are cleared even if any of these steps throws.
        try{
            unbindService();
            IPCCommunicationAndroidService.unbind(context, serviceConnection);
            notifyServiceDisconnected();
        }catch (Throwable e){
            ExtensionLogger.errorWithException("[IIPCClientBinder]destroy, detach error, e: ", e);
        }
        keepers.clear();
    }

    @Override
    public SKCSerial getSerial() {
        return serial;
    }

    @Override
    public IIPCServer getIpcServer() {
        return ipcServer;
    }

    @Override
    public void unregisterKeeper(IPCElteZoApi elteZo) {
        this.keepers.remove(elteZo);
    }

    @Override
    public void registerKeeper(IPCElteZoApi elteZo) {
        this.keepers.add(elteZo);
    }

    public void addListener(IpcCallback l) {
        if(listeners == null){
            listeners = new LinkedHashSet<WeakReference<IpcCallback>> ();
        }
        // A listener equal to one still referenced is not added again; references whose target is
        // gone stay in the set.
        for(WeakReference<IpcCallback> lw : listeners){
            IpcCallback callback = lw.get();
            if(ObjectUtils.equal(callback, l)){
                return;
            }
        }
        listeners.add(new WeakReference<IpcCallback>(l));
    }

    protected void notifyServiceConnected(ComponentName name){
        if (! CollectionUtils.isEmpty(listeners)) {
            IpcCallback l;
            for (WeakReference<IpcCallback> lw : listeners) {
                if(lw != null){
                    l = lw.get();
                    if (l != null) {
                        l.onConnect();
                    }
                }
            }
        }
    }

    protected void notifyServiceDisconnected() {
        if(ExtensionLogger.isEnabled()) {
            ExtensionLogger.info("[IPCClientBinder]onServiceDisconnected...");
        }
        if (! CollectionUtils.isEmpty(listeners)) {
            IpcCallback l;
            for (WeakReference<IpcCallback> lw : listeners) {
                if(lw != null){
                    l = lw.get();
                    if (l != null) {
                        l.onDisconnect();
                    }
                }
            }
        }
    }

    /**
     * Listeners hear the disconnect before the new bind starts; the new bind creates a fresh
     * wrapper for the next onServiceConnected.
     */
    protected void reconnect2() {
        ExtensionLogger.warn("[IPCClientBinder]onServiceDisconnectedException, reconnect()...");
        notifyServiceDisconnected();
        bindService();
    }

    private void notifyConnected() {
        if(! CollectionUtils.isEmpty(listeners)){
            for (WeakReference<IpcCallback> lw : listeners) {
                if(lw != null){
                    IpcCallback callback = lw.get();
                    if(callback != null){
                        callback.onConnect();
                    }
                }
            }
        }
    }

    private void notifyDisconnected() {
        if(! CollectionUtils.isEmpty(listeners)){
            for (WeakReference<IpcCallback> lw : listeners) {
                if(lw != null){
                    IpcCallback callback = lw.get();
                    if (callback != null) {
                        callback.onRelease();
                    }
                }
            }
        }
    }
}
