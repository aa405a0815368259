/*
 * Marks content that can supply an image URL; QqShareUrlBuilder checks for it with instanceof.
 */
package com.netease.ps.unisharer;

public interface ImageUrlSource {
	public String getImageUrl();
}
