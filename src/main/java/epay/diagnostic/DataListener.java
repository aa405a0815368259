/*
 * Callback that receives each finished network record as a JSON string, called from the dispatch
 * worker thread.
 */
package epay.diagnostic;

/**
 * 网络日志广播
 */
public interface DataListener {
    void onData(String npmData);
}
