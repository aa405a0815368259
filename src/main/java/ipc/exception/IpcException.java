/*
 * ExtensionException subtype with a message, thrown by tryLock and dispatch when no IPC server is
 * connected.
 */
package ipc.exception;

import app.sdk.android.extension.error.ExtensionException;

public class IpcException extends ExtensionException {
    public IpcException(String msg) {
        super(msg);
    }
}
