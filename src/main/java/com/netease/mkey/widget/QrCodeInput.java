/*
 * Validates scanned QR text as a JSON object holding both an s and an a entry. On success the
 * unchanged text is the result value. Otherwise a format error, formatted with the field title, is
 * returned.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.DataStructure;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeInput extends Validator {

    public QrCodeInput() {
        this("二维码");
    }

    public QrCodeInput(String title) {
        super(title);
        setRequired(false, "%s无内容，请重新生成！");
        this.setCustomValidator(new CustomValidator() {
            @Override
            public DataStructure.ResultBuilder<String> validate(String value) {
                try {
                    // Text that is not a JSON object throws JSONException and lands in the error
                    // branch below.
                    JSONObject json = new JSONObject(value);
                    // getString throws JSONException when a key is missing, so an object lacking s
                    // or a fails the same way.
                    String s = json.getString("s");
                    String a = json.getString("a");
                    if (s != null && a != null) {//简单验证一下即可
                    }
                    else {
                        DataStructure.ResultBuilder<String> resultBuilder = new DataStructure.ResultBuilder<>();
                        resultBuilder.setDefaultError("%s格式不正确，请检查图片来源是否可靠或重新扫描！");
                        return resultBuilder;
                    }
                } catch (JSONException e) {
                    DataStructure.ResultBuilder<String> resultBuilder = new DataStructure.ResultBuilder<>();
                    resultBuilder.setDefaultError("%s格式不正确，请检查图片来源是否可靠或重新扫描！");
                    return resultBuilder;
                }
                DataStructure.ResultBuilder<String> resultBuilder = new DataStructure.ResultBuilder<>();
                resultBuilder.setValue(value);
                return resultBuilder;
            }
        });
    }
}
