/*
 * Configures a Validator for a URL field, with a custom check that parses the value with
 * android.net.Uri. Every rejection reports the same %s-formatted message.
 */
package com.netease.mkey.widget;

import android.net.Uri;

import com.netease.mkey.core.DataStructure;

public class UrlValidator extends Validator {
    public UrlValidator() {
        this("URL");
    }

    /**
     * setRequired(false) refuses an empty value; a filled one must be an http or https URL whose
     * host has a dot.
     */
    public UrlValidator(String title) {
        super(title);
        setRequired(false, "%s格式不正确");
        setCustomValidator(new CustomValidator() {
            @Override
            public DataStructure.ResultBuilder<String> validate(String value) {
                // Null is rejected here before parsing.
                if(value == null) {
                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                    result.setDefaultError("%s格式不正确");
                    return result;
                }

                Uri uri = Uri.parse(value);
                if("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    if(uri.getHost() != null && uri.getHost().contains(".")) {
                        DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                        result.setValue(value);
                        return result;
                    }
                }

                // Every case not accepted above falls through to this error.
                DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                result.setDefaultError("%s格式不正确");
                return result;
            }
        });
    }
}
