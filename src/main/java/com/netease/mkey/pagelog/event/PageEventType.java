/*
 * Declares the event descriptors passed to PageLogger. Each constant pairs the key sent as "f"
 * with a readable description. The annotation itself is kept only in source, while its fields are
 * implicitly public static final constants that code can use.
 */
package com.netease.mkey.pagelog.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PageEventType {

    EventDescriptor PAGE_VIEW = new EventDescriptor("page_view", "页面浏览");

    EventDescriptor LOG_IN = new EventDescriptor("log_in", "登入");
    EventDescriptor LOG_OUT = new EventDescriptor("log_out", "登出");

    /**
     * Each CLK_N prefix is shared by one screen named in the descriptions: 1 is the login home
     * page, 2 the point-card recharge page, 3 the account center, 4 the game assistant, 5 the
     * "more" page, and 6 the login account page.
     */
    EventDescriptor CLK_1_DESCRIP = new EventDescriptor("clk_1_descrip", "点击-登录首页-使用说明");
    EventDescriptor CLK_1_MAIL = new EventDescriptor("clk_1_mail", "点击-登录首页-顶部邮件");
    EventDescriptor CLK_1_MIGRATE_POPUP = new EventDescriptor("clk_1_migrate_popup", "点击-登录首页-一键迁移弹窗");
    EventDescriptor CLK_1_SCAN = new EventDescriptor("clk_1_scan", "点击-登录首页-扫一扫");
    EventDescriptor CLK_1_REFRESH_CODE = new EventDescriptor("clk_1_refresh_code", "点击-登录首页-动态密码刷新");

    EventDescriptor CLK_2_ACCOUNT = new EventDescriptor("clk_2_account", "点击-点卡充值页-选择充值账号");
    EventDescriptor CLK_2_TYPE = new EventDescriptor("clk_2_type", "点击-点卡充值页-选择充值类型");
    EventDescriptor CLK_2_POINT = new EventDescriptor("clk_2_point", "点击-点卡充值页-选择充值点数");
    EventDescriptor CLK_2_CONFIRM = new EventDescriptor("clk_2_confirm", "点击-点卡充值页-确认充值");

    EventDescriptor CLK_3_ZONE = new EventDescriptor("clk_3_zone", "点击-账号中心页-各项热区");

    EventDescriptor CLK_4_GAME = new EventDescriptor("clk_4_game", "点击-游戏助手页-选择游戏");
    EventDescriptor CLK_4_ACCOUNT = new EventDescriptor("clk_4_account", "点击-游戏助手页-选择账号");
    EventDescriptor CLK_4_ZONE = new EventDescriptor("clk_4_zone", "点击-游戏助手页-各项助手icon");

    EventDescriptor CLK_5_ZONE = new EventDescriptor("clk_5_zone", "点击-\"更多\"页-各项热区");

    EventDescriptor CLK_6_GETCODE = new EventDescriptor("clk_6_getcode", "点击-登录账号页-获取验证码");
    EventDescriptor CLK_6_NEXT = new EventDescriptor("clk_6_next", "点击-登录账号页-下一步");

    EventDescriptor EXPOSURE_AD_PLACE = new EventDescriptor("exposure_ad_place",
            "曝光-广告位 APP启动广告、启动弹窗、首页banner、跑马灯、扫码弹窗");
    EventDescriptor CLK_AD_PLACE = new EventDescriptor("clk_ad_place",
            "点击-广告位 APP启动广告、启动弹窗、首页banner、跑马灯、扫码弹窗 注：点击广告的\"X\"、\"跳过\"、\"本次先跳过\"时不触发");

    /**
     * Code reads only the key, through getKey. The private constructor limits descriptors to those
     * created in this interface, so the set of keys is fixed to these constants.
     */
    class EventDescriptor {
        private String key;

        public String getKey() {
            return key;
        }

        private EventDescriptor(String key, String description) {
            this.key = key;
        }
    }

}
