/*
 * Drawable resource ids for the share channels' icons.
 */
package app.share.res;

import com.netease.mkey.R;

/**
 * Icons of the share channels.
 */
public final class ShareIcons {
    public static final int qqIcon = R.drawable.share_qq;
    public static final int weiboIcon = R.drawable.share_weibo;
}
