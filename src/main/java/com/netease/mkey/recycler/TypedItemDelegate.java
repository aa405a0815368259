/*
 * Delegate for ListItem rows whose view type is the item's stored type.
 */
package com.netease.mkey.recycler;

public abstract class TypedItemDelegate extends ViewDelegate<ListItem> {
    public int getItemViewType(ListItem item, int position) {
        return item.getType();
    }
}
