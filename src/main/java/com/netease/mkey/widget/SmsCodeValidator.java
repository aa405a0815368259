/*
 * Accepts an SMS code of 6 to 20 digits, reporting too short or too long before the digits-only
 * pattern is checked, while an empty value fails with the fill-in message.
 */
package com.netease.mkey.widget;

public class SmsCodeValidator extends Validator {
    public SmsCodeValidator(String label) {
        super(label);
        setRequired(false, "请填写%s！");
        setMinLength(6, "%s不短于6位！");
        setMaxLength(20, "%s太长！");
        setPattern("^[0-9]{6,20}$", "%s必须是整数，请检查您填写的内容！");
    }

    public SmsCodeValidator() {
        this("短信验证码");
    }
}
