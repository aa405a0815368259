/*
 * Hooks network monitoring into an OkHttpClient.Builder and fans finished records out to
 * registered NpmObservers. startMonitoring installs an NpmEventListener backed by a new
 * NpmHandlerThread, and startWorker then starts that thread, which calls dispatch here for each
 * record. Observer registration and delivery share one lock on NpmMonitor.class, so observers run
 * under that lock on the worker thread.
 */
package epay.diagnostic;

import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.npm.NpmObserver;

import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 性能监测器
 */
public class NpmMonitor {

    /**
     * Created on the first addObserver; null means no observer has been added yet.
     */
    private List observers;
    private NpmWorker worker;

    /** 1、建立一个npmInfo收集监设置
     *  2、初始化一个工作线程监听, 收到数据广播到dataListener, 分发到monitor
     **/
    public void startMonitoring(OkHttpClient.Builder builder, DataListener dataListener) {
        // A second call replaces this field, but a listener already installed on an earlier
        // builder keeps the worker it was given.
        worker = new NpmHandlerThread(this, dataListener);
        builder.eventListener(new NpmEventListener(worker));
    }

    public void startWorker() {
        if (worker != null) {
            worker.startWorker();
        }
    }

    public boolean isMonitoring() {
        // False before startMonitoring and until startWorker has started the thread.
        return worker != null && worker.isRunning();
    }

    public void removeObserver(NpmObserver observer) {
        // The lock is class-wide, so it is shared by every NpmMonitor instance.
        synchronized (NpmMonitor.class) {
            if (observers != null && observer != null) {
                observers.remove(observer);
            }
        }
    }

    public void addObserver(NpmObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (NpmMonitor.class) {
            if (this.observers == null) {
                observers = new ArrayList();
            }
            observers.add(observer);
        }
    }

    /**
     * 将性能数据分发给关注此url的观察者
     */
    public void dispatch(NpmInfo npmInfo) {
        // 同步处理
        if (npmInfo == null) {
            return;
        }
        synchronized (NpmMonitor.class) {
            if (observers == null) {
                return;
            }
            for (Object o : observers) {
                NpmObserver observer = (NpmObserver) o;
                if (matchesFocus(observer, npmInfo.url)) {
                    observer.onNpmInfo(npmInfo);
                }
            }
        }
    }

    // '*'代表关注所有url，否则url包含任一关注项即匹配
    private boolean matchesFocus(NpmObserver observer, String url) {
        List focusUrls = observer.focusUrls();
        if (url == null || focusUrls == null) {
            return false;
        }
        if (focusUrls.contains("*")) {
            return true;
        }
        Iterator iterator = focusUrls.iterator();
        String focusUrl = null;
        // Returns true at the first focus entry the url contains and false once the entries run
        // out; an empty list gives false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            focusUrl = (String) iterator.next();
        } while (!url.contains(focusUrl));
        return true;
    }
}
