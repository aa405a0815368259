/*
 * Validator for a remark name, marked required, with a 30-character maximum.
 */
package com.netease.mkey.widget;

public class RemarkNameValidator extends Validator {
    public RemarkNameValidator() {
        this("备注名");
    }

    public RemarkNameValidator(String title) {
        super(title);
        this.setRequired(true, null);
        this.setMaxLength(30, "%s过长，请重新填写");
    }
}
