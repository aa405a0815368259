/*
 * Gson-mapped result record whose public fields serialize under snake_case keys, diagnostics as a
 * string map.
 */
package com.netease.epay.sdk.base.monitor.msg;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MonitorResult {
    @SerializedName("task_id")
    public String taskId;
    @SerializedName("method")
    public String method;
    @SerializedName("status")
    public int status;
    @SerializedName("latency_ms")
    public long latencyMs;
    @SerializedName("diagnostics")
    public Map<String, String> diagnostics;
}
