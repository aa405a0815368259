/*
 * Validates a scanned top-up payload given as JSON. The payload must hold the objects "d" and "l":
 * d carries urs, type and amount, and l carries a string p. Fields are checked one at a time, and
 * the first failure sets errorMessage. A missing field or a wrong structure ends in the
 * JSONException branch.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QrTopUpValidator extends Validator {
    public QrTopUpValidator(String label) {
        super(label);
    }

    public QrTopUpValidator() {
        this("二维码点卡充值");
    }

    @Override
    public boolean validate(String value) {
        // This override replaces the base rules entirely: no length or pattern checks run and
        // value is never assigned, so getValue does not reflect the payload.
        try {
            JSONObject obj = new JSONObject(value);
            JSONObject d = obj.getJSONObject("d");
            JSONObject l = obj.getJSONObject("l");
            String urs = d.getString("urs");
            int type = d.getInt("type");
            int amount = d.getInt("amount");
            String p = l.getString("p");
            if (p == null) {
                errorMessage = "%s: 来源不合法！";
                return false;
            }
            // Only types 1, 2 and 4 are accepted.
            if (type != 1 && type != 2 && type != 4) {
                errorMessage = "%s：充值类型不合法！";
                return false;
            }
            if (!new EmailValidator().validate(urs)) {
                errorMessage = "%s：通行证格式不合法！";
                return false;
            }
            // Applies the PointsValidator rules, so amount must be a multiple of 50 from 50 to
            // 1000000, or 1 on internal builds.
            if (!new PointsValidator().validate(String.valueOf(amount))) {
                errorMessage = "%s：充值点数不合法！";
                return false;
            }

        } catch (JSONException e) {
            Logger.logException(e);
            errorMessage = "%s：格式不合法！";
            return false;
        }
        return true;
    }

}
