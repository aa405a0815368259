/*
 * Validates a non-empty value of at most 60 characters, and getValue returns the accepted value
 * passed through CommonUtils.md5Hex instead of the text itself.
 */
package com.netease.mkey.widget;

public class PasswordValidator extends Validator {
    public PasswordValidator(String label) {
        super(label);

        setRequired(false, "请填写%s");
        setMaxLength(60, "%s过长，请重新填写");
    }

    public PasswordValidator() {
        this("密码");
    }

    @Override
    public String getValue() {
        String password = super.getValue();
        return CommonUtils.md5Hex(password);
    }

}
