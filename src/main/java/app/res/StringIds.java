/*
 * Holds string resource ids: three as integer literals and six taken from another package's
 * generated R class. Those six cover share labels and app ids for two share targets.
 */
package app.res;

public final class StringIds {
    public static final int titleString = 0x7f04001b;
    public static final int messageString = 0x7f04015f;
    public static final int buttonString = 0x7f040298;
    /**
     * These six follow that R class, so they change whenever its resources are regenerated.
     */
    public static final int wechatAppId = com.netease.mkey.R.string.share_wechat_app_id;
    public static final int wechatSessionLabel = com.netease.mkey.R.string.share_wechat_session;
    public static final int wechatTimelineLabel = com.netease.mkey.R.string.share_wechat_timeline;
    public static final int yixinSessionLabel = com.netease.mkey.R.string.share_yixin_session;
    public static final int yixinTimelineLabel = com.netease.mkey.R.string.share_yixin_timeline;
    public static final int yixinAppId = com.netease.mkey.R.string.share_yixin_app_id;
}
