/*
 * Assigns the fragment's view fields from views found by id under a root view, and clears them
 * again on unbind. The constructor looks up each required view and fails with the quoted field
 * description when a view is missing or has the wrong type. unbind nulls the same fields and may
 * run only once.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class GameAssistantFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; being null afterwards is what marks the binding as cleared.
     */
    private GameAssistantFragment target;

    public GameAssistantFragment_ViewBinding(GameAssistantFragment target, View source) {
        this.target = target;

        target.mProductIcon = Utils.findRequiredViewAsType(source, R.id.product_icon, "field 'mProductIcon'", ImageView.class);
        target.mProductIconContainer = Utils.findRequiredView(source, R.id.product_icon_container, "field 'mProductIconContainer'");
        target.mProductNameView = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'mProductNameView'", TextView.class);
        target.mUrsView = Utils.findRequiredViewAsType(source, R.id.urs, "field 'mUrsView'", TextView.class);
        target.mFeaturesView = Utils.findRequiredViewAsType(source, R.id.features, "field 'mFeaturesView'", GridView.class);
        target.mFeaturesRefreshView = Utils.findRequiredView(source, R.id.refresh_features, "field 'mFeaturesRefreshView'");
        target.mFeaturesBlock = Utils.findRequiredView(source, R.id.features_block, "field 'mFeaturesBlock'");
        target.mManageBindingView = Utils.findRequiredView(source, R.id.manage_binding, "field 'mManageBindingView'");
    }

    @Override
    public void unbind() {
        GameAssistantFragment target = this.target;
        // A second unbind finds target null and throws, so each binding must be paired with
        // exactly one unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first means that this binder no longer holds the fragment, even
        // while its fields are being cleared.
        this.target = null;

        target.mProductIcon = null;
        target.mProductIconContainer = null;
        target.mProductNameView = null;
        target.mUrsView = null;
        target.mFeaturesView = null;
        target.mFeaturesRefreshView = null;
        target.mFeaturesBlock = null;
        target.mManageBindingView = null;
    }
}
