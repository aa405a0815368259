/*
 * Subclasses create holders by view type and map each item to its type. The adapter calls
 * createHolder, which wraps onCreateViewHolder and returns a null holder unchanged.
 */
package com.netease.mkey.recycler;

import android.view.ViewGroup;

public abstract class ViewDelegate<T> {
    public abstract BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemViewType(T itemData, int position);

    // Creates the holder and attaches it to the given adapter.
    final BaseViewHolder createHolder(BaseListAdapter<T> adapter, ViewGroup parent, int viewType) {
        BaseViewHolder holder = this.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            holder.adapter = adapter;
        }
        return holder;
    }
    
}
