/*
 * Contract between the event listener and a background dispatcher: start it, ask whether it is
 * running, and hand it finished records.
 */
package epay.diagnostic;

import com.netease.epay.sdk.base.npm.NpmInfo;

/**
 * 网络性能数据收集器
 */
public interface NpmWorker {
    boolean isRunning();
    void startWorker();
    void dispatch(NpmInfo npmInfo);
}
