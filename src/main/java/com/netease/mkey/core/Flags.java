/*
 * Two mutable static switches, both false until some caller sets them.
 */
package com.netease.mkey.core;

public class Flags {

    public static boolean enabled = false;
    public static boolean enabledAlt = false;

}
