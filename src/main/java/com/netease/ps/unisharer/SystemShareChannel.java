/*
 * Shares through ordinary ACTION_SEND activities, skipping packages listed in a string-array
 * resource. buildShareIntent maps the content type to a MIME type and extras and writes images to
 * app-private files exposed through a FileProvider. share() aims the intent at one activity and
 * grants it read access. accepts() throws, so createTarget() and its null result for excluded
 * packages do the filtering.
 */
package com.netease.ps.unisharer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.res.LayoutIds;
import app.image2.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class SystemShareChannel extends ShareChannel {

	protected Context context;
	private List<String> excludedPackages;
	
	public SystemShareChannel(Context context) {
		this.context = context;
		// The exclusion list is read once, at construction.
		excludedPackages = Arrays.asList(context.getResources().getStringArray(LayoutIds.mainLayout));
	}
	
	/**
	 * info is passed as null, so the thumbnail fallback runs for any receiver.
	 */
	public static Intent createShareIntent(Context context, ShareContent content, boolean skipStream) {
		return buildShareIntent(context, content, skipStream, null);
	}
	
	/**
	 * info may be null; the fallback step then attaches without checking its package name.
	 */
	public static Intent buildShareIntent(Context context, ShareContent content, boolean skipStream, ResolveInfo info) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// Any type other than 0, 1 or 4 sets no MIME type and no text; only the title extras and a
		// possible thumbnail are added.
		int type = content.contentType;
		// 0: 消息, 1: 链接, 4: 图片
		if (type == 0) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content.description);
			intent.putExtra("sms_body", content.description);
		} else if (type == 1) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content.text);
			intent.putExtra("sms_body", content.text);
		} else if (type == 4) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_TEXT, content.text);
			intent.putExtra("sms_body", content.text);
			// Image content without an image throws; with skipStream set, the image is neither
			// saved nor attached.
			if (content.image != null) {
				if (!skipStream) {
					Uri uri = saveBitmapToUri(context, content.image, "image.jpg");
					if (uri != null) {
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					}
				}
			} else {
				throw new RuntimeException("You must specify image field for image type");
			}
		}

		// When no stream is attached yet, the image, or else the thumbnail, is attached unless
		// info names a package in the listLayout array. For example, type 0 with only a thumbnail
		// and info == null gets thumb.jpg as EXTRA_STREAM.
		if (!intent.hasExtra(Intent.EXTRA_STREAM) && !skipStream) {
			Bitmap thumbnail = content.image != null ? content.image : content.thumbnail;
			List<String> needAttachList = Arrays.asList(context.getResources().getStringArray(LayoutIds.listLayout));
			if ((info == null || !needAttachList.contains(info.activityInfo.packageName)) && thumbnail != null) {
				Uri uri = saveBitmapToUri(context, thumbnail, "thumb.jpg");
				if (uri != null) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
			}
		}
		
		// The title is set as both EXTRA_TITLE and EXTRA_SUBJECT, so receivers reading either one
		// get it.
		intent.putExtra(Intent.EXTRA_TITLE, content.title);
		intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
		return intent;
	}

	public static Uri saveBitmapToUri(Context context, Bitmap bitmap, String filename) {
		// Files go to a fixed directory under getFilesDir with a fixed name, so each call
		// overwrites the previous image.jpg or thumb.jpg.
		File outputPath = new File(context.getFilesDir(), "com.netease.ps.unisharer/images");
		outputPath.mkdirs();
		File output = new File(outputPath, filename);
		
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(output);
			// JPEG at quality 75. The method returns null only when the file cannot be opened;
			// otherwise the Uri comes from the fixed FileProvider authority.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
		} catch (FileNotFoundException e) {
			Logger.logError(e);
			return null;
		}
		
		Uri uri = FileProvider.getUriForFile(context, "com.netease.ps.unisharer.fileprovidercompat", output);

		return uri;
	}

	@Override
	public boolean accepts(ResolveInfo info) {
		throw new RuntimeException("This provider method should never be called");
	}
	
	@Override
	public ShareTarget createTarget(final ShareContent content, final ResolveInfo info) {
		if (isExcluded(info)) {
			return null;
		}
		
		return new ShareTarget() {
			@Override
			public String getLabel() {
				return info.activityInfo.loadLabel(context.getPackageManager()).toString();
			}
			
			@Override
			public Drawable getIcon() {
				return info.activityInfo.loadIcon(context.getPackageManager());
			}
			
			@Override
			public String getId() {
				ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				return componentName.flattenToShortString();
			}
			
			@Override
			public void share() {
				ComponentName componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

				Intent intent = buildShareIntent(context, content, false, info);
				if (intent == null) {
					return;
				}
				
				// A copy of the intent is aimed at this exact activity, so no chooser appears.
				intent = new Intent(intent);
				intent.setComponent(componentName);
				
				if (intent.hasExtra(Intent.EXTRA_STREAM)) {
					// Read access is granted to the receiving package both explicitly and by flag,
					// so the receiver can open the FileProvider Uri.
					context.grantUriPermission(info.activityInfo.packageName, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				context.startActivity(intent);
			}
		};
	}

	public boolean isExcluded(ResolveInfo resolveInfo) {
		// Exact match on package name against the excluded list.
		for (String excluded : excludedPackages) {
			if (excluded.equals(resolveInfo.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}
}
