/*
 * Pairs a view type with any row data; the no-argument constructor gives type -1 and null data.
 */
package com.netease.mkey.recycler;

public class ListItem {
    private int type;
    private Object data;

    public ListItem() {
        this.type = -1;
    }

    public Object getData() {
        return this.data;
    }

    public int getType() {
        return this.type;
    }

    public ListItem(int type, Object obj) {
        this.type = type;
        this.data = obj;
    }
}
