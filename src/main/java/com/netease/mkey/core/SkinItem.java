/*
 * A plain holder pairing a skin's numeric id with an icon resource id and a name key; its fields
 * remain public and writable after construction.
 */
package com.netease.mkey.core;

/**
 * Written from its caller (no copy stands in the tree): a skin the picker lists: its id, its icon,
 * and the key of its name in SkinNames (none for the default skin).
 */
public class SkinItem {
    public long id;
    public int iconResId;
    public String nameKey;

    public SkinItem(long id, int iconResId, String nameKey) {
        this.id = id;
        this.iconResId = iconResId;
        this.nameKey = nameKey;
    }
}
