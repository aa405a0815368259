/*
 * RecyclerView adapter over a list of items. A ViewDelegate creates the holders and chooses view
 * types, and each holder binds one item. Click and long-press listeners are shared by all rows.
 * They find the row's position through its parent RecyclerView and pass the view, the position and
 * the item to itemListener. setDelegate must be called before the RecyclerView asks for holders or
 * view types.
 */
package com.netease.mkey.recycler;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mkey.R;
import com.netease.mkey.init.AppBase;

import java.util.Collections;
import java.util.List;

public class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private ViewDelegate delegate;
    private final String logTag = this.getClass().getName();
    /**
     * Looks up the row's position at click time, so a row moved since binding still reports its
     * current item; positions out of range are logged and dropped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (BaseListAdapter.this.itemListener != null) {
                int pos = BaseListAdapter.positionOf(v);
                if (pos >= 0 && pos <= BaseListAdapter.this.getItemCount() - 1) {
                    BaseListAdapter.this.itemListener.onItemClick(v, pos, BaseListAdapter.this.getItem(pos));
                } else {
                    Log.e(BaseListAdapter.this.logTag, AppBase.getContext().getString(R.string.libbase_base_adapter_when_you_get_click_on_pos__pos_is_wrong__pos_is) + pos);
                }
            }

        }
    };
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            if (BaseListAdapter.this.itemListener != null) {
                int pos = BaseListAdapter.positionOf(v);
                // When the position cannot be resolved it returns false, leaving the long press
                // unconsumed.
                if (pos < 0 || pos > BaseListAdapter.this.getItemCount() - 1) {
                    Log.e(BaseListAdapter.this.logTag, AppBase.getContext().getString(R.string.libbase_base_adapter_when_getting_long_press_pos__pos_is_wrong__pos_is) + pos);
                    return false;
                }

                return BaseListAdapter.this.itemListener.onItemLongClick(v, pos, BaseListAdapter.this.getItem(pos));
            }

            return false;
        }
    };
    public List<T> items;
    public ItemClickListener itemListener;

    public BaseListAdapter(List<T> items) {
        this(items, null);
    }

    /**
     * A null list becomes an immutable empty list, so code that adds to items needs a non-null
     * mutable list passed in.
     */
    private void setItems(List<T> items) {
        this.items = items == null ? Collections.emptyList() : items;
    }

    /**
     * Returns -1 for a null view, for a view whose parent is not a RecyclerView, or for a view
     * that RecyclerView cannot place.
     */
    static int positionOf(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            return parent instanceof RecyclerView ? ((RecyclerView) parent).getChildAdapterPosition(view) : -1;
        } else {
            return -1;
        }
    }

    /**
     * Listeners are attached only if itemListener was already set when the row was bound; setting
     * it later affects only rows bound after that.
     */
    protected void bindClickListeners(BaseViewHolder holder) {
        if (this.itemListener != null && holder.isSelectable()) {
            holder.itemView.setOnClickListener(this.clickListener);
            holder.itemView.setOnLongClickListener(this.longClickListener);
        }

    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Binds with an empty payload list; the holder's adapter was set earlier by createHolder.
        holder.setData(this.items.get(position), Collections.EMPTY_LIST);
        this.bindClickListeners(holder);
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // delegate must already be set, or this method and getItemViewType dereference null.
        BaseViewHolder holder = this.delegate.createHolder(this, parent, viewType);
        if (holder != null) {
            holder.initViews();
        }

        return holder;
    }

    public void setDelegate(ViewDelegate delegate) {
        this.delegate = delegate;
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public int getItemViewType(int position) {
        return this.delegate.getItemViewType(this.items.get(position), position);
    }

    /**
     * A negative position gives null; a position at or past the end throws from List.get.
     */
    public T getItem(int position) {
        return position >= 0 ? this.items.get(position) : null;
    }

    public BaseListAdapter(List<T> items, ItemClickListener listener) {
        this.setItems(items);
        this.itemListener = listener;
    }
}
