package app.share.res;

import com.netease.mkey.R;

/**
 * View ids of the share chooser and of its list items.
 */
public final class ColorIds {
    public static final int accentColor = R.id.share_chooser_content;
    public static final int textColor = R.id.share_chooser_icon;
    public static final int primaryColor = R.id.share_item_icon;
    public static final int backgroundColor = R.id.share_item_label;
}
