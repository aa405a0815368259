/*
 * Plain data holder for one share: a type code, text fields and optional bitmaps, of which the
 * constructor sets only text.
 */
package com.netease.ps.unisharer;

import android.graphics.Bitmap;

public class ShareContent {
	
	public int contentType;	// 0 消息，1 链接，4 图片
	public String title;
	public String description;
	public Bitmap image;
	public Bitmap thumbnail;
	public String text;
	public String url;
	
	public ShareContent(String text) {
		this.text = text;
	}
}
