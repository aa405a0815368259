/*
 * Collects web paint metrics with two scripts: injectPerformanceJS installs observers that write
 * into a page global, and getPerformance later reads that global back, adds the offline package
 * hit counts and hands the result to SpeedManager. Because the observers ask for buffered entries,
 * paints that happened before injection are still recorded. setOfflinePkgInfo must run before
 * getPerformance, or the report carries null and zero counts. The "h5c" controller's tracked flag
 * allows only one report per controller.
 */
package com.netease.epay.sdk.h5c.util;

import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.view.H5cWebView;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Measures an H5C page's paint timings (FP, FCP, LCP, CLS) in the page and hands them, with the
 * offline package's hits, to the SDK's speed report once per controller.
 */
public class H5PerformanceTracker {
    /**
     * The guard on the global makes a second injection do nothing, and a browser without
     * PerformanceObserver reports no metrics. Each observer is wrapped in its own try, so an entry
     * type the browser does not support loses only that metric. CLS adds up the layout shifts not
     * caused by recent input, and FID is the gap between the input and the start of its
     * processing.
     */
    private static final String INJECT_JS = "javascript:(function(){if(window.__epayH5cPerf||!window.PerformanceObserver)return;"
            + "var p=window.__epayH5cPerf={};function o(t,f){try{new PerformanceObserver(function(l){l.getEntries().forEach(f)}).observe({type:t,buffered:true})}catch(e){}}"
            + "o('paint',function(e){if(e.name==='first-paint')p.FP=e.startTime;if(e.name==='first-contentful-paint')p.FCP=e.startTime});"
            + "o('largest-contentful-paint',function(e){p.LCP=e.startTime});"
            + "o('layout-shift',function(e){if(!e.hadRecentInput)p.CLS=(p.CLS||0)+e.value});"
            + "o('first-input',function(e){p.FID=e.processingStart-e.startTime})})()";
    /**
     * Returns the global as a JSON string, or "{}" when the inject script never ran.
     */
    private static final String READ_JS = "javascript:JSON.stringify(window.__epayH5cPerf||{})";

    private String offlinePkgName;
    private int offlineSourceHitTimes;
    private boolean offlineSourceEntryHit;

    public void injectPerformanceJS(H5cWebView webView) {
        if (webView != null) {
            webView.evaluateJavascript(INJECT_JS, null);
        }
    }

    public void setOfflinePkgInfo(String offlinePkgName, int offlineSourceHitTimes, boolean offlineSourceEntryHit) {
        this.offlinePkgName = offlinePkgName;
        this.offlineSourceHitTimes = offlineSourceHitTimes;
        this.offlineSourceEntryHit = offlineSourceEntryHit;
    }

    public void getPerformance(H5cWebView webView) {
        final H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        // Checked before the page is read, so a later page or a reload under the same controller
        // does not report again.
        if (webView == null || controller == null || controller.isPerformanceTracked()) {
            return;
        }
        // The url is taken now, before the asynchronous callback, so it names the page at the
        // moment of the request.
        final String url = webView.getUrl();
        webView.evaluateJavascript(READ_JS, value -> {
            JSONObject json = new JSONObject();
            try {
                // evaluateJavascript hands back the script's result JSON-encoded, so the
                // stringified object arrives as a quoted JSON string; the tokener unwraps that
                // string before it is parsed as an object, and any other shape or a parse error
                // leaves the empty object.
                Object raw = value != null ? new JSONTokener(value).nextValue() : null;
                if (raw instanceof String) {
                    json = new JSONObject((String) raw);
                }
            } catch (Exception ignored) {
            }
            // The offline fields are added even when the metrics came back empty.
            LogicUtil.jsonPut(json, "offlinePkgName", offlinePkgName);
            LogicUtil.jsonPut(json, "offlineSourceHitTimes", offlineSourceHitTimes);
            LogicUtil.jsonPut(json, "offlineSourceEntryHit", offlineSourceEntryHit);
            // The flag is set inside the callback, before the report, and it is set even when the
            // metrics were empty.
            controller.setPerformanceTracked();
            SpeedManager.getInstance().onH5PerformanceLoaded(url, json);
        });
    }
}
