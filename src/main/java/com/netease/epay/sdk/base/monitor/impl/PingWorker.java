/*
 * Checks whether one host can be reached and reports one result through a Callback. It tries an
 * ICMP-style reachability probe first, then TCP connects to port 80 and then 443, and the first
 * probe to succeed ends the run. If no probe succeeds, it reports the host as unreachable. After a
 * probe, the report is the map from NetworkInfoCollector.collect for that host, with ping_kind,
 * ping_latency_ms and ping_status added on top. Bad input and unexpected exceptions send a small
 * map of their own, with ping_error_code instead of ping_status.
 */
package com.netease.epay.sdk.base.monitor.impl;

import com.netease.epay.sdk.base.monitor.collectors.NetworkInfoCollector;
import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;
import com.netease.epay.sdk.base.monitor.config.PingConfigOpt;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轻量级网络可达性/延迟检测实现。
 * 步骤：
 * 1) 尝试 ICMP（InetAddress.isReachable）
 * 2) 若失败尝试 TCP 连接（socket.connect）端口 80/443
 * 3) 若均失败返回不可达
 */
public class PingWorker implements Runnable {
    private final String taskId;
    private final PingConfigOpt opt;
    private final Callback cb;

    /**
     * All fields are fixed here; cb may be null, in which case run still probes the host but
     * reports nothing.
     */
    public PingWorker(String taskId, PingConfigOpt opt, Callback cb) {
        this.taskId = taskId;
        this.opt = opt;
        this.cb = cb;
    }

    @Override
    public void run() {
        // Every latency is measured from here, so it includes the name lookup and any failed
        // earlier probe: an ICMP probe timing out after 1000 ms followed by a 50 ms port-80
        // connect reports about 1050.
        long start = System.currentTimeMillis();  // 记录开始时间
        if (opt == null || opt.getHost() == null) {
            Map<String, String> data = new HashMap<>();
            data.put("ping_kind", "ping_error");
            data.put("ping_error", "invalid opt or host");
            data.put("ping_error_code", "-1");  // 添加错误码
            if (cb != null) cb.onData(false, data);
            return;
        }

        String host = opt.getHost();

        try {
            // 1) ICMP
            InetAddress addr = InetAddress.getByName(host);
            boolean reachable = false;
            try {
                // An IOException here is logged and treated as not reachable, so control falls
                // through to the TCP probes instead of the outer catch.
                reachable = addr.isReachable(opt.getTimeoutMs());
            } catch (IOException ioe) {
                LogUtil.w("NetMon", "isReachable threw: %s", ioe.getMessage());
            }

            if (reachable) {
                long latency = System.currentTimeMillis() - start;
                // 收集必要信息
                NetMonitorConfig cfg = new NetMonitorConfig();
                List<String> domains = new java.util.ArrayList<>(1);
                domains.add(host);
                cfg.setDnsDomains(domains);
                // collect may return null, so each branch substitutes an empty map; the ping keys
                // put afterwards overwrite any same-named keys collect returned.
                Map<String, String> info = NetworkInfoCollector.collect(cfg, null);
                if (info == null) info = new HashMap<>();
                info.put("ping_kind", "icmp");
                info.put("ping_latency_ms", String.valueOf(latency));
                info.put("ping_status", "0");  // 成功状态码
                if (cb != null) cb.onData(true, info); //返回true
                return;
            }

            // 2) TCP 尝试 80/443
            int[] ports = new int[]{80, 443};
            // Ports are tried in order and the first successful connect returns, so 443 is tried
            // only after 80 fails, each attempt with the full timeout.
            for (int port : ports) {
                Socket s = null;
                try {
                    s = new Socket();
                    s.connect(new InetSocketAddress(host, port), opt.getTimeoutMs());
                    long latency = System.currentTimeMillis() - start;
                    boolean ok = true;
                    NetMonitorConfig cfg = new NetMonitorConfig();
                    List<String> domains = new java.util.ArrayList<>(1);
                    domains.add(host);
                    cfg.setDnsDomains(domains);
                    Map<String, String> info = NetworkInfoCollector.collect(cfg, null);
                    if (info == null) info = new HashMap<>();
                    info.put("ping_kind", "tcp" + port);
                    info.put("ping_latency_ms", String.valueOf(latency));
                    info.put("ping_status", "0");  // 成功状态码
                    try { s.close(); } catch (IOException ignore) {}
                    if (cb != null) cb.onData(ok, info);
                    return;
                } catch (IOException e) {
                    LogUtil.w("NetMon", "tcp connect to %s:%d failed: %s", host, port, e.getMessage());
                    if (s != null) try { s.close(); } catch (IOException ignore) {}
                }
            }

            // 3) unreachable
            long latency = System.currentTimeMillis() - start;
            NetMonitorConfig cfg = new NetMonitorConfig();
            List<String> domains = new java.util.ArrayList<>(1);
            domains.add(host);
            cfg.setDnsDomains(domains);
            Map<String, String> info = NetworkInfoCollector.collect(cfg, null);
            if (info == null) info = new HashMap<>();
            info.put("ping_kind", "ping_failed");
            info.put("ping_error", "unreachable");
            info.put("ping_latency_ms", String.valueOf(latency));
            info.put("ping_status", "-2");  // 添加失败状态码
            if (cb != null) cb.onData(false, info);

        } catch (Exception e) {
            LogUtil.w("NetMon", e, "PingWorker error");
            Map<String, String> data = new HashMap<>();
            data.put("ping_kind", "ping_exception");
            data.put("ping_error", e.getMessage() == null ? "unknown" : e.getMessage());
            data.put("ping_error_code", "-3");  // 添加异常错误码
            if (cb != null) cb.onData(false, data);
        }
    }

    public interface Callback {
        void onData(boolean success, Map<String, String> data);
    }
}
