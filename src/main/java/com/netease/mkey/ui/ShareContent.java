/*
 * Share content that also carries an image URL and exposes it through ImageUrlSource so the
 * sharing library can read it; the URL stays null until setImageUrl is called.
 */
package com.netease.mkey.ui;

import com.netease.ps.unisharer.ImageUrlSource;

/**
 * Written from its caller (SharableWebActivity): share content that also names its image, so QQ
 * links carry it.
 */
public class ShareContent extends com.netease.ps.unisharer.ShareContent implements ImageUrlSource {
	private String imageUrl;

	public ShareContent(String text) {
		super(text);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}
}
