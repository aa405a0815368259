/*
 * Adapter whose rows are ListItems in a mutable list. Each row's view type is its ListItem type.
 * Holders receive the ListItem's data, and onItemBound runs after each bind as a subclass hook.
 * Changes made with addItem or clear reach the screen only after notifyItemAt or refreshItem.
 */
package com.netease.mkey.recycler;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends BaseListAdapter<ListItem> {
    protected TypedItemDelegate fallbackDelegate;


    /**
     * Does not notify RecyclerView by itself.
     */
    public void addItem(int itemType, Object object) {
        this.items.add(new ListItem(itemType, object));
    }

    public void clear() {
        this.items.clear();
    }

    /**
     * After a row was taken out or added at this position: the list takes the new count and draws
     * its rows anew.
     */
    public void notifyItemAt(int position) {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // The holder receives the ListItem's data, not the ListItem, and onItemBound runs after
        // the listeners are attached.
        holder.bind(this, this.items.get(position).getData(), payloads);
        this.bindClickListeners(holder);
        this.onItemBound(holder, position, payloads);
    }

    protected void onItemBound(BaseViewHolder holder, int position, List<Object> payloads) {
    }

    public void setDelegate(final ViewDelegate realDelegate) {
        // View types come from TypedItemDelegate, so realDelegate only creates holders, and only
        // when fallbackDelegate is unset or returns null.
        super.setDelegate(new TypedItemDelegate() {
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (MultiTypeAdapter.this.fallbackDelegate != null) {
                    BaseViewHolder viewHolder = MultiTypeAdapter.this.fallbackDelegate.onCreateViewHolder(parent, viewType);
                    if (viewHolder != null) {
                        return viewHolder;
                    }
                }

                return realDelegate.onCreateViewHolder(parent, viewType);
            }
        });
    }

    public MultiTypeAdapter() {
        super(new ArrayList());
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        this.onItemBound(holder, position, null);
    }

    public final int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
