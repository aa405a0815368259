package com.netease.mkey.widget;

public class SixDigitInput extends Validator {
    public SixDigitInput(String title) {
        super(title);
        setRequired(false, "请填写%s");
        // setRequired(false) refuses an empty value; a value must be exactly six ASCII digits.
        setPattern("^[0-9]{6}$", "%s是6位数字，请检查您填写的内容！");
    }
}
