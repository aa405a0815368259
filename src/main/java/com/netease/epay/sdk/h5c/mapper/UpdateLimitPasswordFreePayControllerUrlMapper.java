/*
 * Adds nothing to BasePasswordFreePayUpdateControllerUrlMapper except a constructor that passes
 * the key on, which @Keep keeps through code shrinking.
 */
package com.netease.epay.sdk.h5c.mapper;

import androidx.annotation.Keep;

/**
 * The "setPasswdFreePayLimit" route served by the page of its scene, for the password-free payment it names.
 */
public class UpdateLimitPasswordFreePayControllerUrlMapper extends BasePasswordFreePayUpdateControllerUrlMapper {

    @Keep
    public UpdateLimitPasswordFreePayControllerUrlMapper(String key) {
        super(key);
    }
}
