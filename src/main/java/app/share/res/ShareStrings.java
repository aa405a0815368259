/*
 * String resource ids for the share texts. shareId names a resource, so resolve it with getString
 * to get the id itself.
 */
package app.share.res;

import com.netease.mkey.R;

/**
 * Texts of the share chooser and its channels.
 */
public final class ShareStrings {
    public static final int noTargetsMessage = R.string.share_no_targets;
    public static final int qqLabel = R.string.share_qq;
    public static final int shareId = R.string.share_qq_app_id;
    public static final int weiboLabel = R.string.share_weibo;
}
