// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

import java.util.HashMap;

public class SentryOptions {
    private IDeviceInfoPopulate deviceInfoPopulate;
    private String dsn;
    private HashMap<String, String> userInfo;
    private boolean debug;

    public SentryOptions setDeviceInfoPopulate(IDeviceInfoPopulate populate) {
        this.deviceInfoPopulate = populate;
        return this;
    }

    public SentryOptions setDsn(String dsn) {
        this.dsn = dsn;
        return this;
    }

    public SentryOptions setUserInfo(HashMap<String, String> userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public HashMap<String, String> getUserInfo() {
        return userInfo;
    }

    public SentryOptions setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
