/*
 * A RecyclerView holder that carries an optional data binding plus attached and position fields
 * that callers manage. The binding stays null when the holder is built from a plain View.
 */
package com.netease.gl.glbase.ui.list;

import android.view.View;

import androidx.annotation.Keep;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

@Keep
public class BaseViewHolder<VDB extends ViewDataBinding> extends RecyclerView.ViewHolder {
  public VDB binding;
  public boolean attached;
  public int position;

  public BaseViewHolder(VDB binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public void bindData(int position){
  }

  public BaseViewHolder(View itemView) {
    super(itemView);
  }
}
