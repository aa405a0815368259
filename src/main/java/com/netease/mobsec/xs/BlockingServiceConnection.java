/*
 * Turns the asynchronous service binding callback into a blocking wait. onServiceConnected drops
 * the binder into a queue of capacity one, and awaitBinder takes it out with a timeout.
 */
package com.netease.mobsec.xs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class BlockingServiceConnection implements ServiceConnection {
    public boolean bound = false;
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public long timeoutMillis;

    public BlockingServiceConnection(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Can be used once: a second call throws IllegalStateException. It returns null if no binder
     * arrives within timeoutMillis. Connection callbacks are delivered on the main thread, so
     * calling this on the main thread would block the very delivery it waits for.
     */
    public IBinder awaitBinder() throws InterruptedException {
        if (bound) {
            throw new IllegalStateException();
        }
        bound = true;
        return binderQueue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks if a binder is already waiting in the single-slot queue and has not been
            // taken.
            binderQueue.put(binder);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
