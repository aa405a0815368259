package com.netease.mkey.ui;

import com.netease.mkey.ui.base.BaseActivity2;

/**
 * Written from its caller (no copy stands in the tree): the screen the account management opens to
 * unbind an account that has dynamic passwords on. The caller passes it nothing and calls none of
 * its members, so nothing more of it is written.
 */
public class UnbindActivity extends BaseActivity2 {
}
