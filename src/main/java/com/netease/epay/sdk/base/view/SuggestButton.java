/*
 * Shows a single-line red label that, once setSuggestAction is called, carries out one outcome per
 * tap based on the action's way field: exit through BaseData, dismiss the host dialog, open the
 * dialer, launch an external URL, open the in-app WebViewActivity, or hand off to a handler from
 * RouteHandlerRegistry. The setters only store fields that the click listener reads when the tap
 * happens, so values set before the tap apply even if setSuggestAction ran first. Failures on the
 * route_inner path are reported through ExceptionUtil.uploadSentry, and closeClick is then fired
 * so the host can close.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.datac.DATrackUtil;

import epay.diagnostic.ActionHandler;
import epay.diagnostic.RouteHandlerRegistry;
import epay.diagnostic.RouteParams;

import org.json.JSONObject;

@SuppressLint("AppCompatCustomView")
public class SuggestButton extends TextView {

    /**
     * May be null; every use checks first. It fires on close, cus_service, route and after each
     * route_inner error.
     */
    private View.OnClickListener closeClick;
    private boolean isHomeUrl;
    /**
     * Defaults to true; only the redirect_inner branch reads it.
     */
    private boolean shouldDismissDialog = true;
    /**
     * Only passed on to route handlers inside RouteParams.
     */
    private INetCallback callback;

    public SuggestButton(Context context) {
        super(context);
        setTextColor(Color.parseColor("#ff2c0c"));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        setGravity(Gravity.CENTER);
        // Single line with end ellipsis, so a long title is cut with "…" instead of wrapping.
        setSingleLine();
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Reports the error code and message, then fires closeClick with the tapped view so a failed
     * route still lets the host close.
     */
    private void handleError(String errorCode, String errorMessage,
                             String code, String desc, View view) {
        ExceptionUtil.uploadSentry(errorCode, errorMessage);
        if (closeClick != null) closeClick.onClick(view);
    }

    /**
     * Returns the parsed object, or null after reporting, so callers must stop on null. Empty
     * input reports EP01GG; malformed JSON reports EP01GF with the parser's message.
     */
    private JSONObject parseSubContentJson(
            String subContent,
            String code,
            String desc,
            View view) {

        if (TextUtils.isEmpty(subContent)) {
            handleError("EP01GG", "SuggestAction subContent is empty", code, desc, view);
            return null;
        }

        try {
            return new JSONObject(subContent);
        } catch (Exception e) {
            handleError(
                    "EP01GF",
                    "Failed to parse subContent as JSON: " + e.getMessage(),
                    code,
                    desc,
                    view
            );
            return null;
        }
    }


    private void handleRouteInner(
            DialogFragment dialogFragment,
            View view,
            String content,
            String subContent,
            String code,
            String desc
    ) {

        // Content is checked before subContent is parsed, so one tap reports at most one of
        // EP01GE, EP01GG or EP01GF.
        if (TextUtils.isEmpty(content)) {
            handleError("EP01GE", "SuggestAction content is null", code, desc, view);
            return;
        }

        // 尝试将 subContent 解析为 JSON 对象，用于路由处理
        JSONObject subContentObj = parseSubContentJson(subContent, code, desc, view);

        if (subContentObj == null) return; // 出错已被上报，提前返回


        // closeClick and callback are copied in as they are at tap time, so later setter calls do
        // not reach a handler already running.
        RouteParams routeParams =
                new RouteParams.Builder()
                        .setFragment(dialogFragment)
                        .setView(view)
                        .setContent(content)
                        .setSubContent(subContentObj)
                        .setCode(code)
                        .setDesc(desc)
                        .setCloseClick(closeClick)
                        .setCallback(callback)
                        .build();

        // Lookup is keyed by the content string; content that matches no registered handler ends
        // in EP01G8.
        ActionHandler handler = RouteHandlerRegistry.find(content);

        if (handler != null) {
            handler.handle(routeParams);
        } else {
            handleError(
                    "EP01G8",
                    "No suitable handler found for content: " + content,
                    code,
                    desc,
                    view
            );
        }
    }

    public void setNetCallback(INetCallback val) {
        callback = val;
    }

    public void setCloseClick(View.OnClickListener listener) {
        closeClick = listener;
    }

    public void setIsHomeUrl(boolean homeUrl) {
        isHomeUrl = homeUrl;
    }

    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    /**
     * Replaces any earlier click listener. The close, cus_service, redirect_outer, route and
     * redirect_inner branches call dialogFragment without a null check.
     */
    public void setSuggestAction(DialogFragment dialogFragment, final SuggestAction suggestAction, final String code, final String desc) {
        setText(suggestAction.title);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This writes "quit" into the shared SuggestAction, so later taps and other
                // readers of that object also see "quit".
                if (TextUtils.isEmpty(suggestAction.way)) {
                    suggestAction.way = "quit";
                }
                DATrackUtil.trackSuggestActionOccur(suggestAction.way, code, desc);
                switch (suggestAction.way) {
                    case "quit":
                        // Exits without dismissing the dialog here.
                        BaseData.callExit(code, desc);
                        break;
                    case "close":
                        // Uses plain dismiss, unlike the other branches, which allow state loss.
                        dialogFragment.dismiss();
                        if (closeClick != null)
                            closeClick.onClick(v);
                        break;
                    case "cus_service":
                        if (!TextUtils.isEmpty(suggestAction.content)) {
                            // ACTION_DIAL only opens the dialer with the number filled in. The
                            // listener and dismissal below run even when content is empty.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + suggestAction.content));
                            getContext().startActivity(intent);
                        }
                        if (closeClick != null)
                            closeClick.onClick(v);
                        dialogFragment.dismissAllowingStateLoss();
                        break;
                    case "redirect_outer":
                        // Use subContent when the epay app is installed, otherwise fall back to content
                        String url = null;
                        // Example: app installed and subContent set gives subContent. Installed
                        // but subContent empty gives content. Both empty gives null, so nothing
                        // launches, but the dialog is still dismissed and exit still runs.
                        if (AppUtils.isPackageInstalled("com.netease.epay", getContext()) && !TextUtils.isEmpty(suggestAction.subContent)) {
                            url = suggestAction.subContent;
                        } else if (!TextUtils.isEmpty(suggestAction.content)) {
                            url = suggestAction.content;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
                        // The start happens from the application context, which is not an
                        // activity, so NEW_TASK is required.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Verify that the intent will resolve to an activity
                        if (url != null && intent.resolveActivity(getContext().getPackageManager()) != null) {
                            // Start the activity after a short delay
                            Context context = getContext().getApplicationContext();
                            // Handler() binds to the looper of the thread handling the click. The
                            // start fires 500 ms later, after the dismissal and exit below have
                            // already run.
                            new Handler().postDelayed(new StartActivityRunnable(context, intent), 500);
                        }
                        dialogFragment.dismissAllowingStateLoss();
                        BaseData.callExit(code, desc);
                        break;
                    // Route only closes: closeClick first, then dismissal. No navigation happens
                    // here.
                    case "route":
                        if (closeClick != null)
                            closeClick.onClick(v);
                        dialogFragment.dismissAllowingStateLoss();
                        break;
                    case "redirect_inner":
                        if (!TextUtils.isEmpty(suggestAction.content)) {
                            Intent intent2 = new Intent(getContext(), WebViewActivity.class);
                            intent2.putExtra("url", suggestAction.content);
                            // Shutdown extras are added only when isHomeUrl was set, so the web
                            // page ends the SDK with this code and desc.
                            if (isHomeUrl) {
                                intent2.putExtra("epaysdk_shutdown_after_web_page_code", code);
                                intent2.putExtra("epaysdk_shutdown_after_web_page_desc", desc);
                            }
                            intent2.putExtra("epaysdk_quit_after_close_flag", suggestAction.quitAfterClose);
                            intent2.putExtra("epaysdk_hide_back_button_flag", suggestAction.hideBackButton);
                            intent2.putExtra("epaysdk_webivew_page_errorCode", code);
                            intent2.putExtra("epaysdk_webivew_page_errorDesc", desc);
                            getContext().startActivity(intent2);
                        }
                        // Dismissal does not depend on whether a page was launched; only
                        // shouldDismissDialog controls it.
                        if (shouldDismissDialog) {
                            dialogFragment.dismissAllowingStateLoss();
                        }
                        break;
                    case "route_inner":
                        handleRouteInner(dialogFragment, v, suggestAction.content, suggestAction.subContent, code, desc);
                        break;
                    default:
                        // An unknown way is only reported. The dialog stays open and closeClick is
                        // not fired.
                        ExceptionUtil.uploadSentry("EP01G8", "suggestAction.way is error");
                        break;
                }
            }
        });
    }

    /**
     * Static nested class, so the pending delayed runnable keeps no reference to the button or its
     * activity, only the application context and intent.
     */
    private static class StartActivityRunnable implements Runnable {

        private Context context;
        private Intent intent;

        StartActivityRunnable(final Context context, final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            context.startActivity(intent);
        }
    }
}
