/*
 * A single-method listener; implementers receive DataPoint objects one at a time.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.base.datacoll.DataPoint;

/**
 * Told each data point sent at once.
 */
public interface DCListener {
    void dc(DataPoint dataPoint);
}
