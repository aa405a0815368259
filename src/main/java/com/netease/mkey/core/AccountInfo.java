/*
 * Wraps a stored entry and copies its key and value into the field names the various screens read,
 * so each screen finds the account under the name it expects.
 */
package com.netease.mkey.core;

import java.io.Serializable;

/**
 * Written from its callers (no copy stands in the tree): a bound account, the account itself and the
 * form the screens show; the safety screens' name, id, display name and the group of names of one
 * account (a stored entry's key and value), and the name and token the lock screens log in with; it
 * is the stored entry itself to the newer lock fragments the older lock screen hands it to.
 */
public class AccountInfo extends DataStructure.EncodedEntry {
    public String urs;
    public String displayUrs;
    public String name;
    public String accountId;
    public String displayName;
    public String group;
    public String username;
    public String token;

    public AccountInfo(DataStructure.EncodedEntry entry) {
        super(entry.key, entry.value, entry.category);
        // Key and value fan out: an entry with key "a" and value "b" gives urs, name, accountId
        // and username "a", and displayUrs, displayName, group and token "b".
        urs = name = accountId = username = entry.key;
        displayUrs = displayName = group = token = entry.value;
    }

    // The account extra as the screens that read an AccountInfo are handed it: an AccountInfo, the
    // newer screens' stored entry, or the account's name alone.
    public static AccountInfo from(Serializable extra) {
        // A bare name becomes an entry whose key and value are both that name, with category 0.
        // Null and AccountInfo pass through unchanged, and any other type is cast to an entry.
        if (extra instanceof String) {
            return new AccountInfo(new DataStructure.EncodedEntry((String) extra, (String) extra, 0));
        }
        if (extra == null || extra instanceof AccountInfo) {
            return (AccountInfo) extra;
        }
        return new AccountInfo((DataStructure.EncodedEntry) extra);
    }
}
