/*
 * Background HandlerThread that takes finished NpmInfo records through dispatch. On its own looper
 * it passes each record as JSON to the DataListener and then to NpmMonitor for observer delivery.
 * startWorker must run before dispatch does anything; until then records are dropped.
 */
package epay.diagnostic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.epay.sdk.base.npm.NpmInfo;

/**
 * 性能数据分发线程
 */
public class NpmHandlerThread extends HandlerThread implements NpmWorker {

    private DataListener dataListener;
    private NpmMonitor monitor;
    private Handler handler;

    public NpmHandlerThread(NpmMonitor monitor, DataListener dataListener) {
        super("OkHttpNpmHandlerThread");
        this.monitor = monitor;
        this.dataListener = dataListener;
    }

    @Override
    public boolean isRunning() {
        // isAlive holds from start() until the thread ends, so NpmEventListener tracks calls only
        // after startWorker.
        return isAlive();
    }

    @Override
    public void startWorker() {
        if (isAlive()) {
            return;
        }
        // start() must come before getLooper(), which waits until the thread has prepared its
        // looper.
        start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                NpmInfo npmInfo = (NpmInfo) msg.obj;
                if (dataListener != null) {
                    dataListener.onData(npmInfo.toJSON());
                }
                if (monitor != null) {
                    monitor.dispatch(npmInfo);
                }
            }
        };
    }

    @Override
    public void dispatch(NpmInfo npmInfo) {
        // handler is null before startWorker, so the record is discarded without error.
        if (handler != null) {
            Message msg = new Message();
            msg.obj = npmInfo;
            handler.sendMessage(msg);
        }
    }
}
