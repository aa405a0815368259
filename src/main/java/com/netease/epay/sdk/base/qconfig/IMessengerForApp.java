/*
 * The app returns a boolean for each message sent.
 */
package com.netease.epay.sdk.base.qconfig;

/**
 * The app's "MessengerForSDK": messages the SDK sends the app.
 */
public interface IMessengerForApp {
    boolean send(String act, String element);
}
