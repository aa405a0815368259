/*
 * Runs one network-diagnostics pass by fanning out up to five collectors (ping, network info, NS
 * tools, network capabilities, DNS) onto MonitorExecutor, merging their key/value output into one
 * map and handing it to a callback. A running flag guarded by orchestrateLock lets only one pass
 * run at a time. Overlapping calls and calls inside the rate-limit window get a copy of the stored
 * last result, synchronously on the caller's thread. Each collector task writes into a shared
 * concurrent map and counts itself done; the last one runs the finish step, which merges with the
 * previous result, stores the new state and clears the flag.
 */
package com.netease.epay.sdk.base.monitor.impl;

import android.content.Context;

import com.netease.epay.sdk.base.monitor.api.NetMonitorManager;
import com.netease.epay.sdk.base.monitor.collectors.DnsCollector;
import com.netease.epay.sdk.base.monitor.collectors.NetworkCapabilitiesCollector;
import com.netease.epay.sdk.base.monitor.collectors.NetworkInfoCollector;
import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;
import com.netease.epay.sdk.base.monitor.config.PingConfigOpt;
import com.netease.epay.sdk.base.monitor.tools.NsTools;
import com.netease.epay.sdk.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetMonitorOrchestrator {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static NetMonitorOrchestrator instance;
    private final Object orchestrateLock = new Object();
    /**
     * Read and written only under orchestrateLock; while it is true, new calls are answered from
     * lastResult instead of starting a pass.
     */
    private volatile boolean isOrchestrateRunning = false;
    
    /**
     * Set by finish when a pass completes; 0 means no pass has finished yet, which skips the
     * rate-limit check.
     */
    private volatile long lastCollectionTs = 0L;
    /**
     * Replaced as a whole by finish and never edited in place; every reader copies it before
     * adding markers, so the stored map stays free of them.
     */
    private volatile Map<String, String> lastResult = new HashMap<>();
    /**
     * Id of the last finished pass; concurrent callers receive it instead of their own new id.
     */
    private volatile String lastTaskId = "";
    
    // Default minimum interval between collections: 3 seconds
    private static final long DEFAULT_MIN_CALL_INTERVAL_MS = 3000;
    
    // Concurrency control: limit total concurrent data collection tasks
    private final Semaphore semaphore = new Semaphore(6);
    
    private NetMonitorOrchestrator() {}
    
    public static synchronized NetMonitorOrchestrator getInstance() {
        if (instance == null) {
            instance = new NetMonitorOrchestrator();
        }
        return instance;
    }
    
    public String orchestrate(final Context ctx, final NetMonitorConfig config, final NetMonitorManager.NetMonitorCallback cb) {
        // Millisecond timestamp, so two calls in the same millisecond share an id.
        final String taskId = String.valueOf(System.currentTimeMillis());
        
        // Null check for required config parameter
        if (config == null) {
            if (cb != null) {
                cb.onFailure(-1, "config is null");
            }
            // Returns before the running flag is touched, so nothing needs releasing.
            return taskId;
        }
        
        // The running check, the rate-limit check and setting the flag happen in one critical
        // section, so two callers cannot both start a pass.
        synchronized (orchestrateLock) {
            final long now = System.currentTimeMillis();
            
            // Check if already running - if so, directly return last result
            if (isOrchestrateRunning) {
                // Falls back to the caller's fresh id until a pass has finished, because
                // lastTaskId starts empty.
                final String concurrentCallTaskId = lastTaskId != null && lastTaskId.length() > 0 ? lastTaskId : taskId;
                LogUtil.w("NetMon", String.format("orchestrate already running, returning last result for taskId: %s (last_ts: %d)", 
                         concurrentCallTaskId, lastCollectionTs));
                
                // The cached map is returned only when lastResult holds network_capabilities_raw
                // or systemdns; otherwise the caller gets the bare denied variant. Both branches
                // use onSuccess, not onFailure.
                if (cb != null) {
                    // Return meaningful result with context about concurrent call
                    if (lastResult != null && !lastResult.isEmpty() &&
                        (lastResult.containsKey("network_capabilities_raw") || lastResult.containsKey("systemdns"))) {
                        NetMonitorManager.NetMonitorResult result = new NetMonitorManager.NetMonitorResult();
                        result.taskId = concurrentCallTaskId;
                        result.kind = "composite";
                        // A copy, so the markers added next never reach the stored lastResult.
                        result.diagnostics = new HashMap<String, String>(lastResult);
                        // Add context marker for concurrent call
                        result.diagnostics.put("cached_from_ts", String.valueOf(lastCollectionTs));
                        result.diagnostics.put("concurrent_call_denied", "true");
                        
                        cb.onSuccess(result);
                    } else {
                        // Return empty result if no meaningful data available
                        NetMonitorManager.NetMonitorResult result = new NetMonitorManager.NetMonitorResult();
                        result.taskId = concurrentCallTaskId;
                        result.kind = "composite_concurrent_denied";
                        result.diagnostics = new HashMap<String, String>();
                        result.diagnostics.put("reason", "concurrent_call_denied");
                        result.diagnostics.put("last_collection_ts", String.valueOf(lastCollectionTs));
                        cb.onSuccess(result);
                    }
                }
                // The caller gets the previous pass's id, not its own, and no new pass is started.
                return concurrentCallTaskId;
            }
            
            // Rate limiting check
            final long minInterval = Math.max(config.getMinCollectionIntervalMs(), DEFAULT_MIN_CALL_INTERVAL_MS);
            // Example: with the default 10000 ms interval, last=1000 and now=8000 give elapsed
            // 7000 < 10000, so a cached copy is returned; a configured 1000 is raised to 3000.
            if (lastCollectionTs > 0 && (now - lastCollectionTs) < minInterval) {
                LogUtil.d("NetMon", String.format("Rate limited: last=%d, now=%d, interval=%d, elapsed=%d", 
                         lastCollectionTs, now, minInterval, (now - lastCollectionTs)));
                
                if (cb != null) {
                    NetMonitorManager.NetMonitorResult result = new NetMonitorManager.NetMonitorResult();
                    result.taskId = taskId;
                    result.kind = "composite_cached";
                    // Copies lastResult even when it is empty; the returned fresh taskId refers to
                    // no pass.
                    result.diagnostics = new HashMap<String, String>(lastResult);
                    result.diagnostics.put("cached_from_ts", String.valueOf(lastCollectionTs));
                    result.diagnostics.put("rate_limited", "true");
                    result.diagnostics.put("elapsed_ms", String.valueOf(now - lastCollectionTs));
                    cb.onSuccess(result);
                }
                return taskId;
            }
            
            // Begin new collection
            isOrchestrateRunning = true;
            // From here on, every path must clear isOrchestrateRunning, either in finish's finally
            // or in the zero-collector branch; otherwise every later call would take the
            // concurrent-denied branch.
            LogUtil.d("NetMon", String.format("Starting orchestrate execution for taskId: %s (last_ts: %d, now: %d)", 
                     taskId, lastCollectionTs, now));
        }

        // Determine collection timeout (ms). If not present, set default 5000ms.
        final long perCollectTimeout = (config.getCollectionTimeoutMs() <= 0) ? 5_000L : config.getCollectionTimeoutMs();

        // Run all collectors asynchronously via MonitorExecutor and collect results through callbacks only
        final ConcurrentMap<String, String> aggregate = new ConcurrentHashMap<String, String>();

        // The flags are captured once, so finish and the tasks agree on which collectors ran;
        // runPing reflects only whether a ping config is set.
        final boolean runPing = config.isEnablePing();
        final boolean runNds = config.isEnableNetworkInfo();
        final boolean runNsTools = config.isEnableNsTools();
        final boolean runNC = config.isEnableNetworkCapabilities();
        final boolean runDns = config.isEnableDns();

        // Finish runnable: aggregate results and release lock
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread that completed the last collector. Keys a collector did
                // not produce this time persist from earlier passes: lastResult {a=1,
                // ping_error=x} plus aggregate {ping_latency_ms=20} with ping enabled gives {a=1,
                // ping_latency_ms=20}.
                try {
                    // Merge with last result and compose final result
                    final Map<String, String> merged = new HashMap<String, String>(lastResult);
                    // Drop error records of collectors that ran this time; fresh ones come from aggregate
                    if (runPing) {
                        merged.remove("ping_error");
                        merged.remove("ping_error_code");
                    }
                    if (runNds) {
                        merged.remove("nds_error");
                    }
                    // Entries from this pass win over older values with the same key.
                    for (Map.Entry<String, String> e : aggregate.entrySet()) {
                        merged.put(e.getKey(), e.getValue());
                    }
                    
                    final NetMonitorManager.NetMonitorResult result = new NetMonitorManager.NetMonitorResult();
                    result.taskId = taskId;
                    result.kind = "composite";
                    result.diagnostics = merged;
                    result.latencyMs = 0; // Orchestrator has no single latency
                    
                    // Update state with fresh results (clean up concurrent call markers)
                    final Map<String, String> cleanResult = new HashMap<String, String>(merged);
                    cleanResult.remove("concurrent_call_denied");
                    cleanResult.remove("cached_from_ts");
                    cleanResult.remove("rate_limited");
                    cleanResult.remove("elapsed_ms");
                    
                    // Clean up composite_concurrent_denied ping_kind if present
                    if ("composite_concurrent_denied".equals(cleanResult.get("ping_kind"))) {
                        cleanResult.remove("ping_kind");
                    }
                    
                    // State is stored before the callback, and the flag stays set until finally,
                    // so a call made from inside onSuccess is answered with this new result and
                    // id.
                    lastTaskId = taskId;
                    // Taken at completion, so the rate-limit window counts from the end of a pass,
                    // not its start.
                    lastCollectionTs = System.currentTimeMillis();
                    lastResult = cleanResult;
                    
                    // Deliver fresh results to callback
                    if (cb != null) {
                        cb.onSuccess(result);
                    }
                    
                    LogUtil.d("NetMon", "Orchestrate execution completed for taskId: " + taskId);
                    
                } catch (Throwable t) {
                    // An exception here, including one from cb.onSuccess, is only logged; state
                    // may already be updated and the callback gets no failure notice.
                    LogUtil.w("NetMon", t, "finish runnable failed for taskId: " + taskId);
                } finally {
                    // CRITICAL: Release lock after completion
                    synchronized (orchestrateLock) {
                        // Runs on every outcome of finish, which is what lets the next pass start.
                        isOrchestrateRunning = false;
                        LogUtil.d("NetMon", "Released orchestrate lock for taskId: " + taskId);
                    }
                }
            }
        };

        // Count enabled collectors
        int enabledCount = 0;
        // This count must equal the number of tasks submitted below, each guarded by the same
        // flag, or finish would run early or never.
        if (runPing) enabledCount++;
        if (runNds) enabledCount++;
        if (runNsTools) enabledCount++;
        if (runNC) enabledCount++;
        if (runDns) enabledCount++;

        // Clears the flag set above and reports -2; lastResult and lastCollectionTs stay
        // untouched, so the next call is not rate limited by this one.
        if (enabledCount == 0) {
            // Release lock immediately when no collectors are enabled
            synchronized (orchestrateLock) {
                isOrchestrateRunning = false;
                LogUtil.w("NetMon", "No collectors enabled, released orchestrate lock for taskId: " + taskId);
            }
            
            if (cb != null) {
                cb.onFailure(-2, "no collectors enabled");
            }
            return taskId;
        }

        // Each task calls oneDone exactly once, in its finally, and decrementAndGet reaches 0 only
        // on the last call. With three collectors, the counts go 3→2→1→0, and the third completion
        // runs finish.
        final AtomicInteger remaining = new AtomicInteger(enabledCount);
        final Runnable oneDone = new Runnable() {
            @Override
            public void run() {
                if (remaining.decrementAndGet() <= 0) {
                    finish.run();
                }
            }
        };

        // Submit ping task with concurrency control
        if (runPing) {
            // Non-null when isEnablePing was read above, since that is what made runPing true.
            final PingConfigOpt effPing = config.getPingConfigOpt();
            // The returned future is ignored; the task may block a pool thread on the semaphore
            // until a permit frees up.
            MonitorExecutor.getInstance().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // Acquire semaphore permit
                        semaphore.acquire();
                        // PingWorker is run directly on this pool thread rather than submitted
                        // again.
                        new PingWorker(taskId, effPing, new PingWorker.Callback() {
                            @Override
                            public void onData(boolean ok, Map<String, String> diagnostics) {
                                // aggregate is new for each pass, so the removals below affect
                                // only entries written earlier in this same pass, such as by a
                                // previous onData call.
                                if (diagnostics == null || diagnostics.isEmpty()) {
                                    LogUtil.w("NetMon", "PingWorker returned empty diagnostics data");
                                } else {
                                    // Smart cleanup: only remove conflicting previous records
                                    if (ok) {
                                        // Success case: clear any previous failure records
                                        aggregate.remove("ping_error");
                                        aggregate.remove("ping_error_code");
                                        LogUtil.d("NetMon", "PingWorker success - cleared previous failure records");
                                    } else {
                                        // Failure case: clear any previous success records
                                        aggregate.remove("ping_latency_ms");
                                        if (aggregate.containsKey("ping_kind")) {
                                            String prevKind = aggregate.get("ping_kind");
                                            // prevKind cannot be null here, because
                                            // ConcurrentHashMap holds no null values; only icmp
                                            // and tcp-prefixed kinds are removed, and other kinds
                                            // stay.
                                            if ("icmp".equals(prevKind) || prevKind.startsWith("tcp")) {
                                                aggregate.remove("ping_kind");
                                                LogUtil.d("NetMon", "PingWorker failure - cleared previous success ping_kind: " + prevKind);
                                            }
                                        }
                                        aggregate.remove("ping_status");
                                        LogUtil.d("NetMon", "PingWorker failure - cleared previous success records");
                                    }
                                    
                                    // Apply current result (will overwrite conflicting fields)
                                    aggregate.putAll(diagnostics);
                                    LogUtil.d("NetMon", "ping result: " + diagnostics);
                                }
                                }
                        }).run();
                    } finally {
                        // Always release semaphore permit
                        try { semaphore.release(); } catch (Exception ignored) {}
                        // In finally, so the pass still completes when PingWorker throws.
                        oneDone.run();
                    }
                    return null;
                }
            });
        }

        // Submit network info task with synchronous timeout control (per-collector timeout)
        if (runNds) {
            MonitorExecutor.getInstance().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // Acquire semaphore permit
                        semaphore.acquire();
                        // Holds perCollectTimeout and serves as the wait limit for get below.
                        final long startTime = perCollectTimeout;
                        Future<Map<String, String>> collectFuture = 
                            MonitorExecutor.getInstance().submit(new Callable<Map<String, String>>() {
                                @Override
                                public Map<String, String> call() throws Exception {
                                    try {
                                        // Runs on a second pool thread so this one can bound the
                                        // wait; while waiting, this task keeps both its permit and
                                        // its own thread.
                                        return NetworkInfoCollector.collect(config, ctx);
                                    } catch (Exception e) {
                                        LogUtil.w("NetMon", e, "NetworkInfoCollector exception");
                                        return null;
                                    }
                                }
                            });
                        
                        try {
                            // On timeout the inner collection is not cancelled. Any exception
                            // here, including a null future from a rejected submit, is recorded as
                            // nds_error=timeout, while a null result adds nothing.
                            Map<String, String> result = collectFuture.get(startTime, TimeUnit.MILLISECONDS);
                            if (result != null) {
                                aggregate.putAll(result);
                            }
                        } catch (Exception e) {
                            aggregate.put("nds_error", "timeout");
                        }
                    } finally {
                        // Always release semaphore permit
                        try { semaphore.release(); } catch (Exception ignored) {}
                        oneDone.run();
                    }
                    return null;
                }
            });
        }

        // Submit network capabilities task
        if (runNC) {
            MonitorExecutor.getInstance().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // Acquire semaphore permit
                        semaphore.acquire();
                        
                        try {
                            // Timing is only measured; the collector always runs to completion,
                            // and exceeding perCollectTimeout just adds a warning key.
                            final long startTime = System.currentTimeMillis();
                            
                            final Map<String, String> result = NetworkCapabilitiesCollector.collect(
                                ctx, config.getNetworkCapabilitiesConfig());
                            
                            final long elapsedTime = System.currentTimeMillis() - startTime;
                            
                            if (result != null) {
                                aggregate.putAll(result);
                                LogUtil.d("NetMon", String.format("NetworkCapabilitiesCollector completed successfully in %dms", elapsedTime));
                            } else {
                                LogUtil.w("NetMon", "NetworkCapabilitiesCollector returned null result");
                            }
                            
                            if (elapsedTime > perCollectTimeout) {
                                LogUtil.w("NetMon", String.format("NetworkCapabilitiesCollector took %dms (timeout threshold: %dms)", 
                                     elapsedTime, perCollectTimeout));
                                aggregate.put("networkcapabilities_warning", "slow_execution");
                            }
                        } catch (Exception e) {
                            LogUtil.w("NetMon", e, "NetworkCapabilitiesCollector exception");
                            // If getMessage() is null, the value becomes "exception: null".
                            aggregate.put("networkcapabilities_error", "exception: " + e.getMessage());
                        }
                    } finally {
                        // Always release semaphore permit
                        try { semaphore.release(); } catch (Exception ignored) {}
                        oneDone.run();
                    }
                    return null;
                }
            });
        }

        // Submit NS Tools task
        if (runNsTools) {
            MonitorExecutor.getInstance().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // Acquire semaphore permit
                        semaphore.acquire();
                        
                        // Lets this thread wait for NsTools' callback, which may arrive on another
                        // thread.
                        final CountDownLatch latch = new CountDownLatch(1);
                        NsTools.check(new NsTools.CheckCallback() {
                            @Override
                            public void onData(int code, Map<String, String> diagnostics) {
                                if (diagnostics != null) {
                                    aggregate.putAll(diagnostics);
                                }
                                // Written even when diagnostics is null.
                                aggregate.put("nstool_code", String.valueOf(code));
                                latch.countDown();
                            }
                        });
                        
                        try {
                            // On timeout the callback may still fire later; if finish has already
                            // copied aggregate by then, those writes no longer affect the result.
                            if (!latch.await(perCollectTimeout, TimeUnit.MILLISECONDS)) {
                                aggregate.put("nstool_error", "timeout");
                            }
                        } catch (InterruptedException e) {
                            // Restores the interrupt status; no error key is recorded for this
                            // case.
                            Thread.currentThread().interrupt();
                            LogUtil.w("NetMon", e, "nsTask interrupted");
                        }
                    } finally {
                        // Always release semaphore permit
                        try { semaphore.release(); } catch (Exception ignored) {}
                        oneDone.run();
                    }
                    return null;
                }
            });
        }

        // Submit DNS collection task
        if (runDns) {
            MonitorExecutor.getInstance().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        // Acquire semaphore permit
                        semaphore.acquire();
                        
                        final long startTime = System.currentTimeMillis();
                        
                        Map<String, String> result = null;
                        try {
                            // With null or empty domains, result stays null and the branch below
                            // writes dns_status.
                            if (config.getDnsDomains() != null && !config.getDnsDomains().isEmpty()) {
                                result = DnsCollector.collectBatch(config.getDnsDomains());
                            } else {
                                LogUtil.d("NetMon", "DNS collector enabled but no domains configured");
                            }
                            
                            final long elapsedTime = System.currentTimeMillis() - startTime;
                            
                            if (result != null && !result.isEmpty()) {
                                aggregate.putAll(result);
                                LogUtil.d("NetMon", String.format("DnsCollector completed successfully in %dms, found %d entries", 
                                     elapsedTime, result.size()));
                            } else {
                                LogUtil.d("NetMon", String.format("DnsCollector completed in %dms but returned no results", elapsedTime));
                                // Also written when domains were configured but collectBatch
                                // returned null or an empty map.
                                aggregate.put("dns_status", "no_domains_configured");
                            }
                            
                            // As with capabilities, a slow run yields only a warning key; its
                            // results are still kept.
                            if (elapsedTime > perCollectTimeout) {
                                LogUtil.w("NetMon", String.format("DnsCollector took %dms (timeout threshold: %dms)", 
                                     elapsedTime, perCollectTimeout));
                                aggregate.put("dns_warning", "slow_execution");
                            }
                        } catch (Exception e) {
                            LogUtil.w("NetMon", e, "DnsCollector exception");
                            aggregate.put("dns_error", "exception: " + e.getMessage());
                        }
                    } finally {
                        // Always release semaphore permit
                        try { semaphore.release(); } catch (Exception ignored) {}
                        oneDone.run();
                    }
                    return null;
                }
            });
        }

        // Returns before the collectors finish; the callback for this pass comes later from a pool
        // thread via finish.
        return taskId;
    }
}
