/*
 * Maps its route to an H5C page purely through ControllerUrlMapping, passing its key on; @Keep
 * keeps the constructor through code shrinking.
 */
package com.netease.epay.sdk.h5c.mapper;

import androidx.annotation.Keep;

import com.netease.epay.sdk.h5c.ControllerUrlMapping;

/**
 * The "resetPwd" route served by the page of its scene, when the registration names one.
 */
public class ResetPwdUrlMapper extends ControllerUrlMapping {

    @Keep
    public ResetPwdUrlMapper(String key) {
        super(key);
    }
}
