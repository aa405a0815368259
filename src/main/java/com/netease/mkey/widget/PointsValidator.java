/*
 * Validates a point amount, first with the base rules (non-empty, at most 7 characters, digits
 * only) and then with range and step rules.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.CoreStrings;

public class PointsValidator extends Validator {
    public PointsValidator(String label) {
        super(label);

        setRequired(false, "请填写%s！");
        setMaxLength(7, "%s超过上限！");
        setPattern("^[0-9]*$", "%s必须是整数，请检查您填写的内容！");
    }

    public PointsValidator() {
        this("点数");
    }

    @Override
    public boolean validate(String value) {
        if (!super.validate(value)) {
            return false;
        }
        // The base checks already require 1 to 7 digits, so the parse cannot fail and the number
        // is at most 9999999.
        int point = Integer.valueOf(value);
        // Internal builds also accept exactly 1 point.
        if (CoreStrings.isInternalBuild() && point == 1) {
            return true;
        }
        // Accepted amounts are multiples of 50 from 50 to 1000000; e.g. 1050 passes, 1020 fails
        // the multiple rule and 20 fails the minimum.
        if (point > 1000000) {
            errorMessage = "%s超过上限！";
            return false;
        } else if (point < 50) {
            errorMessage = "%s不能低于50！";
            return false;
        } else if (point % 50 != 0) {
            errorMessage = "%s必须是50的倍数！";
            return false;
        }
        return true;
    }
}
