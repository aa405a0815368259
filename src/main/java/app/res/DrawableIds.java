/*
 * Holds drawable resource ids: two as integer literals and four taken from another package's
 * generated R class for share icons.
 */
package app.res;

public final class DrawableIds {
    public static final int iconDrawable = 0x7f0c0007;
    public static final int logoDrawable = 0x7f0c01ab;
    /**
     * These four follow that R class, so they change whenever its resources are regenerated.
     */
    public static final int wechatSessionIcon = com.netease.mkey.R.drawable.share_wechat_session;
    public static final int wechatTimelineIcon = com.netease.mkey.R.drawable.share_wechat_timeline;
    public static final int yixinSessionIcon = com.netease.mkey.R.drawable.share_yixin_session;
    public static final int yixinTimelineIcon = com.netease.mkey.R.drawable.share_yixin_timeline;
}
