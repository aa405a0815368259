/*
 * Wraps one ServerApi built with the given time offset and turns its failures into a LoadException
 * carrying the error message.
 */
package com.netease.mkey.core;

import android.content.Context;

/**
 * Written from its caller: loads the token's bound accounts from the server by the token's
 * session; a failed load is raised with the server's or the network's reason.
 */
public class AccountLoader {

    public static class LoadException extends Exception {
        private final String reason;

        public LoadException(String reason) {
            super(reason);
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }

    private final ServerApi api;

    public AccountLoader(Context context, Long serverTimeOffset) {
        api = new ServerApi(context, serverTimeOffset);
    }

    /**
     * The session goes to the notification configuration call, whose store is returned as is. The
     * kept reason is also the exception's message.
     */
    public DataStructure.CredentialStore loadAccounts(String session) throws LoadException {
        try {
            return api.fetchNotificationConfig(session);
        } catch (ServerApi.ApiException e) {
            throw new LoadException(e.getErrorMessage());
        }
    }
}
