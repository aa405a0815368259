/*
 * Single-method callback that receives the account key urs and the alias it should now carry.
 */
package com.netease.mkey.ui;

/**
 * Written from its caller (no copy stands in the tree): told the account and its new alias once the
 * alias dialog accepts it.
 */
public interface AliasEditListener {
    void onAliasEdit(String urs, String alias);
}
