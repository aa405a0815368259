// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

public interface IDeviceInfoPopulate {

    class AndroidDevicePopulate implements IDeviceInfoPopulate {
        public static final AndroidDevicePopulate INSTANCE = new AndroidDevicePopulate();
    }
}
