/*
 * Runs the page's JavaScript bridge. Commands are registered against handler classes in one static
 * map that all instances share. handlePrompt parses a call sent through prompt(), checks it,
 * builds a new handler and a callback for it, then either answers the error at once or gives the
 * call's data to the handler. Answers always go back through the callback, never through the
 * prompt's return value.
 */
package com.netease.epay.sdk.base.hybrid;

import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.netease.epay.sdk.base.qconfig.HybridConfig;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS bridge of the SDK's web pages: the page calls a command with its data and a callback id, the
 * handler registered for the command answers through a JsCallback.
 */
public class Hybrid {
    /** the answer codes: 0 success, 3 bad call, 7 not supported */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_PARAM_ERROR = 3;
    public static final int RESULT_NOT_SUPPORT = 7;

    /**
     * Shared by every Hybrid; all reads and writes lock Hybrid.class, the same lock that the
     * static synchronized addHandlerType takes.
     */
    private static final Map<String, Class<? extends HybridHandler>> handlerTypes = new HashMap<>();
    protected HybridConfig hybridConfig;

    public Hybrid() {
        hybridConfig = HybridConfig.query();
    }

    public static synchronized void addHandlerType(String command, Class<? extends HybridHandler> type) {
        // A second registration for the same command replaces the first.
        handlerTypes.put(command, type);
    }

    /**
     * 0 when the call can be handled, else its answer code.
     */
    public int checkValidity(JSONObject call) {
        // A null call or an empty or missing command gives 3; a command with no registered class,
        // e.g. {"command":"foo"}, gives 7.
        String command = call != null ? call.optString("command") : null;
        if (TextUtils.isEmpty(command)) {
            return RESULT_PARAM_ERROR;
        }
        synchronized (Hybrid.class) {
            return handlerTypes.containsKey(command) ? RESULT_SUCCESS : RESULT_NOT_SUPPORT;
        }
    }

    public HybridHandler createHandlerByCommand(String command) {
        Class<? extends HybridHandler> type;
        synchronized (Hybrid.class) {
            type = handlerTypes.get(command);
        }
        if (type == null) {
            return null;
        }
        try {
            // Each call gets a fresh instance, so a handler class needs an accessible no-argument
            // constructor; if creating it fails, the error is reported with code EP01F8 and null
            // is returned.
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP01F8");
            return null;
        }
    }

    public JsCallback generateCallback(WebView wv, String callBack, JsPromptResult result, Hybrid hybrid, HybridHandler handler) {
        return new JsCallbackImpl(callBack, wv, result, hybrid, handler);
    }

    public void initJSBridge(WebView wv, int version) {
    }

    /**
     * A bridge call made through the page's prompt(): its message is the call's JSON (command,
     * callbackId, data). False when the message is no bridge call.
     */
    public boolean handlePrompt(WebView view, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            // A message that is not JSON, or JSON without a command, is left to the web view's
            // normal prompt handling by returning false.
            call = new JSONObject(message);
        } catch (Exception e) {
            return false;
        }
        if (!call.has("command")) {
            return false;
        }
        String command = call.optString("command");
        HybridHandler handler = checkValidity(call) == RESULT_SUCCESS ? createHandlerByCommand(command) : null;
        JsCallback callback = generateCallback(view, call.optString("callbackId"), result, this, handler);
        if (handler == null) {
            // With no handler, the answer carries checkValidity's code, 3 or 7, and the command.
            callback.confirm(com.netease.epay.sdk.base.hybrid.common.FinanceRep.createRep(checkValidity(call), command));
        } else {
            handler.handle(view, command, call.optJSONObject("data"), callback);
        }
        if (result != null) {
            // Closes the page's prompt() with an empty string so the script is not left waiting;
            // this runs after the handler has started, whatever the handler does later.
            result.confirm("");
        }
        return true;
    }

    /**
     * The page's history (its urls, oldest first), for the reports.
     */
    public static JSONArray getBackForwardList(WebView webView) {
        JSONArray urls = new JSONArray();
        if (webView != null) {
            WebBackForwardList list = webView.copyBackForwardList();
            for (int i = 0; i < list.getSize(); i++) {
                urls.put(list.getItemAtIndex(i).getUrl());
            }
        }
        return urls;
    }
}
