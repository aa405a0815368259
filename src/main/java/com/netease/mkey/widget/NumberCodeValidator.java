/*
 * Validates a numeric code in one of two modes chosen at construction. With enableTip, the base
 * rules require 4 to 60 characters made of digits and single hyphens. Without it, a custom check
 * accepts only an 11-digit string starting with 1 and reports the first rule the value breaks.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.DataStructure;

public class NumberCodeValidator  extends Validator{

    public NumberCodeValidator(String label, boolean enableTip) {
        super(label);

        if (enableTip) {
            setMinLength(4, "%s过短，请重新输入");
            setMaxLength(60, "%s过长，请重新输入");
            // The value must start and end with a digit and may not hold two hyphens in a row;
            // e.g. "1234-5678" passes, while "-123" and "12--34" fail.
            setPattern("^\\d+([0-9]+-?)*\\d$","%s" + "格式有误，只允许数字和\"-\"");
        } else {
            // Passing false keeps empty input failing with this message.
            setRequired(false, "请填写%s！");
            setCustomValidator(new CustomValidator() {
                @Override
                public DataStructure.ResultBuilder<String> validate(String value) {
                    // Checks run in the order spaces, length, digits only, leading 1, so each
                    // value gets the message of the first rule it breaks; e.g. "2380000000" (10
                    // characters) fails on length and "23800000000" fails on its leading digit.
                    if (!value.contains(" ")) {
                        if (value.length() == 11) {
                            // Deleting every run of digits leaves an empty string only when all
                            // characters are digits.
                            if (value.replaceAll("[0-9]+", "").equals("")) {
                                if (value.charAt(0) == '1') {
                                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                                    result.setValue(value);
                                    return result;

                                } else {
                                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                                    result.setDefaultError("%s" + "格式错误，请检查您填写的内容！");
                                    return result;

                                }

                            } else {
                                DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                                result.setDefaultError("%s" + "只能是数字，请检查您填写的内容！");
                                return result;
                            }
                        } else {
                            DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                            result.setDefaultError("%s" + "是11位数字，请检查您填写的内容！");
                            return result;
                        }
                    } else {
                        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                        result.setDefaultError("%s" + "含有空格，请检查您填写的内容！");
                        return result;
                    }
                }
            });
        }
    }


}
