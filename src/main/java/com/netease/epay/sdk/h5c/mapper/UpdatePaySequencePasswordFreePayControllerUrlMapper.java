/*
 * Adds nothing to BasePasswordFreePayUpdateControllerUrlMapper except a constructor that passes
 * the key on, which @Keep keeps through code shrinking, as its sibling does.
 */
package com.netease.epay.sdk.h5c.mapper;

import androidx.annotation.Keep;

/**
 * The "setPasswdFreePaySequence" route served by the page of its scene, for the password-free payment it names.
 */
public class UpdatePaySequencePasswordFreePayControllerUrlMapper extends BasePasswordFreePayUpdateControllerUrlMapper {

    @Keep
    public UpdatePaySequencePasswordFreePayControllerUrlMapper(String key) {
        super(key);
    }
}
