/*
 * Bundles what a suggested action needs into an immutable object made by its Builder: where the
 * action came from, its JSON parameters and how to close up afterwards. route is read from the
 * JSON once, at build time. A handler checks isInvalid before acting, getContext finds a context
 * from the fragment or the view, and closePage and finish end the action by dismissing the dialog
 * or running its close click.
 */
package epay.diagnostic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.network.INetCallback;

import org.json.JSONObject;

/**
 * A suggested action to carry out: the dialog and button it came from, its content (the action) and
 * subContent (its params: "route", "params", "autoClose", "exitAction"), and the failed request's
 * code, description and callback.
 */
public class RouteParams {
    public final String route;
    private final DialogFragment fragment;
    private final View view;
    private final String content;
    private final JSONObject subContent;
    private final String code;
    private final String desc;
    private final View.OnClickListener closeClick;
    private final INetCallback callback;

    private RouteParams(Builder builder) {
        fragment = builder.fragment;
        view = builder.view;
        content = builder.content;
        subContent = builder.subContent;
        code = builder.code;
        desc = builder.desc;
        closeClick = builder.closeClick;
        callback = builder.callback;
        // route stays null when subContent is null. A subContent without a route key also counts
        // as invalid, because isInvalid tests route with isEmpty.
        route = subContent != null ? subContent.optString("route") : null;
    }

    public Context getContext() {
        // The fragment's activity comes first. A fragment that is not attached has no activity, so
        // the view's context is used instead; with neither present, the result is null.
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return view != null ? view.getContext() : null;
    }

    public boolean isInvalid() {
        return subContent == null || TextUtils.isEmpty(route);
    }

    public JSONObject getJson() {
        // Returns the same JSON object held here, so a handler's changes are seen by any later
        // reader.
        return subContent;
    }

    public void closePage() {
        // A fragment that is not added is left alone. Dismissing with state loss allowed works
        // even after the state is saved.
        if (fragment != null && fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * The action is over: the dialog's close goes on as if its button closed it.
     */
    public void finish() {
        // Without a close click, finish does nothing. The view passed on is the one given to the
        // builder and may be null.
        if (closeClick != null) {
            closeClick.onClick(view);
        }
    }

    /**
     * Every setter is optional and unset fields stay null. Each build makes a new object from the
     * builder's current values.
     */
    public static class Builder {
        private DialogFragment fragment;
        private View view;
        private String content;
        private JSONObject subContent;
        private String code;
        private String desc;
        private View.OnClickListener closeClick;
        private INetCallback callback;

        public Builder setFragment(DialogFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSubContent(JSONObject subContent) {
            this.subContent = subContent;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setCloseClick(View.OnClickListener closeClick) {
            this.closeClick = closeClick;
            return this;
        }

        public Builder setCallback(INetCallback callback) {
            this.callback = callback;
            return this;
        }

        public RouteParams build() {
            return new RouteParams(this);
        }
    }
}
