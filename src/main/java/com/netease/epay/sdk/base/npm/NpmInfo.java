/*
 * Holds the timestamps, addresses and byte counts gathered for one network call and turns them
 * into a JSON summary. Each phase duration is computed by useTime as end minus start. useTime
 * returns ERROR unless both stamps are positive and in order. toJSONObject clamps the phase
 * durations to 0 with fixTime. callTime is written unclamped and first falls back to the failure
 * timestamp. Header and body sizes are summed into one upward and one downward figure.
 */
package com.netease.epay.sdk.base.npm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NpmInfo {
    /**
     * Sentinel returned by useTime when a duration cannot be computed from the two stamps.
     */
    public static final long ERROR = -1;

    public String url;
    public String protocol; //网络请求协议

    public long dnsStart;
    public long dnsEnd;
    public long connectStart;
    public long connectEnd;
    public long secureConnectStart;
    public long secureConnectEnd;
    public long connectionAcquired;
    public long connectionReleased;
    public long requestHeadersStart;
    public long requestHeadersEnd;
    public long requestBodyStart;
    public long requestBodyEnd;
    public long responseHeadersStart;
    public long responseHeadersEnd;
    public long responseBodyStart;
    public long responseBodyEnd;
    public long callStart;
    public long callEnd;
    public long callFailed;
    public long connectFailed;
    public List<String> ipList;
    public String domainName;
    public String inetSocketAddress;
    public String proxy;

    public String callFailIOException;
    public String connectFailIOException;

    public long upwardHeadersSize;
    public long upwardBodySize;
    public long downwardHeadersSize;
    public long downwardBodySize;

    public long callTime() {
        // If the call never ended, the duration is measured to the failure stamp instead. For
        // example, callStart=1000, callEnd=0 and callFailed=1500 gives ERROR first, then 500.
        long calledTotalTime = useTime(callStart, callEnd);
        if (calledTotalTime == ERROR) {
            return useTime(callStart, callFailed);
        } else {
            return calledTotalTime;
        }
    }

    public long dnsTime() {
        return useTime(dnsStart, dnsEnd);
    }

    public long connectTime() {
        return useTime(connectStart, connectEnd);
    }

    public long secureConnectTime() {
        return useTime(secureConnectStart, secureConnectEnd);
    }

    public long connectionTime() {
        return useTime(connectionAcquired, connectionReleased);
    }

    public long requestHeadersTime() {
        return useTime(requestHeadersStart, requestHeadersEnd);
    }

    public long requestBodyTime() {
        return useTime(requestBodyStart, requestBodyEnd);
    }

    public long responseHeadersTime() {
        return useTime(responseHeadersStart, responseHeadersEnd);
    }

    public long responseBodyTime() {
        return useTime(responseBodyStart, responseBodyEnd);
    }

    public String toJSON() {
        return toJSONObject().toString();
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            // Not passed through fixTime, so this is -1 when neither an end nor a failure stamp
            // was recorded.
            obj.put("callTime", callTime());
            obj.put("dnsTime", fixTime(dnsTime()));
            obj.put("connectTime", fixTime(connectTime()));
            obj.put("secureConnectTime", fixTime(secureConnectTime()));
            obj.put("connectionTime", fixTime(connectionTime()));
            obj.put("requestHeadersTime", fixTime(requestHeadersTime()));
            obj.put("requestBodyTime", fixTime(requestBodyTime()));
            obj.put("responseHeadersTime", fixTime(responseHeadersTime()));
            obj.put("responseBodyTime", fixTime(responseBodyTime()));
            obj.put("domainName", domainName);

            // The "ipList" key is left out entirely when no list was set.
            if (ipList != null) {
                JSONArray jsonArray = new JSONArray();
                for (String e : ipList) {
                    jsonArray.put(e);
                }
                obj.put("ipList", jsonArray);
            }

            obj.put("inetSocketAddress", inetSocketAddress);
            obj.put("proxy", proxy);
            obj.put("protocol", protocol);
            // For example, 200 header bytes plus 1000 body bytes gives an upwardDataSize of 1200.
            obj.put("upwardDataSize", upwardHeadersSize + upwardBodySize);
            obj.put("downwardDataSize", downwardHeadersSize + downwardBodySize);

            //调用请求失败
            obj.put("callFailIOException", callFailIOException);
            //连接失败
            obj.put("connectFailIOException", connectFailIOException);

        } catch (Exception e) {
            // On a JSON error the partly filled object is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    private long fixTime(long time) {
        // Maps ERROR and any other negative value to 0, so missing phases read as zero time.
        return time < 0 ? 0 : time;
    }

    public long useTime(long startTime, long endTime) {
        // A zero stamp counts as unset. For example, useTime(0, 50) returns -1, useTime(100, 100)
        // returns 0, and useTime(100, 90) returns -1.
        if (startTime > 0 && endTime > 0 && endTime >= startTime) {
            return endTime - startTime;
        } else {
            return ERROR;
        }
    }
}
