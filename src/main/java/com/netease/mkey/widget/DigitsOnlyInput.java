/*
 * Sets up a validator for a field of 5 to 20 characters that may hold only the digits 0 to 9.
 */
package com.netease.mkey.widget;

public class DigitsOnlyInput extends Validator {
    public DigitsOnlyInput(String title) {
        super(title);
        setMinLength(5, "%s过短");
        setMaxLength(20, "%s太长，请检查您填写的内容");
        setRequired(false, "请填写%s");
        setPattern("^[0-9]+$", "%s只能含有数字，请检查您填写的内容！");
    }
}
