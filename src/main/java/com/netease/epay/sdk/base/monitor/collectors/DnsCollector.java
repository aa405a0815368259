/*
 * Resolves host names with two resolvers, the system InetAddress lookup and HostResolver, and
 * flattens the outcome into at most four string entries. The single-host collect wraps its host in
 * a one-element list for collectBatch. Each successful host is written as host/ip,ip with hosts
 * joined by ';', and each failure as host:message. HostResolver is only tried for a host after its
 * system lookup succeeded.
 */
package com.netease.epay.sdk.base.monitor.collectors;

import com.netease.epay.sdk.base.util.LogUtil;

import epay.diagnostic.HostResolver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轻量 DNS 收集器：
 * - systemdns: 系统 InetAddress 解析
 * - okdns: OkHttp DNS 解析（可选）
 * - dns_errors: 系统解析失败记录
 * - okdns_errors: OkHttp DNS 解析失败记录
 */
public class DnsCollector {
    public static Map<String, String> collect(String host) {
        // A null host is wrapped too; collectBatch then skips it and returns an empty map.
        List<String> hosts = new ArrayList<>(1);
        hosts.add(host);
        return collectBatch(hosts);
    }

    /**
     * 批量采集 DNS：
     * - systemdns: host/ip[,ip...]; ...
     * - okdns: host/ip[,ip...]; ...（若有解析结果）
     * - dns_errors: host:错误; ...
     * - okdns_errors: host:错误; ...（若 OkHttp DNS 失败）
     */
    public static Map<String, String> collectBatch(List<String> hosts) {
        Map<String, String> out = new HashMap<>();
        // Null or empty input gives an empty mutable map, never null.
        if (hosts == null || hosts.isEmpty()) {
            return out;
        }
        // Each builder collects one output key; a separator is written only when its builder
        // already holds text, so no value starts with ';'.
        StringBuilder sysSb = new StringBuilder();
        StringBuilder okSb = new StringBuilder();
        StringBuilder sysErrSb = new StringBuilder();
        StringBuilder okErrSb = new StringBuilder();
        for (String host : hosts) {
            // Null entries are skipped silently, adding neither a result nor an error.
            if (host == null) continue;
            // system DNS
            try {
                InetAddress[] addrs = InetAddress.getAllByName(host);
                StringBuilder sb = new StringBuilder();
                for (InetAddress a : addrs) {
                    if (sb.length() > 0) sb.append(",");
                    sb.append(a.getHostAddress());
                }
                String segment = host + "/" + sb.toString();
                if (sysSb.length() > 0) sysSb.append(";");
                sysSb.append(segment);
                // OkHttp DNS
                try {
                    // This lookup sits inside the system try, so a host whose system lookup failed
                    // gets neither an okdns nor an okdns_errors entry; a null or empty result adds
                    // nothing to either.
                    List<InetAddress> okAddrs = HostResolver.resolveHost(host);
                    if (okAddrs != null && !okAddrs.isEmpty()) {
                        StringBuilder okb = new StringBuilder();
                        for (InetAddress a : okAddrs) {
                            if (okb.length() > 0) okb.append(",");
                            okb.append(a.getHostAddress());
                        }
                        String okSeg = host + "/" + okb.toString();
                        if (okSb.length() > 0) okSb.append(";");
                        okSb.append(okSeg);
                    }
                } catch (Throwable okEx) {
                    // Catching Throwable here keeps a failure of the second resolver from being
                    // counted as a system error or stopping the remaining hosts.
                    LogUtil.w("NetMon", okEx, "OkHttp DNS lookup failed for " + host);
                    if (okErrSb.length() > 0) okErrSb.append(";");
                    okErrSb.append(host).append(":").append(okEx.getMessage());
                }
            } catch (Exception sysEx) {
                // The failure is recorded as host:message; a null exception message is appended as
                // the text null.
                LogUtil.w("NetMon", sysEx, String.format("DnsCollector failed for host=%s", host));
                if (sysErrSb.length() > 0) sysErrSb.append(";");
                sysErrSb.append(host).append(":").append(sysEx.getMessage());
            }
        }
        // Keys appear only when they have content; a batch where every host failed yields just
        // dns_errors.
        if (sysSb.length() > 0) out.put("systemdns", sysSb.toString());
        if (okSb.length() > 0) out.put("okdns", okSb.toString());
        if (sysErrSb.length() > 0) out.put("dns_errors", sysErrSb.toString());
        if (okErrSb.length() > 0) out.put("okdns_errors", okErrSb.toString());
        return out;
    }
}
