/*
 * Provides the Application the screen tests run in. Its delegate's constructor prepares in order
 * the signed package record CryptoUtils needs, the data directories, a messenger answering the
 * messenger service binding, and an opened Store. Store subclasses EkeyDb but keeps each setting
 * in a field, list or map. Tests set several of its public fields directly, as
 * GameAssistantWebActivityTest does with packageConfig. The delegate's init hooks are empty, so
 * nothing beyond the constructor's work happens at start.
 */
package com.netease.mkey.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.mkey.core.CryptoUtils;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppInterface;
import com.netease.mkey.init.MkeyApplication;
import com.netease.mkey.storage.AppDirectories;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import app.image.cache.loader.ImageDownloader;
import app.image2.DiskCacheUtils;

/**
 * The screens' tests run in this Application until the one the manifest names is in the build: its
 * delegate holds an opened store, as the app's own does once the user agreement is accepted.
 */
public class ScreensTestApp extends MkeyApplication {
    /**
     * processSuffix is ignored, so every process gets the same kind of delegate.
     */
    @Override
    protected AppBase createDelegate(Application application, String processSuffix) {
        return new Delegate(application);
    }

    private static class Delegate extends AppBase implements AppInterface {
        private final EkeyDb db;
        private final Application app;

        Delegate(Application app) {
            super("test");
            this.app = app;
            try {
                // The store's master key comes from the app's signing certificate.
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                        PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
                // The package record gets a fixed signature before crypto is initialised, because
                // the master key is derived from it.
                info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
                // Reinstalling the record lets later getPackageInfo calls on the shadow package
                // manager return it with that signature.
                Shadows.shadowOf(app.getPackageManager()).installPackage(info);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package record is turned into an unchecked failure, which stops the
                // application from being built.
                throw new IllegalStateException(e);
            }
            CryptoUtils.init(app);
            // The app's data folder, as its initializer sets it (the device id file lives there).
            AppDirectories.init(app, app.getPackageName());
            // The messenger service the main screen binds to answers through a plain messenger.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, "com.netease.mkey.service.MessengerService"),
                    new Messenger(new Handler(Looper.getMainLooper())).getBinder());
            // The store is opened last, after the certificate, crypto and directories are in
            // place.
            db = new Store(app).open();
        }

        public EkeyDb getDatabase() { return db; }
        /**
         * Each task runs on the calling thread before execute returns, so background work finishes
         * inside the call that started it.
         */
        public Executor getExecutor() { return Runnable::run; }
        public ImageDownloader getDownloader() { return null; }
        /**
         * Opens an "ads" cache of up to 1 << 20 = 1048576 bytes on each call; the cache is not
         * kept.
         */
        public DiskLruCache getImageLoader() { return DiskCacheUtils.openCache(app, "ads", 1, 1 << 20); }
        public boolean isActivated() { return db.hasSecretSeed(); }
        /**
         * These init steps do nothing, because the constructor already prepared everything the
         * tests use.
         */
        public void initCrashReporting(Application application) { }
        public void initDatabase(Application application) { }
        public void initHooks(Application application) { }
        public void initNetwork(Application application) { }
        public void initServices(Application application) { }
    }

    /**
     * The store's settings rows are keyed by hidden names that decode to nothing here, so the
     * tests keep the token's settings (serial id, secret, clock offset, password counter, launch
     * pattern and its failed-try times, signed login, selected account, the Safety tab's rows, the game
     * centre's splash, the change of mobile number) in memory.
     */
    public static class Store extends EkeyDb {
        /**
         * secret backs the session token and salt backs the secret seed; both stay null until
         * saved or set by a test.
         */
        public String secret;
        public String salt;
        /**
         * Stays null until a server time offset is saved.
         */
        public Long offset;
        public String userId;
        /**
         * Copied into a new OtpConfig on each getOtpConfig call.
         */
        public int refreshLimit;
        private DataStructure.Configuration.AccountAppealConfig appeal;
        /**
         * The message toggle starts on and the notification-bar toggle starts off.
         */
        private boolean messagesOn = true, notificationBarOn;
        public DataStructure.AccountFeatureList secureSettings;
        public String keySuffix;
        public String selectedAccount;
        /**
         * An empty list reads back as null, and copies go in both directions, so callers cannot
         * change the stored list through what they pass or receive.
         */
        private ArrayList<Long> launchTimes = new ArrayList<>();
        public SignedCredential credential;
        private long updateTime, reportTime, checkTime;
        private DataStructure.SplashConfig pendingSplash;
        // The change of mobile number: whether it is pending and when it takes effect.
        public boolean changingMobile;
        /**
         * Null until a change time is saved.
         */
        public Long changeTime;

        Store(Context context) { super(context); }

        @Override public String getSessionToken() { return secret; }
        @Override public String getSecretSeed() { return salt; }
        @Override public Long getServerTimeOffset() { return offset; }
        @Override public boolean setServerTimeOffset(long time) { offset = time; return true; }
        @Override public String getUserId() { return userId; }
        @Override public boolean needsReactivation() { return false; }
        @Override public boolean isDefaultOnOption() { return true; }
        @Override public boolean isLocalOptionOn() { return false; }
        @Override public String getDeviceId() { return "device-1"; }
        @Override public SignedCredential getSignedCredential() { return credential; }
        @Override public String getSelectedAccount() { return selectedAccount; }
        @Override public void saveSelectedAccount(String value) { selectedAccount = value; }
        // No line writes the bound-account list: it reads as the store's missing row does.
        @Override public ArrayList<String> getAccountList() { return null; }
        /**
         * These getters return fixed values that no setter changes.
         */
        @Override public Long getCurrentMessageId() { return -1L; }
        @Override public long getLastUpdateTime() { return updateTime; }
        @Override public boolean saveLastUpdateTime(long time) { updateTime = time; return true; }
        @Override public long getLastReportTime() { return reportTime; }
        @Override public boolean saveLastReportTime(long time) { reportTime = time; return true; }
        @Override public long getLastCheckTime() { return checkTime; }
        @Override public boolean saveLastCheckTime(long time) { checkTime = time; return true; }
        @Override public DataStructure.Configuration.AccountAppealConfig getAccountAppealConfig() { return appeal; }
        @Override public void saveAccountAppealConfig(DataStructure.Configuration.AccountAppealConfig config) { appeal = config; }
        @Override public boolean isDefaultOnToggle() { return messagesOn; }
        @Override public void setDefaultOnToggle(boolean enabled) { messagesOn = enabled; }
        @Override public boolean isLocalToggleOn() { return notificationBarOn; }
        @Override public void setLocalToggle(boolean enabled) { notificationBarOn = enabled; }
        @Override public DataStructure.SplashConfig getSplashConfig() { return null; }
        @Override public DataStructure.SplashConfig getPendingSplashConfig() { return pendingSplash; }
        @Override public void savePendingSplashConfig(DataStructure.SplashConfig config) { pendingSplash = config; }
        @Override public DataStructure.AccountFeatureList getSecureSettings() { return secureSettings; }
        @Override public void saveSecureSettings(DataStructure.AccountFeatureList settings) { secureSettings = settings; }
        @Override public boolean isSyncToggleOn() { return changingMobile; }
        @Override public void setSyncToggle(boolean enabled) { changingMobile = enabled; }
        @Override public Long getSyncTime() { return changeTime; }
        @Override public void saveSyncTime(Long value) { changeTime = value; }
        @Override public String getOptionalKeySuffix() { return keySuffix; }
        @Override public void saveOptionalKeySuffix(String value) { keySuffix = value; }
        @Override public boolean saveUserId(String value) { userId = value; return true; }
        @Override public boolean saveSessionToken(String value) { secret = value; return true; }
        @Override public boolean saveSecretSeed(String value) { salt = value; return true; }
        @Override protected ArrayList<Long> getLaunchTimes() { return launchTimes.isEmpty() ? null : new ArrayList<>(launchTimes); }
        @Override protected void saveLaunchTimes(ArrayList<Long> times) { launchTimes = new ArrayList<>(times); }
        /**
         * Builds a new config on each call, carrying only refreshLimit.
         */
        @Override public DataStructure.Configuration.OtpConfig getOtpConfig() {
            DataStructure.Configuration.OtpConfig config = new DataStructure.Configuration.OtpConfig();
            config.refreshLimit = refreshLimit;
            return config;
        }
        // The web tools' allow-lists, as they stand before the messenger's first fetch.
        @Override public DataStructure.Configuration.EventAlarmApiConfig getEventAlarmApiConfig() { return DataStructure.Configuration.EventAlarmApiConfig.getDefault(); }
        /**
         * Each of these allow-lists is the type's default, except the package config, which a test
         * may replace.
         */
        @Override public DataStructure.Configuration.ImageUploadApiConfig getImageUploadConfig() { return DataStructure.Configuration.ImageUploadApiConfig.getDefault(); }
        public DataStructure.Configuration.WebApiPackageConfig packageConfig = DataStructure.Configuration.WebApiPackageConfig.getDefault();
        @Override public DataStructure.Configuration.WebApiPackageConfig getWebApiPackageConfig() { return packageConfig; }
        @Override public DataStructure.Configuration.WebApiExternalConfig getWebApiExternalConfig() { return DataStructure.Configuration.WebApiExternalConfig.getDefault(); }
        @Override public DataStructure.Configuration.WebApiDownloadConfig getWebApiDownloadConfig() { return DataStructure.Configuration.WebApiDownloadConfig.getDefault(); }
        // The alarm list's stored events, the games' lead times and the events address (this machine, nothing listening).
        private final HashMap<String, DataStructure.EventAlarmConfig> eventConfigs = new HashMap<>();
        /**
         * A category with no saved time reads as 0.
         */
        private final HashMap<String, Long> timestamps = new HashMap<>();
        private final ArrayList<String> alarmProducts = new ArrayList<>();
        public String eventsUrl = "http://127.0.0.1:9/recent_events/";
        @Override public DataStructure.EventAlarmConfig getEventAlarmConfig(String product) { return eventConfigs.get(product); }
        @Override public void saveEventAlarmConfig(String product, DataStructure.EventAlarmConfig config) { eventConfigs.put(product, config); }
        @Override public long getTimestampFor(String category) { return timestamps.getOrDefault(category, 0L); }
        @Override public void saveTimestampFor(String category, long time) { timestamps.put(category, time); }
        /**
         * Adds a product only if it is absent; a duplicate returns false and leaves the list
         * unchanged.
         */
        @Override public boolean addAlarmProduct(String product) { return !alarmProducts.contains(product) && alarmProducts.add(product); }
        /**
         * Returns a copy, so callers cannot change the stored products.
         */
        @Override public ArrayList<String> getAlarmProducts() { return new ArrayList<>(alarmProducts); }
        @Override public String getRecentEventsUrl() { return eventsUrl; }
    }
}
