/*
 * Row view holder that keeps the current item and the one before it. The adapter calls initViews
 * once after creation, then bind or setData for each binding. onBindData receives the new item
 * together with the payloads.
 */
package com.netease.mkey.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseListAdapter<T> adapter;
    public Context context;
    public T item;
    public T previousItem;

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        // Inflates with attachToRoot false, because RecyclerView adds the view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public final void bind(BaseListAdapter<T> adapter, T item, List<Object> payloads) {
        this.adapter = adapter;
        this.setData(item, payloads);
    }

    /**
     * Moves the old item into previousItem before onBindData, so a subclass can compare old and
     * new; on the first bind previousItem is null.
     */
    public final void setData(T item, List<Object> payloads) {
        this.previousItem = this.item;
        this.item = item;
        this.onBindData(this.item, payloads);
    }

    protected abstract void onBindData(T t, List<Object> payloads);

    public abstract void initViews();

    public BaseListAdapter getAdapter() {
        return this.adapter;
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    public boolean isSelectable() {
        return true;
    }


}
