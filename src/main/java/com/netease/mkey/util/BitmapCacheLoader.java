/*
 * Loads images through a disk LRU cache keyed by the MD5 hex of their URL. loadBitmap runs on an
 * IO thread: it first downloads the URL into the cache if the key is absent, then reads the cached
 * bytes back and decodes them at the requested width and height. A failed or non-200 download
 * leaves nothing cached, so the Observable completes without emitting. The cache is opened once,
 * on first use, from the common image cache spec, and every call shares it.
 */
package com.netease.mkey.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.image2.BitmapUtils;
import app.image2.DiskCacheUtils;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.core.Logger;
import com.netease.mkey.widget.CommonUtils;

import com.jakewharton.disklrucache.DiskLruCache;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BitmapCacheLoader {

  /**
   * Null until getDiskCache opens it on first use.
   */
  private static DiskLruCache diskCache = null;

  /**
   * 预先加载指定的图片。
   *
   * @param url
   */
  static void preload(final String url) {
    downloadToCache(url);
  }

  /**
   * Returns null for an empty URL or a cache miss; the cast relies on downloadToCache storing the
   * raw response body bytes.
   */
  private static byte[] readCachedBytes(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    DiskLruCache cache = getDiskCache();
    String key = cacheKeyFor(url);
    if (!DiskCacheUtils.contains(cache, key)) {
      return null;
    }
    byte[] bytes = (byte[]) DiskCacheUtils.readObject2(cache, key);
    return bytes;
  }

  /**
   * 先把图片下载到磁盘缓存，再从缓存中按指定宽高解码，缓存中没有时不发射数据直接完成
   *
   * @param request
   * @return
   */
  public static Observable<Bitmap> loadBitmap(BitmapRequest request) {
    // The flatMap runs on the scheduler chosen below, so the network download never blocks the
    // caller's thread.
    return Observable.just(request)
        .flatMap(new Function<BitmapRequest, Observable<Bitmap>>() {
          @Override
          public Observable<Bitmap> apply(BitmapRequest request) throws Exception {
            String url = request.url;
            BitmapCacheLoader.preload(url);
            byte[] bytes = readCachedBytes(url);
            if (bytes != null) {
              return Observable.just(BitmapUtils.decodeBytes(bytes, request.width, request.height));
            } else {
              return Observable.empty();
            }
          }
        })
        .subscribeOn(Schedulers.io());
  }

  /**
   * An empty URL or a null digest yields an empty string instead of a hex key.
   */
  private static String cacheKeyFor(String url) {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    byte[] buffer = CommonUtils.md5Digest(url);
    return buffer != null ? CommonUtils.bytesToHex(buffer) : "";
  }

  private static DiskLruCache getDiskCache() {
    if (diskCache == null) {
      Application app = AppLifecycleManager.getInstance().getApplication();
      AppConfig2.CacheSpec spec = AppConfig2.CacheConfigs.commonImage;
      diskCache = DiskCacheUtils.openCache(app, spec.path, spec.version, spec.maxSize);
    }
    return diskCache;
  }

  /**
   * Does nothing if the key is already cached. Network exceptions are logged and any status other
   * than 200 returns without writing, so readCachedBytes later returns null and loadBitmap emits
   * nothing.
   */
  private static void downloadToCache(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    DiskLruCache cache = getDiskCache();
    String key = cacheKeyFor(url);
    if (DiskCacheUtils.contains(cache, key)) {
      return;
    }
    HttpClient2.HttpResponse2 response = null;
    try {
      response = HttpClient2.sendRequest(0, url, null, null, 30000, 30000);
    } catch (HttpClient2.HttpException e) {
      Logger.logException(e);
      return;
    }
    if (response.statusCode != 200) {
      return;
    }
    DiskCacheUtils.writeObject(cache, key, response.body);
  }

  /**
   * Mutable holder passed to loadBitmap; width and height go straight to decodeBytes as the target
   * size.
   */
  public static class BitmapRequest {
    public String url;
    public int width;
    public int height;
  }

}
