/*
 * Resolves an image URL for a view from local sources in a fixed order: the resourceIds map, then
 * an asset path from remoteUrls read with MiscUtils.readAsset, then the disk cache of serialized
 * CachedData keyed by a hash of the URL. If none of these ends the request, the view is queued in
 * pendingCallbacks under its URL. Only the first request for a URL calls startDownload; later ones
 * join its list. Registering always removes the view from every list first, so each view waits on
 * at most one URL at a time.
 */
package com.netease.mkey.gamecenter.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import app.image2.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BaseImageLoader {
	public BaseImageLoader(Context context, String name, int version, int cacheSizeOnDisk) {
		diskCache = DiskCache.openCache(context, name, version, cacheSizeOnDisk);
		pendingCallbacks = new HashMap<String, ArrayList<PendingRequest>>();
		this.context = context;
	}

	protected com.jakewharton.disklrucache.DiskLruCache diskCache;
	protected HashMap<String, ArrayList<PendingRequest>> pendingCallbacks;
	protected Context context;

	protected static final class PendingRequest {
		public View view;
		public BaseImageLoader.LoadCallback callback;
		public Object tag;

		public PendingRequest(View view, String url, BaseImageLoader.LoadCallback callback, Object tag) {
			this.view = view;
			this.callback = callback;
			this.tag = tag;
		}
	}

	/**
	 * Rebuilds every URL's list without this view, so retargeting a view drops its earlier wait.
	 * Returns true only when the URL already had a list, which tells load that a download for it
	 * was already started.
	 */
	protected boolean registerRequest(View view, String url, LoadCallback cb, Object tag) {
		for (String u : pendingCallbacks.keySet()) {
			ArrayList<PendingRequest> r = pendingCallbacks.get(u);
			if (r == null)
				continue;
			ArrayList<PendingRequest> newList = new ArrayList<PendingRequest>();
			for (PendingRequest p : r) {
				if (!p.view.equals(view))
					newList.add(p);
			}
			pendingCallbacks.put(u, newList);
		}
		// A null URL only clears the view's old registrations, which is how cancelRequest works.
		if (url == null)
			return false;
		ArrayList<PendingRequest> l = pendingCallbacks.get(url);
		if (l == null) {
			l = new ArrayList<PendingRequest>();
			l.add(new PendingRequest(view, url, cb, tag));
			pendingCallbacks.put(url, l);
			return false;
		} else {
			l.add(new PendingRequest(view, url, cb, tag));
			return true;
		}
	}

	public void cancelRequest(View view) {
		registerRequest(view, null, null, null);
	}

	/**
	 * Wraps the raw bytes so DiskCache can store them as one Java-serialized object.
	 */
	public static final class CachedData implements Serializable {
		private static final long serialVersionUID = 3963422687582226310L;
		public byte[] data;
	}

	/**
	 * Disk key made by hashing the URL's bytes in the platform default charset and hex-encoding
	 * the digest with MiscUtils.
	 */
	protected String hashKey(String url) {
		return MiscUtils.toHex(MiscUtils.sha1(url.getBytes()));
	}

	public interface LoadCallback {
		public void onResourceId(View view, int id, Object tag);

		public void onEmpty(View view, Object tag);

		public void onRemoteData(View view, byte[] data, Object tag);

		public void onRawData(View view, byte[] data, Object tag);
	}

	protected HashMap<String, Integer> resourceIds;
	protected HashMap<String, String> remoteUrls;

	/**
	 * With noCache false, a hit in resourceIds or remoteUrls is final: older waits for the view
	 * are cancelled and the method returns. With noCache true, the local result is shown as a
	 * placeholder and lookup goes on to disk and network; for example a URL found in resourceIds
	 * gets onResourceId and then, with no disk entry, is registered for download.
	 */
	public void load(View target, String url, LoadCallback cb, boolean noCache, Object tag) {
		boolean loaded = false;
		if (resourceIds != null) {
			Integer r = resourceIds.get(url);
			if (r != null) {
				loaded = true;
				if (!noCache) {
					cancelRequest(target);
					cb.onResourceId(target, r, tag);
					return;
				} else {
					cb.onResourceId(target, r, tag);
				}
			}
		}
		if (remoteUrls != null) {
			String rs = remoteUrls.get(url);
			if (rs != null) {
				byte[] data = MiscUtils.readAsset(context, rs);
				// Missing or empty asset data counts as a miss, so the method falls through to
				// onEmpty and the disk lookup.
				if (data != null && data.length != 0) {
					loaded = true;
					if (!noCache) {
						cancelRequest(target);
						cb.onRemoteData(target, data, tag);
						return;
					} else {
						cb.onRemoteData(target, data, tag);
					}
				}
			}
		}
		// onEmpty fires only when neither map produced anything, before the disk or network result
		// arrives.
		if (!loaded)
			cb.onEmpty(target, tag);
		String key = hashKey(url);
		CachedData cd = (CachedData) DiskCache.getObject(diskCache, key);
		if (cd != null) {
			cancelRequest(target);
			cb.onRawData(target, cd.data, tag);
			return;
		}
		// A false return means this is the first waiter for the URL, so only this call starts a
		// download.
		if (!registerRequest(target, url, cb, tag)) {
			startDownload(url);
		}
	}

	/**
	 * Stores under the same hashed key that load reads, so a later load of this URL hits disk.
	 */
	public void saveToDisk(String url, byte[] data) {
		CachedData cd = new CachedData();
		cd.data = data;
		DiskCache.putObject(diskCache, hashKey(url), cd);
	}

	public BaseImageLoader setRemoteUrls(HashMap<String, String> remoteUrls) {
		this.remoteUrls = remoteUrls;
		return this;
	}

	@SuppressLint("NewApi")
	protected void startDownload(String url) {
		throw null;
	}
}
