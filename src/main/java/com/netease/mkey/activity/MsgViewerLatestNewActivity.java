/*
 * Adds no members and behaves exactly as MsgViewerLatestActivity under its own class name.
 */
package com.netease.mkey.activity;

public class MsgViewerLatestNewActivity extends MsgViewerLatestActivity {

}
