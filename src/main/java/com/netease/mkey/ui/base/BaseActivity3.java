/*
 * A base activity whose only addition is a starting flag, which is true from construction until a
 * subclass clears it.
 */
package com.netease.mkey.ui.base;

import com.netease.mkey.activity.BaseActivity;

/**
 * Written from its callers (no copy stands in the tree): the base of the widget's launch helper, which
 * clears {@link #starting} before its own setup.
 */
public class BaseActivity3 extends BaseActivity {
    protected boolean starting = true;
}
