/*
 * Reports the user's cancellation to the page's callback as an error. It then clears the owner's
 * busy flag so the next "/set" request is accepted.
 */
package com.netease.mkey.util.webhandler;

class SetCancelRunnable implements Runnable {
    final SetCancelListener listener;

    SetCancelRunnable(SetCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.notifyError(listener.view, listener.callback, "用户取消了时间设置", listener.rawText, listener.time);
        listener.owner.busy = false;
    }
}
