package com.netease.mkey.core;

import java.io.Serializable;

/**
 * Written from its callers (no copy stands in the tree): a bound account, the account itself and the
 * form the screens show.
 */
public class AccountInfo implements Serializable {
    public String urs;
    public String displayUrs;
}
