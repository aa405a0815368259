/*
 * Gets the row view, position and item for taps and long presses.
 */
package com.netease.mkey.recycler;

import android.view.View;

public interface ItemClickListener<T> {
    boolean onItemLongClick(View view, int position, T item);

    void onItemClick(View view, int position, T item);
}
