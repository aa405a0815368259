/*
 * Holds one compile-time constant, ENABLE_LOG, fixed to false in this build.
 */
package com.netease.mkey;

/**
 * Flags of this build: a release build, which logs only WARN and above.
 */
public final class BuildFlags {
	public static final boolean ENABLE_LOG = false;
}
