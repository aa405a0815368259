// Stand-in for the URS login SDK's captcha settings (com.netease.loginapi.expose.vo), which no registry
// serves: what a login would show if the service asked for a captcha.
package com.netease.loginapi.expose.vo;

import android.app.Activity;

import com.netease.nis.captcha.CaptchaConfiguration;

public class URSCaptchaConfiguration {
    private final CaptchaConfiguration.Builder builder;
    private final Activity activity;

    private URSCaptchaConfiguration(CaptchaConfiguration.Builder builder, Activity activity) {
        this.builder = builder;
        this.activity = activity;
    }

    public static URSCaptchaConfiguration createCaptchaConfigurationBuilder(CaptchaConfiguration.Builder builder, Activity activity) {
        return new URSCaptchaConfiguration(builder, activity);
    }
}
