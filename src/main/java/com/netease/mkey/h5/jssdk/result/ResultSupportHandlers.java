/*
 * Reply payload that lists handler names as a set under "handlers" and, separately, per-handler
 * entries with a permission flag under "list". It is wrapped in a Result through
 * RESULT_TYPE_TOKEN.
 */
package com.netease.mkey.h5.jssdk.result;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Set;

public class ResultSupportHandlers {

    /**
     * Its private fields have no SerializedName, so Gson writes them under the names handler and
     * hasPermission; hasPermission stays false unless setHasPermission is called.
     */
    public static class HandlerConfig {
        private String handler;
        private boolean hasPermission;

        public HandlerConfig(String handler) {
            this.handler = handler;
        }

        public void setHasPermission(boolean hasPermission) {
            this.hasPermission = hasPermission;
        }
    }

    @SerializedName("handlers")
    public Set<String> handlers;

    @SerializedName("list")
    public List<HandlerConfig> configs;

    public ResultSupportHandlers(Set<String> handlers, List<HandlerConfig> configs) {
        this.handlers = handlers;
        this.configs = configs;
    }

    public static final TypeToken<Result<ResultSupportHandlers>> RESULT_TYPE_TOKEN
            = new TypeToken<Result<ResultSupportHandlers>>() {
    };
}
