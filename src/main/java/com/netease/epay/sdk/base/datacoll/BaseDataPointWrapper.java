package com.netease.epay.sdk.base.datacoll;

/**
 * A DataPoint with only what its caller gives.
 */
public class BaseDataPointWrapper extends DataPointWrapper {
}
