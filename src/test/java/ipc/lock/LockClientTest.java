/*
 * Exercises the IPC lock and observable clients against IPCCommunicationAndroidService running in
 * the same process. connect creates the service, hands its binder to Robolectric's shadow
 * application so a bind returns it, builds an IPCClient under the serial "main" and idles the main
 * looper so the bind completes. LockManager and ObservableServiceHolder wrap that client, are
 * initialised, and then register clients by service name. Lock results arrive through callbacks
 * that append to answers, and the final test shows that a lock with no service behind it throws
 * instead.
 */
package ipc.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

import eltezo.service.ipc.client.IPCClient;
import ipc.exception.IpcException;
import ipc.listener.IpcCallback;
import ipc.observable.ObservableClient;
import ipc.observable.ObservableServiceHolder;
import ipc.observable.ObservableServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Booleans passed to the lock callbacks, in call order; JUnit makes a new test instance for
     * each test, so every test starts with an empty list.
     */
    private final List<Boolean> answers = new ArrayList<>();

    /** Binds a client to the IPC service as Android would, in this process. */
    private IPCClient connect() {
        // create() runs the service's onCreate, so that onBind can return its binder.
        IPCCommunicationAndroidService service = Robolectric.buildService(IPCCommunicationAndroidService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IPCCommunicationAndroidService.class), service.onBind(new Intent()));
        // The serial "main" names this client; it comes back as the route's source id in the
        // observable test.
        IPCClient client = new IPCClient(app, new SKCSerial("main"));
        client.init();
        // The bind is delivered through the main looper, so idling it completes the connection
        // before the client is used.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void aLockIsHeldUntilReleased() throws Exception {
        LockManager keeper = new LockManager(connect());
        keeper.init();
        LockClient lock = keeper.register(new LockClient(new LockServiceInfo("dns")));
        // Traced: the first lock on "server" is granted (true), the second is refused while held
        // (false), the release succeeds (true), locking again succeeds (true), and releasing
        // "other", never locked, fails (false).
        lock.tryLock("server", 60000, answers::add);
        lock.tryLock("server", 60000, answers::add);
        lock.releaseWithCallback("server", answers::add);
        lock.tryLock("server", 60000, answers::add);
        lock.releaseWithCallback("other", answers::add);
        assertEquals(List.of(true, false, true, true, false), answers);
    }

    @Test
    public void aLockRunsOutAfterItsTime() throws Exception {
        LockManager keeper = new LockManager(connect());
        keeper.init();
        LockClient lock = keeper.register(new LockClient(new LockServiceInfo("dns")));
        // A hold of 0 ms runs out at once, so the second tryLock on the same key is granted as
        // well.
        lock.tryLock("server", 0, answers::add);
        lock.tryLock("server", 0, answers::add);
        assertEquals(List.of(true, true), answers);
    }

    @Test
    public void aSentValueReachesTheListenersThroughTheService() throws Exception {
        ObservableServiceHolder keeper = new ObservableServiceHolder(connect());
        keeper.init();
        ObservableClient<Parcelable> observable = new ObservableClient<>(new ObservableServiceInfo<>("dns-result"));
        keeper.register(observable);
        List<String> received = new ArrayList<>();
        // Each value arrives with its route, whose source id is the sending client's serial.
        observable.addListener((value, route) -> received.add(value + " from " + route.getSource().getId()));
        // The send returns true, and the listener has already run by the time the list is checked.
        assertEquals(true, observable.sendOrDispatch(new StringParcel("example.org")));
        assertEquals(List.of("example.org from main"), received);
    }

    @Test
    public void aClientTellsItsListenersItConnected() {
        // Same setup as connect, but the listener is added before init so that the connect events
        // are seen.
        IPCCommunicationAndroidService service = Robolectric.buildService(IPCCommunicationAndroidService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IPCCommunicationAndroidService.class), service.onBind(new Intent()));
        IPCClient client = new IPCClient(app, new SKCSerial("main"));
        List<String> events = new ArrayList<>();
        IpcCallback listener = new IpcCallback() {
            @Override
            public void onConnect() {
                events.add("connect");
            }

            @Override
            public void onRelease() {
                events.add("release");
            }

            @Override
            public void onFail() {
                events.add("fail");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnect");
            }
        };
        client.addListener(listener);
        client.init();
        shadowOf(Looper.getMainLooper()).idle();
        // once when the service binds and once when it holds this client's binder
        assertEquals(List.of("connect", "connect"), events);
    }

    @Test
    public void withoutTheServiceALockIsRefused() {
        // This lock is never registered with a LockManager, so it has no connection and tryLock
        // throws IpcException instead of calling back.
        LockClient lock = new LockClient(new LockServiceInfo("dns"));
        assertThrows(IpcException.class, () -> lock.tryLock("server", 1000, answers::add));
    }
}
