/*
 * CommonEntranceActivity implements it, returning the controller action name from its intent.
 */
package com.netease.epay.sdk.base.ui;

/**
 * A page that shows nothing of its own while it runs a controller's action.
 */
public interface IPageWithoutUI {
    String getControllerAction();
}
