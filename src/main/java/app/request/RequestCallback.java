/*
 * Receives request errors as a code and a message from RequestBase.notifyError.
 */
package app.request;

public interface RequestCallback {
    public void onError(int reqCode, String msg);
}
