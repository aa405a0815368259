package com.netease.mkey.activity;

/**
 * Base of the screens that host fragments of another library.
 */
public class BaseFragmentActivity extends BaseActivity {
}
