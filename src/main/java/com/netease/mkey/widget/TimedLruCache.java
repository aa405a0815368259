/*
 * LRU cache keyed by String whose entries expire a fixed time after insertion, measured on the
 * elapsedRealtime clock. By default it holds 15 entries for 300000 ms (five minutes). An expired
 * entry is not removed on lookup; it stays until LRU eviction, remove or clear. For example, an
 * entry put at time 1000 with the default TTL expires at 301000. getIfFresh with a 60000 margin
 * already returns null after 241000.
 */
package com.netease.mkey.widget;

import android.os.SystemClock;

import androidx.collection.LruCache;

public class TimedLruCache<T> {

	private static class Entry<T> {
		public T value;
		public long expiresAt;
	}

	private LruCache<String, Entry<T>> cache;
	private long ttlMillis;

	public TimedLruCache() {
		this(15);
	}

	public TimedLruCache(int size) {
		this(size, 300000);
	}

	public TimedLruCache(int size, long ttl) {
		cache = new LruCache<>(size);
		this.ttlMillis = ttl;
	}

	public void clear() {
		cache.evictAll();
	}

	public T get(String key) {
		return getIfFresh(key, 0);
	}

	public T getIfFresh(String key, long timeMargin) {
		Entry<T> entry = cache.get(key);
		if (entry == null) {
			return null;
		}
		if (SystemClock.elapsedRealtime() > entry.expiresAt - timeMargin) {
			return null;
		}
		return entry.value;
	}

	public void put(String key, T value) {
		putWithTtl(key, value, ttlMillis);
	}

	public void putWithTtl(String key, T value, long ttl) {
		Entry<T> entry = new Entry<>();
		entry.value = value;
		entry.expiresAt = SystemClock.elapsedRealtime() + ttl;
		cache.put(key, entry);
	}

	public void remove(String key) {
		cache.remove(key);
	}
}
