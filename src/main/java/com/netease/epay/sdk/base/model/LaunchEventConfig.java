/*
 * Two string switches, one for launch info and one for exit info, read as plain fields.
 */
package com.netease.epay.sdk.base.model;

/**
 * Whether the launch and exit state infos are collected ("N" turns one off).
 */
public class LaunchEventConfig {
    public String launchInfoConfig;
    public String exitInfoConfig;
}
