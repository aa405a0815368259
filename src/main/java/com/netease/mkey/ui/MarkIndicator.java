/*
 * Writes a mark into the activity's progress wheel, setting the colour first and then the text.
 */
package com.netease.mkey.ui;

/**
 * Written from its caller (no copy stands in the tree): shows the safety check's mark in the
 * screen's wheel, green from 70 up and in the brand colour below.
 */
class MarkIndicator {
	private final SafetyExamineActivity activity;

	MarkIndicator(SafetyExamineActivity activity) {
		this.activity = activity;
	}

	void setMark(int mark) {
		// The threshold is inclusive: a mark of 70 is green, while 69 takes the brand colour.
		activity.mProgressWheel.setTextColor(mark >= 70 ? SafetyExamineActivity.greenColor : SafetyExamineActivity.brandColor);
		activity.mProgressWheel.setText(String.valueOf(mark));
	}
}
