/*
 * Delivers data for a view by key in a fixed order. It checks an in-memory integer map, then a
 * string map naming an asset to read, then the disk cache under a digest of the key. When nothing
 * is cached, the view is queued as a pending request, and onMissing fires only for the first
 * request on that key. Each view has at most one pending request, because every registration first
 * removes the view from all queues.
 */
package app.image2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewDataLoader {
	
	protected com.jakewharton.disklrucache.DiskLruCache storage;
	/**
	 * Maps an unhashed key to views waiting on it; a key's list may stay in the map empty after
	 * its views are removed.
	 */
	protected HashMap<String, ArrayList<PendingRequest>> pendingRequests;
	protected HashMap<String, Integer> integerValues;
	protected HashMap<String, String> stringValues;
	protected Context context;

	public ViewDataLoader(Context context, String category, int cacheVersion, int numCacheFiles) {
		this.storage = DiskCacheUtils.openCache(context, category, cacheVersion, numCacheFiles);
		this.pendingRequests = new HashMap<String, ArrayList<PendingRequest>>();
		this.context = context;
	}

	/**
	 * Returns true when the key already had a list, meaning a fetch is presumably underway: view A
	 * on "k" creates the list and returns false, so load calls onMissing; view B on "k" appends
	 * and returns true, so no second onMissing occurs.
	 */
	protected boolean registerCallback(View view, String key, ViewDataLoader.ViewDataCallback callback, Object payload) {
		for ( String pendingKey : this.pendingRequests.keySet() ) {
			ArrayList<PendingRequest> pendingRequests = this.pendingRequests.get(pendingKey);
			if ( pendingRequests == null ) {
				continue;
			}
			ArrayList<PendingRequest> remainingPendingRequests = new ArrayList<ViewDataLoader.PendingRequest>();
			for ( PendingRequest pendingRequest : pendingRequests ) {
				if ( !pendingRequest.view.equals(view) ) {
					remainingPendingRequests.add(pendingRequest);
				}
			}
			// Views are compared with equals, and a view's old request is dropped whatever key it
			// was for.
			this.pendingRequests.put(pendingKey, remainingPendingRequests);
		}
		if ( key == null ) {
			return false;
		}
		ArrayList<PendingRequest> pendingRequests = this.pendingRequests.get(key);
		if ( pendingRequests == null ) {
			pendingRequests = new ArrayList<PendingRequest>();
			pendingRequests.add(new PendingRequest(view, key, callback, payload));
			this.pendingRequests.put(key, pendingRequests);
			return false;
		} else {
			pendingRequests.add(new PendingRequest(view, key, callback, payload));
			return true;
		}
	}
	
	public void cancelPending(View view) {
		this.registerCallback(view, null, null, null);
	}

	protected String hashKey(String key) {
		return MiscUtils.toHex(MiscUtils.digest(key.getBytes()));
	}

	public void load(View view, String key, ViewDataLoader.ViewDataCallback callback, boolean callImmediately, Object payload) {
		boolean hasEarlyValue = false;
		// Check if there's an integer value for this.
		if ( this.integerValues != null ) {
			Integer intValue = this.integerValues.get(key);
			if ( intValue != null ) {
				// With callImmediately the early value is delivered and loading still continues to
				// the disk cache; otherwise pending requests for the view are cancelled and
				// loading stops here.
				if ( callImmediately ) {
					hasEarlyValue = true;
					callback.onInteger(view, intValue, payload);
				} else {
					this.cancelPending(view);
					callback.onInteger(view, intValue, payload);
					return;
				}	
			}
		}
		if ( this.stringValues != null ) {
			String assetKey = this.stringValues.get(key);
			byte[] bytes;
			if ( assetKey != null && (bytes = MiscUtils.readAsset(this.context, assetKey)) != null && bytes.length != 0 ) {
				if ( callImmediately ) {
					hasEarlyValue = true;
					callback.onBytes(view, bytes, payload);
				} else {
					this.cancelPending(view);
					callback.onBytes(view, bytes, payload);
					return;
				}
			}
		}
		// onMiss fires only when no integer or asset value was delivered, before the disk lookup.
		if ( !hasEarlyValue ) {
			callback.onMiss(view, payload);
		}
		
		// Cache keys are the hex digest of the key bytes in the platform default charset; store
		// uses the same hashing, so the two stay consistent.
		String cachedkey = hashKey(key);
		CacheEntry orig = (CacheEntry) DiskCacheUtils.readObject2(this.storage, cachedkey);

		if ( orig != null ) {
			this.cancelPending(view);
			callback.onCachedBytes(view, orig.data, payload);
		} else if ( !this.registerCallback(view, key, callback, payload) ) {
			onMissing(key);
		}
	}
	
	public void store(String key, byte[] data) {
		CacheEntry entry = new CacheEntry();
		entry.data = data;
		// store only writes the cache; it does not deliver to views waiting in pendingRequests.
		key = this.hashKey(key);
		DiskCacheUtils.writeObject(this.storage, key, entry);
	}
	
	public ViewDataLoader setIntegerValues(HashMap<String, Integer> config) {
		this.integerValues = config;
		return this;
	}
	
	public static final class CacheEntry implements Serializable {
  	private static final long serialVersionUID = 3963422687582226310L;
  	public byte[] data;
  }
	
	protected static final class PendingRequest {
		public View view;
		public ViewDataLoader.ViewDataCallback callback;
		public Object payload;
		/**
		 * The key argument is not kept; the map that holds the request already records it.
		 */
		public PendingRequest(View view, String key, ViewDataLoader.ViewDataCallback callback, Object payload) {
			this.view = view;
			this.callback = callback;
			this.payload = payload;
		}
	}
	
	@SuppressLint("NewApi")
	protected void onMissing(String key) {
		// throw null raises a NullPointerException, so any subclass that can reach a cache miss
		// overrides this method.
		throw null;
	}
	
	public static interface ViewDataCallback {
		public void onCachedBytes(View view, byte[] data, Object payload);
		public void onBytes(View view, byte[] data, Object payload);
		public void onInteger(View view, int integer, Object payload);
		public void onMiss(View view, Object payload);
	}

}
