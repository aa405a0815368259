/*
 * Runs each input validator on good and bad text, checking both the verdict and the message
 * getErrorMessage gives afterwards. The message names the first rule the input breaks, so each bad
 * case is chosen to break one rule. Inputs that pass expose a normalized value or extra data
 * through getValue and getStrength.
 */
package com.netease.mkey.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    /**
     * The value doubles as the failure label, so a failed check names the input that slipped
     * through.
     */
    private static void refuses(Validator v, String value, String message) {
        assertFalse(value, v.validate(value));
        assertEquals(message, v.getErrorMessage());
    }

    @Test
    public void setRequiredFalseRefusesEmptyAndTrueLetsItPass() {
        refuses(new SmsCodeValidator(), "", "请填写短信验证码！");
        refuses(new SixDigitInput("密码"), "", "请填写密码");
        refuses(new UrlValidator(), "", "URL格式不正确");
        // A remark name may be left empty; only its length is capped, and 31 characters are too
        // many.
        assertTrue(new RemarkNameValidator().validate(""));
        refuses(new RemarkNameValidator(), "1234567890123456789012345678901", "备注名过长，请重新填写");
    }

    @Test
    public void lengthAndPatternChecksInOrder() {
        // Five characters fail on length before the digit rule is tried, while six with a letter
        // pass length and fail on digits, so length is checked first.
        refuses(new SmsCodeValidator(), "12345", "短信验证码不短于6位！");
        refuses(new SmsCodeValidator(), "12345a", "短信验证码必须是整数，请检查您填写的内容！");
        SmsCodeValidator sms = new SmsCodeValidator();
        assertTrue(sms.validate("123456"));
        assertEquals("123456", sms.getValue());
        refuses(new DigitsOnlyInput("序列号"), "1234", "序列号过短");
        refuses(new DigitsOnlyInput("序列号"), "1234a", "序列号只能含有数字，请检查您填写的内容！");
        refuses(new SixDigitInput("密码"), "1234567", "密码是6位数字，请检查您填写的内容！");
        // A leading zero is accepted, so the input is checked as text, not parsed as a number.
        assertTrue(new SixDigitInput("密码").validate("012345"));
    }

    @Test
    public void emailCustomChecks() {
        refuses(new EmailValidator(), "a b@example.com", "通行证账号含有空格，请检查您填写的内容！");
        refuses(new EmailValidator(), "name", "请填写完整的通行证账号（如name@example.com）");
        refuses(new EmailValidator(), "name@example", "请填写正确的通行证账号（如name@example.com）");
        assertTrue(new EmailValidator().validate("name@example.com"));
    }

    @Test
    public void passwordsAreHashedAndCheckedAgainstTheAccount() {
        PasswordValidator password = new PasswordValidator();
        assertTrue(password.validate("abc"));
        // The value kept is a 32-character hex digest of what was typed, not the password itself.
        assertEquals("9098b617171e5464c43a69093fed6963", password.getValue());

        // The comparison with the account's name before the @ ignores case.
        refuses(new UsernameValidator("密码", "Name12@example.com"), "NAME12", "密码不能和用户名相同");
        refuses(new UsernameValidator("密码", "name1@example.com"), "aaaaaaa", "密码过于简单，请重新填写");
        UsernameValidator strong = new UsernameValidator("密码", "name1@example.com");
        assertTrue(strong.validate("abc12345"));
        assertEquals(Integer.valueOf(3), strong.getStrength());
    }

    @Test
    public void phoneAndPointsAndUrlRules() {
        NumberCodeValidator phone = new NumberCodeValidator("手机号", false);
        assertTrue(phone.validate("13800138000"));
        // An 11-digit number not starting with 1 fails on format, while a letter within 11
        // characters fails on digits.
        refuses(new NumberCodeValidator("手机号", false), "23800138000", "手机号格式错误，请检查您填写的内容！");
        refuses(new NumberCodeValidator("手机号", false), "1380013800", "手机号是11位数字，请检查您填写的内容！");
        refuses(new NumberCodeValidator("手机号", false), "1380013800a", "手机号只能是数字，请检查您填写的内容！");

        assertTrue(new PointsValidator().validate("100"));
        refuses(new PointsValidator(), "30", "点数不能低于50！");
        // 75 is above the minimum of 50 but not a multiple of it.
        refuses(new PointsValidator(), "75", "点数必须是50的倍数！");
        refuses(new PointsValidator(), "1x", "点数必须是整数，请检查您填写的内容！");

        assertTrue(new UrlValidator().validate("https://h5.example.com/a"));
        refuses(new UrlValidator(), "ftp://h5.example.com", "URL格式不正确");
        // A host without a dot, such as localhost, is refused just like a wrong scheme.
        refuses(new UrlValidator(), "http://localhost", "URL格式不正确");
    }

    @Test
    public void qrTopUpChecksSourceTypeAccountAndAmount() {
        assertTrue(new QrTopUpValidator().validate(
                "{\"d\":{\"urs\":\"name@example.com\",\"type\":1,\"amount\":100},\"l\":{\"p\":\"x\"}}"));
        refuses(new QrTopUpValidator(),
                "{\"d\":{\"urs\":\"name@example.com\",\"type\":3,\"amount\":100},\"l\":{\"p\":\"x\"}}",
                "二维码点卡充值：充值类型不合法！");
        refuses(new QrTopUpValidator(),
                "{\"d\":{\"urs\":\"name\",\"type\":1,\"amount\":100},\"l\":{\"p\":\"x\"}}",
                "二维码点卡充值：通行证格式不合法！");
        // Type 2 with 60 points is refused on amount, while type 1 with 100 passes above.
        refuses(new QrTopUpValidator(),
                "{\"d\":{\"urs\":\"name@example.com\",\"type\":2,\"amount\":60},\"l\":{\"p\":\"x\"}}",
                "二维码点卡充值：充值点数不合法！");
        refuses(new QrTopUpValidator(), "not json", "二维码点卡充值：格式不合法！");
    }
}
