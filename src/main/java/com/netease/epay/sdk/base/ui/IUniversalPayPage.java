package com.netease.epay.sdk.base.ui;

/**
 * A page of the universal (aggregate) pay flow.
 */
public interface IUniversalPayPage {
}
