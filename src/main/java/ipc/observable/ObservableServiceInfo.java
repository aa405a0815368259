/*
 * Identifier for an observable service: an optional ServiceBase name plus the fixed
 * IPC_OBSERVABLE_SERVICE_UNIQUE_ID id, whose enum name and unique name ObservableDispatcher sends
 * with every pack.
 */
package ipc.observable;

import app.sdk.android.extension.servicekeeper.id.ServiceBase;
import app.sdk.android.extension.servicekeeper.id.ServiceIdEnum;
import eltezo.service.ipc.server.IPCUniqueId;

public class ObservableServiceInfo<T> extends ServiceBase<ObservableServiceHolder> implements IPCUniqueId<ObservableServiceHolder> {


    public ObservableServiceInfo() {
    }

    public ObservableServiceInfo(String name) {
        super(name);
    }

    @Override
    public ServiceIdEnum getServiceId() {
        return ServiceIdEnum.IPC_OBSERVABLE_SERVICE_UNIQUE_ID;
    }
}
