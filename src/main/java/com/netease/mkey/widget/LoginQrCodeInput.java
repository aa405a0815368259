/*
 * Validates scanned login QR text, which must be a URL with a fixed scan prefix whose query
 * carries non-empty a, s, i and p parameters. On success the unchanged text becomes the result
 * value. Any other input, or any exception while parsing, yields one format error formatted with
 * the field title.
 */
package com.netease.mkey.widget;

import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import com.netease.mkey.core.DataStructure;

public class LoginQrCodeInput extends Validator {

    public LoginQrCodeInput() {
        this("登录二维码");
    }

    public LoginQrCodeInput(String title) {
        super(title);
        setRequired(false, "%s无内容，请重新生成！");
        this.setCustomValidator(new CustomValidator() {
            @Override
            public DataStructure.ResultBuilder<String> validate(String value) {
                try {
                    if (!TextUtils.isEmpty(value) && value.startsWith("https://qr.login.example/scan?")) {
                        UrlQuerySanitizer u = new UrlQuerySanitizer();
                        // Without this, the sanitizer drops parameters that were never registered,
                        // so a, s, i and p would all read back as null.
                        u.setAllowUnregisteredParamaters(true);
                        u.parseUrl(value);
                        String a = u.getValue("a");
                        String s = u.getValue("s");
                        String i = u.getValue("i");
                        String p = u.getValue("p");
                        if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(s) && !TextUtils.isEmpty(i) && !TextUtils.isEmpty(p)) {
                            DataStructure.ResultBuilder<String> resultBuilder = new DataStructure.ResultBuilder<>();
                            resultBuilder.setValue(value);
                            return resultBuilder;
                        }
                    }
                }
                 catch (Exception e) {
                    e.printStackTrace();
                }
                DataStructure.ResultBuilder<String> resultBuilder = new DataStructure.ResultBuilder<>();
                resultBuilder.setDefaultError("%s格式不正确，请检查图片来源是否可靠或重新扫描！");
                return resultBuilder;

            }
        });
    }
}
