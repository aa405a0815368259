/*
 * Adds bitmap decoding and network fetching to BaseImageLoader. loadImageFull first checks an
 * in-memory cache keyed by size and URL, then falls back to the base load. Downloads run in an
 * AsyncTask that saves the bytes to disk and then renders for every view waiting on that URL.
 * renderBitmap decodes on a BackgroundTask thread under a shared lock and may store the result in
 * memory. pendingRequests records the latest decode task per view, so a stale decode does not
 * overwrite a newer image. RequestParams travels in the tag slot of every callback, and
 * ImageLoadCallback turns the raw events into UI calls.
 */
package com.netease.mkey.gamecenter.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.netease.mkey.core.Logger;
import com.netease.mkey.util.HttpClient2;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader extends BaseImageLoader {
	protected BitmapMemoryCache memoryCache;
	/**
	 * Latest decode task per view; registerRequest removes the view's entry, so any decode already
	 * running for it becomes superseded.
	 */
	protected HashMap<View, BackgroundTask> pendingRequests;
	/**
	 * Serializes decoding across this loader's tasks, so two tasks for the same key decode it only
	 * once.
	 */
	protected Object lock = new Object();

	public abstract class ImageLoadCallback implements LoadCallback {
		/**
		 * Uses the request's activity, or else the loader's context when it is an Activity; with
		 * neither, events are delivered. The tag must be a RequestParams.
		 */
		private boolean isActivityAlive(Object tag) {
			Activity activity = ((RequestParams) tag).activity;
			if (activity == null && context instanceof Activity) {
				activity = (Activity) context;
			}
			if (activity == null)
				return true;
			if (activity == null || activity.isFinishing()) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Disk bytes always go into the memory cache, whatever the request's skipMemoryCache says.
		 */
		private void renderRawData(ImageView target, byte[] data, Object tag) {
			if (!isActivityAlive(tag))
				return;
			RequestParams p = (RequestParams) tag;
			renderBitmap(this, target, p.imageUrl, p, data, true);
		}

		@Override
		public void onResourceId(View target, int resourceId, Object tag) {
			if (!isActivityAlive(tag))
				return;
			showResource((ImageView) target, resourceId, RequestParams.getTag(tag));
		}

		@Override
		public void onEmpty(View target, Object tag) {
			if (!isActivityAlive(tag))
				return;
			hideImage((ImageView) target, RequestParams.getTag(tag));
		}

		@Override
		public void onRemoteData(View target, byte[] data, Object tag) {
			if (!isActivityAlive(tag))
				return;
			RequestParams p = (RequestParams) tag;
			// Asset bytes are cached in memory unless the request asked to skip the cache.
			renderBitmap(this, (ImageView) target, p.imageUrl, p, data, !p.skipMemoryCache);
		}

		@Override
		public void onRawData(View target, byte[] data, Object tag) {
			renderRawData((ImageView) target, data, tag);
		}

		/* ui callback */
		public abstract void showBitmap(ImageView target, android.graphics.Bitmap bitmap, Object tag);

		/* ui callback */
		public abstract void hideImage(ImageView target, Object tag);

		/* ui callback */
		public abstract void showResource(ImageView target, int drawableId, Object tag);

		/* ui callback */
		public void onBitmapReady(ImageView target, android.graphics.Bitmap bitmap, Object tag) {
			if (!isActivityAlive(tag))
				return;
			// Passes the caller's own tag, unwrapped from RequestParams, to the UI callback.
			showBitmap(target, bitmap, RequestParams.getTag(tag));
		}

	}

	public ImageLoader(Context context, String name, int version, int cacheSizeOnDisk,
			BitmapMemoryCache cache) {
		super(context, name, version, cacheSizeOnDisk);
		// Without a shared cache, each loader gets its own cache using 20% of the heap.
		if (cache == null) {
			memoryCache = new BitmapMemoryCache();
		} else {
			memoryCache = cache;
		}
		pendingRequests = new HashMap<View, BackgroundTask>();
	}

	@Override
	protected boolean registerRequest(View view, String url, LoadCallback cb, Object tag) {
		// Dropping the view's task here makes onFinished treat an older running decode as
		// superseded.
		pendingRequests.remove(view);
		return super.registerRequest(view, url, cb, tag);
	}

	protected class DownloadTask extends AsyncTask<String, Integer, byte[]> {
		private String url;

		public DownloadTask(String url) {
			this.url = url;
		}

		@Override
		protected byte[] doInBackground(String... arg0) {
			try {
				// Only a 200 status counts; the body is saved to disk before being returned, so
				// later loads of the URL hit disk.
				HttpClient2.HttpResponse2 rs = HttpClient2.sendRequest(0, url, null, null, 5000, 30000);
				if (rs.statusCode != 200) {
					return null;
				}
				saveToDisk(url, rs.body);
				return rs.body;
			} catch (HttpClient2.HttpException e) {
				Logger.logException(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] rs) {
			super.onPostExecute(rs);
			if (rs == null) {
				pendingCallbacks.remove(url);
				return;
			}
			ArrayList<PendingRequest> l = pendingCallbacks.get(url);
			if (l == null)
				return;

			for (PendingRequest p : l) {
				LoadCallback cb1 = p.callback;
				// Every waiter on a download must use ImageLoadCallback; any other callback type
				// throws here.
				if (!(cb1 instanceof ImageLoadCallback)) {
					throw new RuntimeException("Please use OnImageLoadCallback instead of OnRemoteDataRenderListener");
				}
				ImageLoadCallback cb = (ImageLoadCallback) cb1;
				ImageView view = (ImageView) p.view;
				renderBitmap(cb, view, url, (RequestParams) p.tag, rs, true);
			}
			pendingCallbacks.remove(url);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void startDownload(String url) {
		DownloadTask task = new DownloadTask(url);
		// On API 11 and above, execute runs tasks one after another, so the thread pool executor
		// is named explicitly to let downloads overlap.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else
			task.execute(new String[0]);
	}

	protected static final class RequestParams {
		public Object tag;
		public int width;
		public int height;
		public String imageUrl;
		public boolean skipMemoryCache;
		public Activity activity;

		public static Object getTag(Object tag) {
			RequestParams p = (RequestParams) tag;
			return p.tag;
		}

		public RequestParams setActivity(Activity act) {
			this.activity = act;
			return this;
		}

		public RequestParams(Object tag, String url, int width, int height, boolean noCache) {
			this.tag = tag;
			imageUrl = url;
			skipMemoryCache = noCache;
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "(" + tag + ", " + imageUrl + ")";
		}
	}

	protected String cacheKey(String url, int width, int height) {
		// Example: 100, 80 and a URL give "100x80:" plus the URL, so one URL at different sizes is
		// cached separately.
		return width + "x" + height + ":" + url;
	}

	public void loadImage(ImageView iv, String url, int width, int height, ImageLoadCallback cb) {
		loadImageWithTag(iv, url, width, height, cb, null);
	}

	public void loadImageWithTag(ImageView iv, String url, int width, int height, ImageLoadCallback cb,
			Object tag) {
		loadImageWithCache(iv, url, width, height, cb, false, tag);
	}

	public void loadImageWithCache(ImageView iv, String url, int width, int height, ImageLoadCallback cb,
			boolean ignoreCache, Object tag) {
		loadImageFull(iv, url, width, height, cb, ignoreCache, tag, null);

	}

	private ImageLoadCallback defaultCallback = new ImageLoadCallback() {

		@Override
		public void showBitmap(ImageView target, Bitmap bitmap, Object tag) {
			target.setVisibility(View.VISIBLE);
			target.setImageBitmap(bitmap);
		}

		@Override
		public void hideImage(ImageView target, Object tag) {
			target.setVisibility(View.INVISIBLE);
		}

		@Override
		public void showResource(ImageView target, int drawableId, Object tag) {
			target.setVisibility(View.VISIBLE);
			target.setImageResource(drawableId);
		}

	};

	/**
	 * The memory cache is checked even when ignoreCache is true; that flag only changes the base
	 * load and the memory caching of asset data.
	 */
	public void loadImageFull(ImageView iv, String url, int width, int height, ImageLoadCallback cb,
			boolean ignoreCache, Object tag, Activity activity) {
		if (cb == null) {
			cb = defaultCallback;
		}
		RequestParams p = new RequestParams(tag, url, width, height, ignoreCache);
		p.setActivity(activity);
		String key = cacheKey(url, width, height);
		Bitmap bitmap = memoryCache.getBitmap(key);
		if (bitmap != null) {
			cb.onBitmapReady(iv, bitmap, p);
			// Clears any older download wait or decode task for the view, so it cannot later
			// replace this bitmap.
			cancelRequest(iv);
			return;
		}
		super.load(iv, url, cb, ignoreCache, p);
	}

	protected void renderBitmap(final ImageLoadCallback callback, final ImageView view, final String url,
			final RequestParams params, final byte[] data, final boolean memoryCache) {
		final String key = cacheKey(url, params.width, params.height);
		// Another request may have decoded the same key meanwhile; a hit is delivered at once and
		// no task is recorded.
		Bitmap bm = this.memoryCache.getBitmap(key);
		if (bm != null) {
			callback.onBitmapReady(view, bm, params);
			return;
		}
		BackgroundTask bt = new BackgroundTask() {
			private Bitmap bitmap;

			@Override
			public void runInBackground() {
				synchronized (lock) {
					// make sure no one is still doing this for us
					bitmap = ImageLoader.this.memoryCache.getBitmap(key);
					if (bitmap != null) {
						// skip
					} else {
						// The requested width and height act as the decode box; a decode failure
						// leaves bitmap null.
						bitmap = BitmapDecoder.decodeBitmap(data, params.width, params.height);
						if (memoryCache && bitmap != null) {
							ImageLoader.this.memoryCache.putBitmap(key, bitmap);
						}
					}
				}
			}

			@Override
			public void onFinished() {
				// a superseded task only renders while the view still has a pending download
				if (this != pendingRequests.get(view)) {
					boolean isThereImmeditaRequest = false;
					for (String requestUrl : pendingCallbacks.keySet()) {
						ArrayList<PendingRequest> al = pendingCallbacks.get(requestUrl);
						// Compares views by identity, while registerRequest compares them with
						// equals.
						for (PendingRequest iter : al) {
							if (iter.view == view) {
								isThereImmeditaRequest = true;
								break;
							}
						}
						if (isThereImmeditaRequest)
							break;
					}
					if (!isThereImmeditaRequest)
						return;
				}
				// Clears the entry so later checks do not match this finished task; a null bitmap
				// leaves the view as it is.
				pendingRequests.remove(view);
				if (bitmap != null) {
					callback.onBitmapReady(view, bitmap, params);
				}
			}
		};
		// Recorded before start2 so that onFinished sees this task as current unless a later
		// request for the view replaces it.
		pendingRequests.put(view, bt);
		bt.start2();
	}
}
