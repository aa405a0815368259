/*
 * Accessors that an initialised delegate exposes: the database, the shared executor, the image
 * caches and the activation check.
 */
package com.netease.mkey.init;

import com.netease.mkey.core.EkeyDb;

import app.image.cache.loader.ImageDownloader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.util.concurrent.Executor;

public interface AppInterface extends AppLifecycle {
	EkeyDb getDatabase();

	Executor getExecutor();

	ImageDownloader getDownloader();

	DiskLruCache getImageLoader();

	boolean isActivated();
}
