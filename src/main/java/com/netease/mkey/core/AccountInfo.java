package com.netease.mkey.core;

import java.io.Serializable;

/**
 * Written from its callers (no copy stands in the tree): a bound account, the account itself and the
 * form the screens show; the safety screens' name, id, display name and the group of names of one
 * account (a stored entry's key and value).
 */
public class AccountInfo implements Serializable {
    public String urs;
    public String displayUrs;
    public String name;
    public String accountId;
    public String displayName;
    public String group;

    public AccountInfo(DataStructure.EncodedEntry entry) {
        urs = name = accountId = entry.key;
        displayUrs = displayName = group = entry.value;
    }
}
