/*
 * Holds shared lists of server return codes, grouped by how the SDK reacts to them, and an enum of
 * codes the SDK makes itself.
 */
package com.netease.epay.sdk.base.error;

import java.util.ArrayList;
import java.util.List;

/**
 * Server return codes that the SDK handles in groups, and its own result codes.
 */
public class ErrorConstant {
    /**
     * All lists start empty here. final only fixes the list reference, so the contents are shared
     * process-wide and may change at run time, and ArrayList gives no locking across threads.
     */
    public static final List<String> alertErrorList = new ArrayList<>();
    public static final List<String> tipsErrorCode = new ArrayList<>();
    public static final List<String> gobalExitErrorCodes = new ArrayList<>();
    public static final List<String> changeBankList = new ArrayList<>();
    public static final List<String> changeBankNeedUpdateList = new ArrayList<>();
    public static final List<String> balanceErrorList = new ArrayList<>();

    /**
     * Each constant pairs a code with its message; USER_ABORT's code is FC0000.
     */
    public enum CUSTOM_CODE {
        USER_ABORT("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1");

        private final String code;
        private final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
