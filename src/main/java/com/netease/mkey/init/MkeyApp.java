/*
 * Shared delegate behind the lifecycle steps. initDatabase resolves the crypto key, builds and
 * opens the database and loads OTP state from it. initNetwork opens the disk caches. initServices
 * starts the event alarm and the downloader and routes PostHelper errors to DebugReporter. The
 * database and the icon downloader are static, so every instance in the process sees the last ones
 * built. The splash cache belongs to the instance.
 */
package com.netease.mkey.init;

import android.app.Application;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.AppConfig2.CacheConfigs;
import com.netease.mkey.AppConfig2.CacheSpec;
import com.netease.mkey.core.CryptoUtils;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.FeedbackHelper;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.login.LoginManager;
import com.netease.mkey.service.EventAlarmService;
import com.netease.mkey.util.DebugReporter;
import com.netease.mkey.util.ImageLoader;
import com.netease.mkey.util.PostHelper;
import com.netease.mkey.util.ServiceStarter;

import app.image2.DiskCacheUtils;
import app.image.cache.loader.ImageDownloader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import java.util.concurrent.Executor;

public abstract class MkeyApp extends AppBase implements AppInterface {
	/**
	 * Null until initNetwork runs, and reset to null by restart.
	 */
	private DiskLruCache imageLoader;

	private static EkeyDb database;
	private static ImageDownloader downloader;

	protected MkeyApp(String tag) {
		super(tag);
	}

	private void initFileDownloader(Application app) {
		DownloadMgrInitialParams.InitCustomMaker creator = FileDownloader.setupOnApplicationOnCreate(app);
		creator.connectionCreator(new FileDownloadUrlConnection.Creator());
		creator.commit();
	}

	@Override
	public EkeyDb getDatabase() {
		return database;
	}

	@Override
	public void initServices(final Application application) {
		FeedbackHelper.prepare(application);
		startEventAlarm(application);
		initFileDownloader(application);
		// The anonymous collector captures the application so each collected message goes to
		// DebugReporter with that Context.
		PostHelper.setErrorCollector(new PostHelper.ErrorCollector() {
			@Override
			public void collect(String message) {
				DebugReporter.reportDebugInfo(application, message);
			}
		});
	}

	@Override
	public Executor getExecutor() {
		return ThreadPools.EXECUTOR;
	}

	@Override
	public void initNetwork(Application application) {
		CacheSpec splash = CacheConfigs.splash;
		// The splash spec backs the DiskLruCache and the icon spec backs the downloader, with each
		// path, version and size coming from CacheConfigs.
		imageLoader = DiskCacheUtils.openCache(application, splash.path,
				splash.version, splash.maxSize);
		CacheSpec icon = CacheConfigs.icon;
		downloader = new ImageDownloader(application, icon.path,
				icon.version, icon.maxSize);
		downloader.setUrls(AppConfig2.iconUrls);
		ImageLoader.init(application);
	}

	@Override
	public void initDatabase(Application application) {
		// The key is loaded before EkeyDb is created, so getCachedKey has a value by the time the
		// database is built and OtpLib reads from it.
		CryptoUtils.init(application);
		DeviceInfo.init(application);
		database = new EkeyDb(application);
		database.open();
		OtpLib.initFromDb(database);
	}

	@Override
	public ImageDownloader getDownloader() {
		return downloader;
	}

	@Override
	public void initCrashReporting(Application application) {
		LoginManager.init(application);
	}

	@Override
	public DiskLruCache getImageLoader() {
		return imageLoader;
	}

	@Override
	public boolean isActivated() {
		boolean succ;
		try {
			// All four stored values must be present. If initDatabase has not run, database is
			// null, and the resulting exception is caught and reported as false.
			succ = database.getUserId() != null
					&& database.getSessionToken() != null
					&& database.getSecretSeed() != null
					&& database.getServerTimeOffset() != null;
		} catch (Exception e) {
			succ = false;
			e.printStackTrace();
		}
		return succ;
	}

	public void restart(Application application) {
		imageLoader = null;
		// When the user has not agreed, no step reruns and imageLoader stays null.
		LifecycleDispatcher.dispatchInitIfActivated(application, this);
	}

	public void startEventAlarm(Application app) {
		ServiceStarter.start(app, EventAlarmService.createInitIntent(app));
	}
}
