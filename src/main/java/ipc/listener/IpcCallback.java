/*
 * Connection lifecycle callbacks for connect, release, fail and disconnect.
 */
package ipc.listener;

public interface IpcCallback {

    void onConnect();

    void onRelease();

    void onFail();

    void onDisconnect();
}
