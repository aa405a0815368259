/*
 * Plain record of three public strings, all null until set.
 */
package com.netease.epay.sdk.base.error;

/**
 * How a server code is shown: the code it maps to and its level.
 */
public class ErrorCodeConfig {
    public String code;
    public String mappingCode;
    public String level;
}
