/*
 * Implemented by pages that load a downgrade's H5 address themselves.
 */
package com.netease.epay.sdk.base.api;

/**
 * A page that opens the H5 page of a downgrade itself.
 */
public interface IDemotePage {
    void gotoH5(String url);
}
