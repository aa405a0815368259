/*
 * Configures a Validator for an account field that must look like an email address, with a
 * 60-character maximum and a custom check run on the value. The check first rejects any value
 * containing a space. It then tests the value against an address pattern and chooses between two
 * error messages. Each message carries a %s placeholder.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.DataStructure;

public class EmailValidator extends Validator {
    public EmailValidator() {
        this("通行证账号");
    }

    public EmailValidator(String title) {
        super(title);
        this.setRequired(false, "请填写%s！");
        this.setMaxLength(60, "%s太长了，请重新填写！");

        setCustomValidator(new CustomValidator() {
            @Override
            public DataStructure.ResultBuilder<String> validate(String value) {
                if(value.contains(" ")) {
                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                    result.setDefaultError("%s含有空格，请检查您填写的内容！");
                    return result;
                }

                if(!value.matches("^[-a-zA-Z0-9_.%+]+@([-A-Za-z0-9]+\\.)+[A-Za-z]{2,4}$")) {
                    // A value with '@' counts as malformed, while one without it, such as "name",
                    // counts as incomplete.
                    if(value.contains("@")) {
                        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                        result.setDefaultError("请填写正确的%s（如name@example.com）");
                        return result;
                    } else {
                        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                        result.setDefaultError("请填写完整的%s（如name@example.com）");
                        return result;
                    }
                }
                // Success carries the unchanged value and no error.
                DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                result.setValue(value);
                return result;
            }
        });
    }
}
