/*
 * Stores the activity and controller for subclasses. CommonEntranceActivity calls execute once,
 * right after creating the instance reflectively, so subclass constructors must keep this exact
 * signature.
 */
package com.netease.epay.sdk.base.ui;

import com.netease.epay.sdk.controller.BaseController;

/**
 * The work a CommonEntranceActivity runs for its controller (made by name with this constructor).
 */
public abstract class AbsPreCheckAction {
    protected final SdkActivity act;
    protected final BaseController controller;

    public AbsPreCheckAction(SdkActivity act, BaseController controller) {
        this.act = act;
        this.controller = controller;
    }

    public abstract void execute();
}
