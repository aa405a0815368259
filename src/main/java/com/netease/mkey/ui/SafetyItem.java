/*
 * Pairs a tap-handler code with the text shown for one safety-check finding; both are fixed at
 * construction.
 */
package com.netease.mkey.ui;

/**
 * Written from its callers (no copy stands in the tree): a problem the safety check found, with the
 * way the screen handles a tap on it (1: change the password, 0: a message).
 */
class SafetyItem {
	final int handler;
	final String description;

	SafetyItem(int handler, String description) {
		this.handler = handler;
		this.description = description;
	}
}
