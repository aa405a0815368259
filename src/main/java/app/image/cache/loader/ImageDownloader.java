package app.image.cache.loader;

import android.content.Context;

import app.image2.DiskCacheUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Written from its caller (init/MkeyApp): fetches the given icon urls once into a disk cache.
 */
public class ImageDownloader {
	private final DiskLruCache cache;

	public ImageDownloader(Context context, String path, int version, long maxSize) {
		cache = DiskCacheUtils.openCache(context, path, version, maxSize);
	}

	public void setUrls(final String[] urls) {
		if (cache == null || urls == null || urls.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					download(url);
				}
			}
		}, "ImageDownloader").start();
	}

	private void download(String url) {
		String key = Integer.toHexString(url.hashCode()).toLowerCase(Locale.ENGLISH);
		try {
			if (cache.get(key) != null) {
				return;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			DiskLruCache.Editor editor = cache.edit(key);
			if (editor == null) {
				return;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = editor.newOutputStream(0)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				editor.commit();
			} catch (Exception e) {
				editor.abort();
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
