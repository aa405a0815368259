/*
 * Binds and releases SkinDownloadedFragment's grid field under the Unbinder contract. The
 * constructor requires a RecyclerView with id skins in source, and unbind clears the field and
 * throws if called again after clearing.
 */
package com.netease.mkey.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class SkinDownloadedFragment_ViewBinding implements Unbinder {
  private SkinDownloadedFragment target;

  public SkinDownloadedFragment_ViewBinding(SkinDownloadedFragment target, View source) {
    this.target = target;

    target.mSkinGrid = Utils.findRequiredViewAsType(source, R.id.skins, "field 'mSkinGrid'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SkinDownloadedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSkinGrid = null;
  }
}
