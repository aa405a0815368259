/*
 * Sends the generated event id to the page's callback as a success with a null error. It then
 * clears the owner's busy flag so another "/set" request can be accepted.
 */
package com.netease.mkey.util.webhandler;

class SetConfirmRunnable implements Runnable {
    final SetConfirmListener listener;
    final String key;

    SetConfirmRunnable(SetConfirmListener listener, String key) {
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void run() {
        listener.owner.notifySuccess(listener.view, listener.callback, key, listener.rawText, listener.time);
        listener.owner.busy = false;
    }
}
