/*
 * Maps its route to an H5C page purely through ControllerUrlMapping and adds nothing but passing
 * its key on; @Keep keeps the constructor through code shrinking.
 */
package com.netease.epay.sdk.h5c.mapper;

import androidx.annotation.Keep;

import com.netease.epay.sdk.h5c.ControllerUrlMapping;

/**
 * The "universalPay" route served by the page of its scene, when the registration names one.
 */
public class UniversalPayControllerUrlMapper extends ControllerUrlMapping {

    @Keep
    public UniversalPayControllerUrlMapper(String key) {
        super(key);
    }
}
