/*
 * Share channel built on the Yixin SDK. The constructor registers the app id from resources, and
 * subclasses then fill in scene, label and icon. createTarget offers a target whenever Yixin is
 * installed. That target's share builds a YXMessage from the ShareContent through
 * YixinMessageBuilder and sends it with the channel's scene.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YixinChannel extends ShareChannel {
	
	/**
	 * Set by subclass constructors after this constructor has run. The targets read them when
	 * called.
	 */
	protected int scene;
	protected IYXAPI api;
	protected String label;
	protected Drawable icon;
	
	public YixinChannel(Context context) {
		final Resources res = context.getResources();
		api = YXAPIFactory.createYXAPI(context, res.getString(app.res.StringIds.yixinAppId));
		api.registerApp();
	}
	
	private String buildTransaction(final String type) {
		// Gives e.g. "0:" followed by the current millis for a text share, so each request gets
		// its own transaction string.
		return (type == null ? ":" : (type + ":")) + System.currentTimeMillis();
	}
	
	/**
	 * Lets ShareTargetFinder skip system share activities from package im.yixin once this channel
	 * has produced a target.
	 */
	@Override
	public boolean accepts(ResolveInfo rInfo) {
		ActivityInfo aInfo = rInfo.activityInfo;
		if (aInfo.applicationInfo.packageName.equals("im.yixin")) {
			return true;
		}
		return false;
	}
	
	@Override
	public ShareTarget createTarget(final ShareContent content, ResolveInfo rInfo) {

		// Only installation is checked here, with no version threshold.
		if (!api.isYXAppInstalled()) {
			return null;
		}
		
		return new ShareTarget() {
			@Override
			public String getId() {
				// The scene is part of the id, so the session and timeline targets have separate
				// history entries.
				return "im.yixin:" + scene;
			}

			@Override
			public String getLabel() {
				return label;
			}

			@Override
			public Drawable getIcon() {
				return icon;
			}

			@Override
			public void share() {
				final SendMessageToYX.Req req = new SendMessageToYX.Req();
				req.transaction = buildTransaction(content.contentType + "");
				req.message = new YixinMessageBuilder(content).getMessage();
				req.scene = scene;
				api.sendRequest(req);
			}
			
		};
	}
	
	public static class YixinMessageBuilder {
		private YXMessage message = new YXMessage();
		
		/**
		 * A content type other than 1, 0 or 4 leaves messageData unset. A null title or
		 * description throws a RuntimeException when share runs.
		 */
		public YixinMessageBuilder(ShareContent content) {
			// set messageData by content type: 1 webpage, 0 text, 4 image
			if (content.contentType == 1) {
				setWebpage(content.url);
			} else if (content.contentType == 0) {
				setText(content.text);
			} else if (content.contentType == 4) {
				setImage(content.image);
			}
			// then set title and description
			setTitleAndDescription(content.title, content.description);
			// set thumbnail
			setThumbnail(content.thumbnail);
		}

		public YXMessage getMessage() {
			return message;
		}

		public YixinMessageBuilder setImage(Bitmap image) {
			message.messageData = new YXImageMessageData(image);
			return this;
		}
		
		public YixinMessageBuilder setText(String msg) {
			message.messageData = new YXTextMessageData(msg);
			return this;
		}
		
		public YixinMessageBuilder setThumbnail(Bitmap thumbnail) {
			if (thumbnail == null) {
				return this;
			}
			
			// Scaled to 150 by 150 and compressed under 32768 bytes. thumbData becomes null if no
			// quality fits.
			final int kMaxLength = 32768;
			Bitmap result = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
			if (result == null) {
				return this;
			}
			
			message.thumbData = ThumbnailCompressor.compressBelowLimit(result, kMaxLength);
			return this;
		}
		
		public YixinMessageBuilder setTitleAndDescription(String title, String description) {
			if (title == null || description == null) {
				throw new RuntimeException("title and msg are required");
			}
			
			message.title = title;
			message.description = description;
			return this;
		}
		
		public YixinMessageBuilder setWebpage(String url) {
			message.messageData = new YXWebPageMessageData(url);
			return this;
		}
	}

}
