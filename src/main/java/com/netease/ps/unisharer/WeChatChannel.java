/*
 * Share channel built on the WeChat open SDK. The constructor registers the app id from resources,
 * and subclasses then fill in scene, label and icon. createTarget returns a target only when
 * WeChat is installed and new enough. That target's share builds a WXMediaMessage from the
 * ShareContent through WeChatMessageBuilder and sends it with the channel's scene.
 */
package com.netease.ps.unisharer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatChannel extends ShareChannel {
	
	/**
	 * Set by subclass constructors after this constructor has run. The targets read these fields
	 * each time they are called, not when they are created.
	 */
	protected int scene;
	protected IWXAPI api;
	protected String label;
	protected Drawable icon;
	
	public WeChatChannel(Context context) {
		final Resources res = context.getResources();
		final int idAppId = app.res.StringIds.wechatAppId;
		api = WXAPIFactory.createWXAPI(context, res.getString(idAppId), true);
		api.registerApp(res.getString(idAppId));
	}
	
	private String buildTransaction(final String type) {
		// For a webpage share this yields "1:" followed by the current millis, so each request
		// gets its own transaction string.
		return (type == null ? ":" : (type + ":")) + System.currentTimeMillis();
	}
	
	/**
	 * Lets ShareTargetFinder drop system share activities from package com.tencent.mm once this
	 * channel has offered its own target.
	 */
	@Override
	public boolean accepts(ResolveInfo rInfo) {
		ActivityInfo aInfo = rInfo.activityInfo;
		if (aInfo.applicationInfo.packageName.equals("com.tencent.mm")) {
			return true;
		}
		return false;
	}
	
	@Override
	public ShareTarget createTarget(final ShareContent content, ResolveInfo rInfo) {

		if (!api.isWXAppInstalled()) {
			return null;
		}
		// Returns null when the installed app reports a supported API level below this fixed
		// threshold.
		if (api.getWXAppSupportAPI() < 0x21020001) {
			return null;
		}
		
		return new ShareTarget() {
			@Override
			public String getId() {
				// The id includes the scene, so session and timeline targets of the same app are
				// kept apart in history and ordering.
				return "com.tencent.mm:" + scene;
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
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction(content.contentType + "");
				req.message = new WeChatMessageBuilder(content).getMessage();
				req.scene = scene;
				api.sendReq(req);
			}
			
		};
	}
	
	public static class WeChatMessageBuilder {
		private WXMediaMessage message = new WXMediaMessage();
		
		/**
		 * A content type other than 1, 0 or 4 leaves mediaObject unset. A null title or
		 * description throws a RuntimeException at share time.
		 */
		public WeChatMessageBuilder(ShareContent content) {
			// set mediaObject by content type: 1 webpage, 0 text, 4 image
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

		public WXMediaMessage getMessage() {
			return message;
		}

		public WeChatMessageBuilder setImage(Bitmap image) {
			message.mediaObject = new WXImageObject(image);
			return this;
		}
		
		public WeChatMessageBuilder setText(String msg) {
			message.mediaObject = new WXTextObject(msg);
			return this;
		}
		
		public WeChatMessageBuilder setThumbnail(Bitmap thumbnail) {
			if (thumbnail == null) {
				return this;
			}
			
			// The thumbnail is scaled to 150 by 150 and compressed under 32768 bytes. If no
			// quality fits, thumbData is set to null.
			final int kMaxLength = 32768;
			Bitmap result = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
			if (result == null) {
				return this;
			}
			
			message.thumbData = ThumbnailCompressor.compressBelowLimit(result, kMaxLength);
			return this;
		}
		
		public WeChatMessageBuilder setTitleAndDescription(String title, String description) {
			if (title == null || description == null) {
				throw new RuntimeException("title and msg are required");
			}
			
			message.title = title;
			message.description = description;
			return this;
		}
		
		public WeChatMessageBuilder setWebpage(String url) {
			message.mediaObject = new WXWebpageObject(url);
			return this;
		}
	}

}
