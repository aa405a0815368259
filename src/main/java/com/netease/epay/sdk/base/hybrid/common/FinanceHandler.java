/*
 * Base for bridge handlers that work on a typed message. handle stores the command, unwraps the
 * call's message with msgOf, lets the subclass turn it into its message type, and passes it with
 * the web view's context to handleRequest. createRep puts the stored command into every answer, so
 * handle must run before createRep.
 */
package com.netease.epay.sdk.base.hybrid.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.HybridHandler;
import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONObject;

/**
 * A bridge command's handler: its message is read from the call's data, then handled.
 */
public abstract class FinanceHandler<T extends BaseMsg> implements HybridHandler {
    protected String command;

    @Override
    public void handle(WebView webView, String command, JSONObject data, JsCallback callback) {
        this.command = command;
        // A null web view gives handleRequest a null context; buildMsgFromJson may receive null
        // when the call had no data.
        handleRequest(webView, webView != null ? webView.getContext() : null, buildMsgFromJson(msgOf(data)), callback);
    }

    /**
     * The call's message: the bridge script sends it as data.msg (beside its version, data.v); a
     * call made without the script may send it as the data itself.
     */
    public static JSONObject msgOf(JSONObject data) {
        // {"v":1,"msg":{"a":1}} gives {"a":1}; {"a":1} comes back as it is; null stays null.
        return data != null && data.optJSONObject("msg") != null ? data.optJSONObject("msg") : data;
    }

    /**
     * An answer to this command with its code and result.
     */
    protected FinanceRep createRep(int code, JSONObject result) {
        FinanceRep rep = FinanceRep.createRep(code, command);
        rep.result = result;
        return rep;
    }

    /**
     * The activity behind a context that wraps it (a web view's MutableContextWrapper), else the
     * context itself.
     */
    protected Context getRealContext(Context context) {
        Context c = context;
        // Unwraps one wrapper at a time until an Activity appears. It stops at a null base or a
        // base that is the wrapper itself, so the loop always ends; if no Activity is found, for
        // example for an application context, the original context is returned.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        return c instanceof Activity ? c : context;
    }

    protected abstract T buildMsgFromJson(JSONObject data);

    protected abstract void handleRequest(WebView webView, Context context, T msg, JsCallback callback);
}
