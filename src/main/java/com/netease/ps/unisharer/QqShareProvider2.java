/*
 * Offers one share target for a single app package and shares by opening a built URL with
 * ACTION_VIEW. accepts() picks the ResolveInfo by package name, and createTarget() wraps the
 * content in a ShareTarget whose share() builds the URL from the content, shareId and targetId.
 * Subclasses set icon, label and targetId after the super constructor runs.
 */
package com.netease.ps.unisharer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import app.share.res.ShareStrings;

/**
 * 通过 mqqapi:// 链接拉起手机QQ进行分享。
 * */
public class QqShareProvider2 extends ShareChannel {

	protected int requestCode;
	protected Activity activity;
	protected Drawable icon;
	protected String label;
	protected String shareId;
	/**
	 * 0 or 1 selects the base URL in QqShareUrlBuilder, and the value is also part of the target's
	 * id.
	 */
	protected int targetId;
	
	public QqShareProvider2(Activity activity) {
		this(activity, 0);
	}
	
	public QqShareProvider2(Activity activity, int requestCode) {
		this.activity = activity;
		
		this.requestCode = requestCode;
		
		shareId = activity.getResources().getString(ShareStrings.shareId);
	}

	@Override
	public boolean accepts(ResolveInfo info) {
		if (info.activityInfo.applicationInfo.packageName.equals("com.tencent.mobileqq")) {
			return true;
		}
		return false;
	}

	@Override
	public ShareTarget createTarget(final ShareContent content, final ResolveInfo info) {
		return new ShareTarget() {
			@Override
			public String getLabel() {
				return label;
			}
			
			@Override
			public Drawable getIcon() {
				return icon;
			}
			
			@Override
			public String getId() {
				// The package name plus targetId, ending in :1 for targetId 1, keeps the two
				// targets apart in share history.
				return "com.tencent.mobileqq:" + targetId;
			}
			
			@Override
			public void share() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(new QqShareUrlBuilder(content, shareId, targetId).build());
				
				try {
					// If no activity handles the URL, the ActivityNotFoundException is caught and
					// nothing else happens.
					activity.startActivityForResult(intent, requestCode);
				} catch (ActivityNotFoundException e) {
				}
			}
		};
	}
	
	public static class QqShareUrlBuilder {
		StringBuffer url;
		
		/**
		 * Only targetId 0 and 1 set url. Parameters are then appended in a fixed order: share_id,
		 * url for link content, title and description, and finally image_url.
		 */
		public  QqShareUrlBuilder(ShareContent content, String shareId, int targetId) {
			if(targetId==0){
				url = new StringBuffer("mqqapi://share/to_fri?src_type=app&version=1&file_type=news");
			}else if(targetId==1){
				url = new StringBuffer("mqqapi://share/to_qzone?src_type=app&version=1&file_type=news");
			}
			url.append("&share_id=" + shareId);

			// 1: 链接
			if (content.contentType == 1) {
				appendShareUrl(content.url);
			}
			appendTitleAndMessage(content.title, content.description);

			if (content instanceof ImageUrlSource) {
				appendImageUrl(((ImageUrlSource) content).getImageUrl());
			}
		}

		public Uri build() {
			return Uri.parse(url.toString());
		}

		public QqShareUrlBuilder appendImageUrl(String imageUrl) {
			// Values are Base64-encoded with NO_WRAP so no line breaks enter the query; getBytes
			// uses the platform default charset.
			url.append("&image_url=" + Base64.encodeToString(imageUrl.getBytes(), Base64.NO_WRAP));
			return this;
		}

		public QqShareUrlBuilder appendTitleAndMessage(String title, String msg) {
			// A null title or description throws, so any content passed to the builder must set
			// both.
			if (title == null || msg == null) {
				throw new RuntimeException("title and msg are required");
			}
			url.append("&title=" + Base64.encodeToString(title.getBytes(), Base64.NO_WRAP));
			url.append("&description=" + Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP));
			return this;
		}

		public QqShareUrlBuilder appendShareUrl(String shareUrl) {
			url.append("&url=" + Base64.encodeToString(shareUrl.getBytes(), Base64.NO_WRAP));
			return this;
		}
	}
}
