/*
 * Generic reply envelope that Gson serializes as code, msg and result. Static factories build
 * success replies under Code.OK with msg SUCCESS unless one is given. Error replies take a caller
 * code, or -1 with msg ERROR by default. The String-typed ERROR and SUCCESS shortcuts fill result
 * with an empty string rather than null, so Gson still writes the member.
 */
package com.netease.mkey.h5.jssdk.result;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Result<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("result")
    public T data;

    /**
     * Leaves code at 0 and msg and data null until they are set.
     */
    public Result() {
    }

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Result<String> ERROR() {
        return ERROR(-1, "ERROR", "");
    }

    public static Result<String> OnResultError(int errorCode, String message) {
        return ERROR(errorCode, message, "");
    }

    public static Result<String> ERROR(int code, String msg) {
        return ERROR(code, msg, "");
    }

    /**
     * A String third argument binds here rather than to the generic overload below, because this
     * overload is more specific; both build the same Result.
     */
    public static Result<String> ERROR(int code, String msg, String data) {
        return new Result<>(code, msg, data);
    }

    public static <T> Result<T> ERROR(int code, String msg, T data) {
        return new Result<>(code, msg, data);
    }

    public static final String MSG_SUCCESS = "SUCCESS";

    public static Result<String> SUCCESS() {
        return SUCCESS(MSG_SUCCESS, "");
    }

    public static <T> Result<T> SUCCESS(String msg, T data) {
        return new Result<T>(Code.OK, msg, data);
    }

    public static <T> Result<T> SUCCESS(T data) {
        return new Result<T>(Code.OK, MSG_SUCCESS, data);
    }

    /**
     * Source retention drops the annotation after compilation, so Code serves only as a holder of
     * int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
        int OK = 200;
        int CANCEL = 40002;
        int SAVE_ERROR = 40006;
    }

    public @interface ErrorMsg {
        String SAVE_ERROR = "\u4fdd\u5b58\u5931\u8d25";
    }


}
