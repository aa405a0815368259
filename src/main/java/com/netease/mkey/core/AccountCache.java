/*
 * A single static slot shared by the whole process, which callers assign and read directly.
 */
package com.netease.mkey.core;

/**
 * Written from its caller: the account list the push receiver loads once and keeps for later
 * pushes (null until loaded).
 */
public class AccountCache {
    public static DataStructure.CredentialStore accounts;
}
