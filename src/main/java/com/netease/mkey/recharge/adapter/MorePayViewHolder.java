/*
 * Binds the row that stands for payment ways held back from the list. A debounced click on its
 * container asks the owning PayWayAdapter to remove this row and append every held-back entry in
 * its place.
 */
package com.netease.mkey.recharge.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.netease.mkey.R;
import com.netease.mkey.recycler.BaseViewHolder;

import app.image2.ViewUtils;

import java.util.List;

public class MorePayViewHolder extends BaseViewHolder<String> {
    private final PayWayAdapter adapter2;
    private View container;

    public MorePayViewHolder(PayWayAdapter adapter2,
                             ViewGroup parent,
                             int layout) {
        super(parent, layout);
        this.adapter2 = adapter2;
    }

    @Override
    public void initViews() {
        container = itemView.findViewById(R.id.layout_container);
    }

    @Override
    protected void onBindData(String s, List<Object> payloads) {
        if (s == null) {
            return;
        }

        // The listener is set again on every bind. The row's string data is only checked for null
        // and is otherwise unused.
        container.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View view) {
                adapter2.rebuildItems();
            }
        });
    }
}
