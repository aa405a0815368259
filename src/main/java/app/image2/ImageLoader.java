/*
 * Loads remote images into ImageViews through two cache levels: decoded bitmaps keyed by URL and
 * size in BitmapCache2, and the byte-level loading inherited from ViewDataLoader. A request first
 * checks the bitmap cache. On a miss it goes to ViewDataLoader.load, which answers through the
 * ImageLoadCallback methods or calls onMissing to start a RemoteFetchTask download. Bytes from
 * either path reach loadAndCache, which decodes them one at a time under a shared lock, caches the
 * bitmap and shows it only if the view still wants a result.
 */
package app.image2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader extends ViewDataLoader {
	/**
	 * Maps each view to its latest decode task; an entry is removed when the view registers a new
	 * request or when the task finishes.
	 */
	protected HashMap<View, PeriodicTask> pendingLoads;
	protected BitmapCache2 cache;
	// 解码时加锁，保证只有一个在工作
	protected Object lock = new Object();

	public ImageLoader(Context context, String cacheDirName, int fetchInParallel, int processInParallel) {
		this(context, cacheDirName, fetchInParallel, processInParallel, null);
	}

	public ImageLoader(Context context, String cacheDirName,
			int fetchInParallel, int processInParallel, BitmapCache2 cache) {
		super(context, cacheDirName, fetchInParallel, processInParallel);
		if (cache == null) {
			this.cache = new BitmapCache2();
		} else {
			this.cache = cache;
		}
		pendingLoads = new HashMap<View, PeriodicTask>();
	}

	public interface BitmapCallback {
		public void onBitmapReady(Bitmap bitmap);
	}

	public void loadRemoteBitmap(String url, int width, int height,
			BitmapCallback callback) {
		// A throwaway view lets the view-based pipeline serve a caller that only wants a bitmap;
		// making a new one per call keeps such requests from replacing each other.
		ImageView dummy = new ImageView(context);
		displayImage(dummy, url, width, height, new ResourceCallback(this, width, height,
				callback));
	}

	// URL的尺寸也相关
	protected String cacheKey(String url, int width, int height) {
		// The size is part of the key, so one URL cached at 100x80 and at 200x160 gives two
		// entries, 100x80:u and 200x160:u.
		return width + "x" + height + ":" + url;
	}

	public void displayImage(ImageView imageView, String url, int width,
			int height, ImageLoadCallback callback) {
		displayImageWithTag(imageView, url, width, height, callback, null);
	}

	public void displayImageWithTag(ImageView imageView,
			String url, int width, int height, ImageLoadCallback callback, Object tag) {
		displayImageWithFlag(imageView, url, width, height, callback, false, tag);
	}

	public void displayImageWithFlag(ImageView imageView,
			String url, int width, int height, ImageLoadCallback callback,
			boolean skipCache, Object tag) {
		displayImageFull(imageView, url, width, height, callback, skipCache, tag, null);
	}

	public void displayImageFull(ImageView imageView, String url, int width,
			int height, ImageLoadCallback callback, boolean skipCache,
			Object tag, Activity activity) {

		if (callback == null) {
			callback = defaultCallback;
		}

		ImageRequest req = new ImageRequest(tag, url, width, height, skipCache);
		req.withActivity(activity);

		Bitmap bitmap = cache.getBitmap(cacheKey(url, width, height));
		if (bitmap != null) {
			callback.showBitmap(imageView, bitmap, req);
			cancelPending(imageView);
		} else {
			super.load(imageView, url, callback, skipCache, req);
		}
	}

	protected static final class ImageRequest {
		public boolean skipCache;
		public Object tag;
		public String url;
		public int width;
		public int height;
		public Activity activity;

		public ImageRequest(Object tag, String url, int width, int height,
				boolean skipCache) {
			this.tag = tag;
			this.url = url;
			this.skipCache = skipCache;
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			return "(" + tag + ", " + url + ")";
		}

		public static Object getTag(Object obj) {
			ImageRequest wrapper = (ImageRequest) obj;
			return wrapper.tag;
		}

		public ImageRequest withActivity(Activity activity) {
			this.activity = activity;
			return this;
		}
	}

	// identify the pending request for each ImageView
	@Override
	protected boolean registerCallback(View view, String url,
			ViewDataCallback callback, Object payload) {
		// Forgetting the view's previous decode task lets that task's onDone see that it is no
		// longer current.
		pendingLoads.remove(view);
		return super.registerCallback(view, url, callback, payload);
	}

	protected void loadAndCache(final ImageLoadCallback callback,
			final ImageView view, final String url,
			final ImageRequest request, final byte[] data, final boolean store) {
		// 再查一次，有可能
		final String key = cacheKey(url, request.width, request.height);
		// Another request for the same URL and size may have filled the cache since these bytes
		// arrived, in which case decoding is skipped.
		Bitmap bitmap = cache.getBitmap(key);
		if (bitmap != null) {
			callback.showBitmap(view, bitmap, request);
			return;
		}

		PeriodicTask task = new PeriodicTask() {
			private Bitmap result;

			@Override
			public void tick() {
				// The lock makes decodes run one at a time across the loader, and the cache check
				// inside it means two tasks for the same key decode only once.
				synchronized (lock) {
					result = cache.getBitmap(key);
					if (result != null) {
						// 只有一个在工作
						return;
					}
					result = BitmapUtils.decodeBytes(data, request.width, request.height);
					if (store && result != null) {
						cache.putBitmap(key, result);
					}
				}
			}

			@Override
			public void onDone() {
				// 如果没有waiting requests，说明这个请求被取消了
				boolean cancelled = true;
				// A task that is no longer in pendingLoads for its view still shows its result if
				// the view has any request waiting in pendingRequests; with none, it is treated as
				// cancelled and dropped.
				if (this != pendingLoads.get(view)) {
					// 用一种简单粗暴的方法判断它是否被取消，确定无pending的request则忽略这次请求
					for (String url : pendingRequests.keySet()) {
						ArrayList<PendingRequest> reqs = pendingRequests.get(url);
						for (PendingRequest req : reqs) {
							if (req.view == view) {
								cancelled = false;
								break;
							}
						}
						if (!cancelled) {
							break;
						}
					}
					if (cancelled) {
						return;
					}
				}
				pendingLoads.remove(view);
				// A failed decode leaves the view untouched.
				if (result != null) {
					callback.showBitmap(view, result, request);
				}
			}
		};
		// Registered before start so that onDone can find this task.
		pendingLoads.put(view, task);
		task.start();
	}

	public abstract class ImageLoadCallback implements ViewDataCallback {
		public abstract void hideView(ImageView view, Object payload);
		public abstract void showResource(ImageView view, int resource, Object payload);
		public abstract void drawBitmap(ImageView view, Bitmap bitmap, Object payload);

		/**
		 * Uses the request's activity, or else the loader's context when it is an Activity. With
		 * no activity the callback always proceeds, and a finishing activity suppresses it.
		 */
		private boolean isActive(Object payload) {
			Activity activity = ((ImageRequest) payload).activity;
			if (activity == null) {
				Context context = ImageLoader.this.context;
				if (context instanceof Activity) {
					activity = (Activity) context;
				}
			}
			if (activity == null) {
				return true;
			}
			if (activity == null || activity.isFinishing()) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public void onMiss(View view, Object payload) {
			if (!isActive(payload)) {
				return;
			}
			hideView((ImageView) view, ImageRequest.getTag(payload));
		}

		@Override
		public void onInteger(View view, int val, Object payload) {
			if (!isActive(payload)) {
				return;
			}
			showResource((ImageView) view, val, ImageRequest.getTag(payload));
		}

		@Override
		public void onBytes(View view, byte[] data, Object payload) {
			if (!isActive(payload)) {
				return;
			}

			final ImageRequest request = (ImageRequest) payload;
			// Raw bytes are decoded and, unless the request skips the cache, the bitmap is stored.
			loadAndCache(this, (ImageView) view, request.url, request, data,
					!request.skipCache);
		}

		@Override
		public void onCachedBytes(View view, byte[] data, Object payload) {
			showDecoded((ImageView) view, data, payload);
		}

		private void showDecoded(ImageView view, byte[] data, Object payload) {
			if (!isActive(payload)) {
				return;
			}

			// 两级缓存，变成decoded的了
			ImageRequest request = (ImageRequest) payload;
			// Bytes from the cache are always decoded into the bitmap cache, whatever skipCache
			// says.
			loadAndCache(this, view, request.url, request, data, true);
		}

		public void showBitmap(ImageView view, Bitmap bitmap, Object payload) {
			if (!isActive(payload)) {
				return;
			}
			drawBitmap(view, bitmap, ImageRequest.getTag(payload));
		}
	}

	protected class RemoteFetchTask extends
			AsyncTask<String, Integer, byte[]> {
		private String url;

		public RemoteFetchTask(String url) {
			this.url = url;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			try {
				// A plain GET with 5 s to connect and 30 s to read; any status other than 200, or
				// a request error, yields null.
				HttpHelper.Response resp = HttpHelper.requestResponse(0, url,
						null, null, 5 * 1000, 30 * 1000);
				if (resp.statusCode != 200) {
					return null;
				}

				// The body is handed to store before returning, and this runs on the background
				// thread.
				store(url, resp.body);
				return resp.body;
			} catch (HttpHelper.RequestException e) {
				Logger.logError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// On failure, every request waiting for the URL is dropped without a callback.
			if (result == null) {
				pendingRequests.remove(url);
				return;
			}

			ArrayList<PendingRequest> reqs = pendingRequests.get(url);
			if (reqs == null) {
				return;
			}
			// Each waiting view gets a decode at its own request size; a callback of another type
			// throws.
			for (PendingRequest req : reqs) {
				if (req.callback instanceof ImageLoadCallback) {
					ImageLoadCallback callback = (ImageLoadCallback) req.callback;
					ImageView view = (ImageView) req.view;
					loadAndCache(callback, view, url, (ImageRequest) req.payload, result, true);
				} else {
					throw new RuntimeException(
	"Please use OnImageLoadCallback instead of OnRemoteDataRenderListener");
				}
			}
			// The URL entry is removed only after all its requests have been handed to
			// loadAndCache.
			pendingRequests.remove(url);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMissing(String url) {
		RemoteFetchTask task = new RemoteFetchTask(url);
		// From API 11, execute runs tasks one after another, so the thread pool is chosen to let
		// downloads overlap.
		if(Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Used when a caller passes no callback: a miss hides the view but keeps its layout space,
	 * while a resource or a bitmap makes it visible again.
	 */
	private ImageLoadCallback defaultCallback = new ImageLoadCallback() {
		@Override
		public void hideView(ImageView view, Object payload) {
			view.setVisibility(View.INVISIBLE);
		}

		@Override
		public void showResource(ImageView view, int resource, Object payload) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(resource);
		}

		@Override
		public void drawBitmap(ImageView view, Bitmap bitmap, Object payload) {
			view.setVisibility(View.VISIBLE);
			view.setImageBitmap(bitmap);
		}
	};
}
