/*
 * Validates a value against the account email. The value must have 6 to 16 characters in the
 * U+0000 to U+00FF range. It must not equal the email or the part before "@", ignoring case, and
 * must not be one repeated character. getValue returns the accepted value passed through
 * CommonUtils.md5Hex, while getStrength rates the unhashed value from 1 to 3.
 */
package com.netease.mkey.widget;

import com.netease.mkey.core.DataStructure;

import java.util.Locale;

public class UsernameValidator extends Validator {
    public UsernameValidator(String label, final String email) {
        super(label);
        final String normalize = normalize(email);
        // email must be non-null; if it has no "@", the local part is the whole address.
        final String localPart = normalize(email.split("@")[0]);

        setRequired(false, "请填写%s");
        setMinLength(6, "%s长度不能少于6位");
        setMaxLength(16, "%s过长，请重新填写");
        setPattern("^[\0-ÿ]+$", "%s包含了非法字符!");


        setCustomValidator(new CustomValidator() {

            @Override
            public DataStructure.ResultBuilder<String> validate(String value) {
                // Case is folded with the English locale, so the comparison does not depend on the
                // device's locale.
                if (normalize.equals(normalize(value)) || localPart.equals(normalize(value))) {
                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                    result.setDefaultError("%s不能和用户名相同");
                    return result;
                }

                // Removes every copy of the first character; an empty remainder means the value is
                // one character repeated. E.g. "aaaaaa" is rejected, while "aaaaab" leaves "b" and
                // passes. The earlier length checks guarantee a first character exists.
                if (value.replace(value.subSequence(0, 1), "").equals("")) {
                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                    result.setDefaultError("%s过于简单，请重新填写");
                    return result;

                } else {
                    DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                    result.setValue(value);
                    return result;

                }
            }


        });
    }

    private String normalize(String s) {
        return s.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public String getValue() {
        String password = super.getValue();
        return CommonUtils.md5Hex(password);
    }

    public Integer getStrength() {
        // Rates the raw validated value, not the hashed one, and returns null when no validation
        // has succeeded yet.
        String s = super.getValue();
        if (s == null) return null;
        int len = s.length();

        boolean allChar = s.matches("[a-zA-Z]+");
        boolean allDigit = s.matches("\\d+");
        boolean allSymbol = s.matches("[^0-9a-zA-Z]+");

        boolean hasChar = s.matches(".*[a-zA-Z].*");
        boolean hasNonChar = s.matches(".*[^a-zA-Z].*");
        boolean hasDigit = s.matches(".*\\d.*");
        boolean hasNonDigit = s.matches(".*[^\\d].*");

        Integer strength = null;
        if (len <= 0) return null;
        // Level 1 means under 6 characters, letters only under 8, all digits or all symbols. Level
        // 2 means letters only with at least 8, or mixed under 8. Level 3 means mixed with at
        // least 8. E.g. "abcdefgh" and "abc123" are 2, and "abc12345" is 3.
        if (len < 6 || (allChar && len < 8) || allDigit || allSymbol) {
            strength = 1;
        } else if (allChar && len >= 8 || (hasChar && hasNonChar && len < 8) || (hasDigit && hasNonDigit && len < 8)) {
            strength = 2;
        } else if ((hasChar && hasNonChar && len >= 8) || (hasDigit && hasNonDigit && len >= 8)) {
            strength = 3;
        }

        return strength;
    }
}
