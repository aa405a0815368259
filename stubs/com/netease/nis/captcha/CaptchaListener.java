// Stand-in for the captcha SDK's listener (com.netease.nis.captcha), which no registry serves; no captcha
// runs here, so nothing calls it.
package com.netease.nis.captcha;

public interface CaptchaListener {
}
