/*
 * Holds shared constants of the H5 container; besides the nested enum it has no members.
 */
package com.netease.epay.sdk.h5c;

/**
 * The H5 container's constants.
 */
public class Constants {
    /**
     * Why an H5C page was finished: only a normal finish of the last page ends the flow by itself.
     */
    public enum ActivityFinishReason {
        NORMAL, ERROR_PARAM, ERROR_PAGE
    }
}
