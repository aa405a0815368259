/*
 * Builds login records that pair an account credential as request with a token credential as
 * response. Each type is made through static create methods over private constructors. LoginResult
 * is itself a Request, so it can sit inside another pair.
 */
package com.netease.mkey.login;

public final class LoginResult extends LoginPair implements LoginPair.Request {
    private static final long serialVersionUID = 1L;

    private LoginResult(AccountCredential req, TokenCredential resp) {
        super(req, resp);
    }

    public static LoginResult create(AccountCredential req, TokenCredential resp) {
        return new LoginResult(req, resp);
    }

    public static final class AccountCredential implements LoginPair.Request {
        private static final long serialVersionUID = 1L;
        private final String account;
        /**
         * Transient, so it is not written on serialization and a deserialized credential returns
         * null from getToken.
         */
        private final transient String token;
        private final LoginType type;

        private AccountCredential(String account, String token, LoginType type) {
            this.account = account;
            this.token = token;
            this.type = type;
        }

        public static LoginResult.AccountCredential create(String account, String token, LoginType type) {
            return new LoginResult.AccountCredential(account, token, type);
        }

        public final String getAccount() {
            return this.account;
        }

        public LoginType getType() {
            return this.type;
        }

        public final String getToken() {
            return this.token;
        }

        /**
         * Shows type name, code and account but not the token; for example, "MobilePwd-30/name".
         */
        public String toString() {
            return this.type.name() + "-" + this.type.getCode() + "/" + this.account;
        }
    }

    public static final class TokenCredential implements LoginPair.Response {
        private static final long serialVersionUID = 1L;
        private final String id;
        private final String token;
        /**
         * Transient and not final: a deserialized credential has code 0 and so is not ok, and
         * setCode lets error paths overwrite it.
         */
        private transient int code;

        /**
         * Error form: id and token are empty strings and only the code is kept.
         */
        private TokenCredential(int code) {
            this.code = code;
            this.id = "";
            this.token = "";
        }

        /**
         * Success form: the code is fixed at 200, the value isOk checks for.
         */
        private TokenCredential(String id, String token) {
            this.code = 200;
            this.id = id;
            this.token = token;
        }

        public static LoginResult.TokenCredential create(int code) {
            return new LoginResult.TokenCredential(code);
        }

        public static LoginResult.TokenCredential create(String id, String token) {
            return new LoginResult.TokenCredential(id, token);
        }

        public final int getCode() {
            return this.code;
        }

        public final String getToken() {
            return this.token;
        }

        public final boolean isOk() {
            return this.code == 200;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void onCode(int code) {
        }

        public String toString() {
            return "id " + this.id + " token " + this.token;
        }
    }
}
