// Stand-in for the captcha SDK (com.netease.nis.captcha), which no registry serves; no captcha is shown here.
package com.netease.nis.captcha;

public class Captcha {
    public enum CloseType {
        USER_CLOSE
    }
}
