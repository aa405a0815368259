package com.netease.epay.sdk.base.hybrid.common;

/**
 * The data of a bridge call, read from its JSON by the message's own constructor.
 */
public class BaseMsg {
}
