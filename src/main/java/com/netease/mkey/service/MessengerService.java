/*
 * Runs a background service that polls a server for messages, app status, configuration, account
 * settings, notification-bar settings, splash ads and an update status, stores what it gets in the
 * local database, and reports to bound clients through a Messenger. The action of each start
 * intent picks which tasks run, and each task's last successful time, in elapsed-realtime millis,
 * decides whether it may run again. Clients bind through ServiceClient, register their reply
 * Messenger and send query codes, which MessageHandler handles on the main thread. Network work
 * runs in AsyncTask background steps or on an RxJava io scheduler, and results are applied on the
 * main thread. The clients list is therefore only touched on the main thread.
 */
package com.netease.mkey.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.netease.mkey.activity.MsgViewerLatestActivity;
import com.netease.mkey.AppConfig2;
import com.netease.mkey.core.CryptoUtils;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.core.DataStructure.Configuration;
import com.netease.mkey.core.DataStructure.Configuration.GmNewFeature;
import com.netease.mkey.core.DataStructure.Configuration.QueryConf;
import com.netease.mkey.core.DataStructure.MessageItem;
import com.netease.mkey.core.DataStructure.StringTriple;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.core.ServerApi.AccountInfo;
import com.netease.mkey.core.ServerApi.ApiException;
import com.netease.mkey.core.ServerApi.AppStatus;
import com.netease.mkey.core.UpdateInfo;
import com.netease.mkey.core.ServerApi.RecordList;
import com.netease.mkey.core.ServerApi.StatusFlag;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.util.HttpClient2.HttpException;
import com.netease.mkey.util.HttpClient2.HttpResponse2;
import com.netease.mkey.util.NotificationHelper;
import com.netease.mkey.util.ServiceStarter;
import com.netease.mkey.widget.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.jakewharton.disklrucache.DiskLruCache;
import app.image2.DiskCacheUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MessengerService extends Service {

  /**
   * Codes 1, 2, 10, 12 and 13 are requests that clients send in, and the public codes are what
   * broadcast sends back. MSG_REQUEST_PUSH is answered with the same code, 10, carrying
   * lastPushTime in arg1.
   */
  private static final int MSG_REGISTER_CLIENT = 1;
  private static final int MSG_UNREGISTER_CLIENT = 2;
  private static final int MSG_REQUEST_PUSH = 10;
  public static final int MSG_PUSH_RECEIVED = 11;
  private static final int MSG_QUERY = 12;
  private static final int MSG_PRIORITY_QUERY = 13;
  public static final int MSG_NEW_FEATURES = 14;
  public static final int MSG_NOTIFICATION_CHANGED = 15;
  public static final int MSG_OTP_CHANGED = 16;
  public static final int MSG_SETTINGS_CHANGED = 17;
  public static final int MSG_STATUS_UPDATED = 20;
  public static final int MSG_CONFIG_UPDATED = 40;
  public static final int MSG_CLAIMED = 30;
  private static final String ACTION_UPDATE_CONFIG = "com.netease.mkey.MessengerService.ACTION_UPDATE_CONFIG";
  /**
   * Minimum gap between non-priority message fetches, 60,000 ms. It is static, and handleResult
   * sets it to 0 on two error codes, after which every MSG_QUERY fetches.
   */
  private static long fetchIntervalMillis = 60 * 1000;
  /**
   * Config cache lifetime, 7 * 3600 * 1000 = 25,200,000 ms, until a server query config replaces
   * it in ConfigFetchTask.onPostExecute. It is static, so the value outlives a service instance.
   */
  private static long configCacheMillis = 7 * 3600 * 1000;
  /**
   * cachedConfig and configFetchTime are read and written only under configLock inside
   * ConfigFetchTask.doInBackground, so overlapping tasks share one fetch result.
   */
  private DataStructure.Configuration cachedConfig = null;
  private long configFetchTime = 0;
  private Object configLock = new Object();
  public static AppStatus cachedStatus;
  // The last update check's answer (the settings list's badge).
  public static UpdateInfo latestUpdate;
  /**
   * Starts with one quiet window from 22:00 to 8:00, and is replaced wholesale by the server's
   * list when a config carries query settings.
   */
  private static ArrayList<DataStructure.QuietWindow> quietPeriods = new ArrayList<DataStructure.QuietWindow>();

  static {
    quietPeriods.add(DataStructure.QuietWindow.parseWindow("22:00", "8:00"));
  }

  private final Messenger messenger = new Messenger(
      new MessageHandler());
  private ArrayList<Messenger> clients = new ArrayList<Messenger>();
  /**
   * These start ten days in the past: -10*24*3600*1000 = -864,000,000 ms, which still fits in an
   * int. Any "last + interval < elapsedRealtime" check therefore passes on first use, for example
   * -864,000,000 + 60,000 < 0.
   */
  private long lastPushTime = -10 * 24 * 3600 * 1000;
  private long lastMessageFetchTime = -10 * 24 * 3600 * 1000;
  private long lastSplashFetchTime = -10 * 24 * 3600 * 1000;
  private long lastStatusCheckTime = -10 * 24 * 3600 * 1000;
  private long lastSettingsFetchTime = -10 * 24 * 3600 * 1000;
  private long lastNotificationFetchTime = -10 * 24 * 3600 * 1000;
  private long lastUpdateCheckTime = -10 * 24 * 3600 * 1000;
  private static final String ACTION_CHECK_UPDATE = "com.netease.mkey.MessengerService.ACTION_CHECK_UPDATE";
  private static final int SETTINGS_FETCH_INTERVAL = 120 * 1000;

  /**
   * Set in MessageFetchTask's constructor and cleared in its onPostExecute, both on the main
   * thread, so at most one message fetch runs at a time.
   */
  private boolean fetching = false;

  /**
   * Created during field initialisation, so it uses the looper of the thread that builds the
   * service, which for an Android service is the main thread.
   */
  class MessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_REGISTER_CLIENT:
          clients.add(msg.replyTo);
          break;
        case MSG_UNREGISTER_CLIENT:
          clients.remove(msg.replyTo);
          break;
        case MSG_REQUEST_PUSH:
          // The reply reuses the request code and carries lastPushTime cast to int so it fits
          // arg1.
          broadcast(Message.obtain(null, msg.what, (int) lastPushTime, 0));
          break;
        case MSG_PRIORITY_QUERY:
          // Priority queries skip the interval check, but fetchMessages still drops the call while
          // a fetch is running.
          fetchMessages();
          break;
        case MSG_QUERY:
          // Within fetchIntervalMillis of the last fetch, the client gets a failure result at once
          // instead of a new fetch.
          if (lastMessageFetchTime + fetchIntervalMillis < SystemClock.elapsedRealtime()) {
            fetchMessages();
          } else {
            sendFetchResult(false);
          }
          break;
        default:
          super.handleMessage(msg);
      }
    }

  }

  /**
   * Queries the update status; if the server flag is enabled, it submits an OTP-signed request and
   * then applies the returned account on the main thread. Without a user id nothing is emitted, so
   * neither map nor the consumer runs.
   */
  private void checkUpdate() {
    Observable.create(new ObservableOnSubscribe<StatusFlag>() {
      @Override
      public void subscribe(ObservableEmitter<StatusFlag> emitter) throws Exception {
        EkeyDb db = getDb();
        if (db.getUserId() == null) {
          emitter.onComplete();
          return;
        }
        ServerApi api = new ServerApi(getApplicationContext(), db.getServerTimeOffset());
        ResultBuilder<StatusFlag> result = api.queryUpdateStatus(db.getUserId());
        // Only a successful query emits. An error result just completes, leaving
        // lastUpdateCheckTime unchanged, so the next ACTION_CHECK_UPDATE can retry without the 60
        // s wait.
        if (result.hasValue) {
          emitter.onNext(result.value);
        }
        emitter.onComplete();
      }
    }).map(new Function<StatusFlag, ResultBuilder<AccountInfo>>() {
      @Override
      public ResultBuilder<AccountInfo> apply(StatusFlag f) throws Exception {
        // This runs on the io thread and marks the check done before the submit, so a failed
        // submit is still throttled for 60 s.
        lastUpdateCheckTime = SystemClock.elapsedRealtime();
        // Stores secondsSince(f.limit) as the server time offset before the OTP below reads it.
        long now = OtpLib.secondsSince(f.limit);
        getDb().setServerTimeOffset(now);
        // A disabled flag gives an error result; the consumer acts only on a value or on code
        // 65543.
        if (!f.enabled) {
          ResultBuilder<AccountInfo> result = new ResultBuilder<AccountInfo>();
          result.setDefaultError("no need to update");
          return result;
        }
        ServerApi api = new ServerApi(getApplicationContext(), getDb().getServerTimeOffset());
        // The password is an OTP built from the stored offset, the session token and the seed;
        // duration is the seconds since that offset.
        String password = OtpLib.computeOtp(getDb().getServerTimeOffset(), getDb().getSessionToken(), getDb()
            .getSecretSeed());
        String duration = String.valueOf(OtpLib.secondsSince(getDb().getServerTimeOffset().longValue()));
        ResultBuilder<AccountInfo> result =
            api.submitKycResult(getDb().getUserId(), getDb().getSessionToken(),
                password, duration);
        return result;
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ResultBuilder<AccountInfo>>() {
          @Override
          public void accept(ResultBuilder<AccountInfo> result) throws Exception {
            // On success the account id and name are saved, clients are told the config changed,
            // and NotificationToolService is started.
            if (result.hasValue) {
              getDb().saveAccountId(result.value.accountId);
              getDb().saveAccountName(result.value.accountName);
              sendConfigUpdated();
              ServiceStarter.start(MessengerService.this, new Intent(MessengerService.this, NotificationToolService.class));
            } else if (result.code == 65543L) {
              if (clients.size() > 0) {
                sendClaimedMessage(result.message);
              } else {
                FlagStore.put("claimed_info", result);
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // A failed check is dropped; a later ACTION_CHECK_UPDATE tries again.
          }
        });
  }

  /**
   * Builds a ServerApi with the offset stored at call time, so each task uses the latest offset.
   */
  private ServerApi createApiClient() {
    return new ServerApi(this, getDb().getServerTimeOffset());
  }

  private EkeyDb getDb() {
    return AppHolder.getApp().getDatabase();

  }

  /**
   * The message text travels in obj, and broadcast copies it for each client.
   */
  private void sendClaimedMessage(String message) {
    Message msg = Message.obtain(null, MSG_CLAIMED);
    msg.obj = message;
    broadcast(msg);
  }

  /**
   * Status travels in arg1: 1 for enabled and 0 otherwise.
   */
  private void sendStatus(boolean enabled) {
    broadcast(Message.obtain(null, MSG_STATUS_UPDATED, enabled ? 1 : 0, 0));
  }

  private void sendConfigUpdated() {
    broadcast(Message.obtain(null, MSG_CONFIG_UPDATED));
  }

  /**
   * arg1 is 1 only when a fetch brought new records.
   */
  private void sendFetchResult(boolean success) {
    broadcast(Message.obtain(null, MSG_PUSH_RECEIVED, success ? 1 : 0, 0));
  }

  private void sendGmFeaturesChanged() {
    broadcast(Message.obtain(null, MSG_NEW_FEATURES));
  }

  private void sendOtpChanged() {
    broadcast(Message.obtain(null, MSG_OTP_CHANGED));
  }

  private void sendSettingsChanged() {
    broadcast(Message.obtain(null, MSG_SETTINGS_CHANGED));
  }

  private void sendNotificationBarChanged() {
    broadcast(Message.obtain(null, MSG_NOTIFICATION_CHANGED));
  }

  // Written from the settings list's calls: start the messenger (launch: fetch at once), or stop it.
  public static void setServiceEnabled(Context context, boolean launch) {
    Intent intent = new Intent(context, MessengerService.class);
    intent.setAction(launch ? ACTION_LAUNCH : ACTION_START);
    ServiceStarter.start(context, intent);
  }

  // Written from the push receiver's call: once registered, the messages sent before come in one forced fetch.
  public static void onPushRegistered(Context context) {
    Intent intent = new Intent(context, MessengerService.class);
    intent.setAction(ACTION_FETCH_MESSAGES_FORCED);
    ServiceStarter.start(context, intent);
  }

  /**
   * Stops the started service; as with any Android service, bound clients keep it alive until they
   * unbind.
   */
  public static void stopMessenger(Context context) {
    context.stopService(new Intent(context, MessengerService.class));
  }

  /**
   * Asks the service to run only the config fetch, which still reuses its cache while that is
   * fresh.
   */
  public static void requestConfigUpdate(Context context) {
    Intent intent = new Intent(context, MessengerService.class);
    intent.setAction(ACTION_UPDATE_CONFIG);
    ServiceStarter.start(context, intent);
  }

  /**
   * Loads the server configuration, reusing a cached copy, then on the main thread writes each
   * section that is present into the database and notifies clients.
   */
  private final class ConfigFetchTask extends
      AsyncTask<Void, Void, Configuration> {
    private ConfigCallback callback;

    @Override
    protected Configuration doInBackground(Void... params) {
      EkeyDb db = getDb();
      // Without a user id this returns null, so onPostExecute does nothing.
      if (db.getUserId() == null)
        return null;
      synchronized (configLock) {
        if (cachedConfig != null // reuse the cached config until configCacheMillis has passed
            && SystemClock.elapsedRealtime() - configFetchTime < configCacheMillis)
          return cachedConfig;
        try {
          // backdated so the cache expires a tenth of the interval early
          long reFetchTimeBeforePolicy = SystemClock.elapsedRealtime() - configCacheMillis / 10;
          ServerApi api = createApiClient();
          String jsonString = api.fetchServerPublicKey();
          // A null parse leaves cachedConfig null, so the next call fetches again whatever
          // configFetchTime says.
          cachedConfig = CommonUtils.fromJsonString(jsonString, Configuration.class);
          if (cachedConfig != null) {
            cachedConfig = cachedConfig.getCompat();
          }
          // With the default lifetime the cache lasts 25,200,000 - 2,520,000 = 22,680,000 ms,
          // about 6.3 h, after this fetch.
          configFetchTime = reFetchTimeBeforePolicy;
          return cachedConfig;
        } catch (HttpException e) {
          Logger.logException(e);
          return cachedConfig;
        }
      }
    }

    @Override
    protected void onPostExecute(Configuration result) {
      super.onPostExecute(result);
      if (result == null)
        return;

      // Server values replace the static cache lifetime and the quiet windows for later fetches.
      if (result.query != null && result.query.config != null) {
        QueryConf cfg = result.query.config;
        configCacheMillis = cfg.intervalMillis;
        quietPeriods = result.query.config.quiet;
      }

      if (result.gameEvent != null) {
        String prefix = result.gameEvent.urlPrefix;
        // The prefix is saved only when it differs from the stored one.
        if (prefix != null && !getDb().getRecentEventsUrl().equals(prefix)) {
          getDb().saveRecentEventsUrl(prefix);
        }
      }

      // Each feature is saved once per listed game id, and clients are notified even when the list
      // is empty.
      if (result.gmNewFeatures != null) {
        for (GmNewFeature feature : result.gmNewFeatures) {
          for (String gameId : feature.gameIds) {
            getDb().saveFeature(feature.featureId, gameId, feature.version,
                feature.enable);
          }
        }
        sendGmFeaturesChanged();
      }

      if (result.ecardConfig != null) {
        // A proEnabled of 1 turns the local option on; any other value turns it off.
        getDb().setLocalOption(result.ecardConfig.proEnabled == 1);
      }

      if (result.webApiAlarm != null) {
        getDb().saveEventAlarmApiConfig(result.webApiAlarm);
      }

      if (result.webApiImageUpload != null) {
        getDb().saveImageUploadConfig(result.webApiImageUpload);
      }

      if (result.webApiApps != null) {
        getDb().saveWebApiPackageConfig(result.webApiApps);
      }

      if (result.webApiDownloads != null) {
        getDb().saveWebApiDownloadConfig(result.webApiDownloads);
      }

      if (result.webApiExternals != null) {
        getDb().saveWebApiExternalConfig(result.webApiExternals);
      }

      if (result.warningMsgApi != null) {
        getDb().saveWarningMsgConfig(result.warningMsgApi);
      }

      // Unlike the sections around it, this one is saved without a null check, so an absent
      // section is passed on as null.
      getDb().saveAccountAppealConfig(result.accountAppealConfig);

      // Clients get MSG_OTP_CHANGED only when the refresh limit actually changes, but the OTP
      // config is saved every time.
      if (result.otpConfig != null) {
        int otpRate = OtpLib.getRefreshLimit();
        if (otpRate != result.otpConfig.refreshLimit) {
          OtpLib.setRefreshLimit(result.otpConfig.refreshLimit);
          sendOtpChanged();
        }
        getDb().saveOtpConfig(result.otpConfig);
      }

      if (callback != null)
        callback.onConfigLoaded(result);
    }
  }

  private interface ConfigCallback {
    void onConfigLoaded(Configuration config);
  }

  /**
   * Walks the list from the end so that removing a client whose send fails does not skip the next
   * one. Each client gets its own copy because a Message instance cannot be sent twice.
   */
  private void broadcast(Message msg) {
    for (int i = clients.size() - 1; i >= 0; i--) {
      try {
        Message copy = Message.obtain();
        copy.copyFrom(msg);
        clients.get(i).send(copy);
      } catch (RemoteException e) {
        clients.remove(i);
      }
    }
  }

  /**
   * Drops the call while a fetch runs; the running fetch broadcasts its result to all clients
   * anyway.
   */
  private void fetchMessages() {
    if (fetching)
      return;
    new MessageFetchTask().execute();
  }

  private final class MessageFetchTask extends
      AsyncTask<Void, Void, ResultBuilder<RecordList>> {

    /**
     * The flag is raised here, on the caller's thread, so it is already set when execute returns
     * and a second quick call is refused.
     */
    public MessageFetchTask() {
      fetching = true;
    }

    @Override
    protected ResultBuilder<RecordList> doInBackground(Void... args) {
      EkeyDb db = getDb();
      // Without a user id the task reports error 65536 with an empty message, and handleResult
      // treats that as a plain failure.
      if (db.getUserId() == null) {
        ResultBuilder<RecordList> result = new ResultBuilder<RecordList>();
        result.setError(65536L, "");
        return result;
      }
      try {
        ServerApi api = createApiClient();
        // Asks for records after the current message id, then stores new records, the extra title
        // and each tag config before returning.
        RecordList value = api.fetchRecords(db.getUserId(), db.getCurrentMessageId());
        if (value.records.size() > 0) {
          db.insertMessages(value.records);
        }
        db.saveExtraInfo(value.title);
        for (StringTriple record : value.configs) {
          db.saveTagConfig(record.first, record.second, record.third);
        }
        ResultBuilder<RecordList> result = new ResultBuilder<RecordList>();
        result.setValue(value);
        return result;
      } catch (ApiException e) {
        Logger.logException(e);
        ResultBuilder<RecordList> result = new ResultBuilder<RecordList>();
        result.setError(e.getCode(), e.getErrorMessage());
        return result;
      }
    }

    @Override
    protected void onPostExecute(ResultBuilder<RecordList> result) {
      super.onPostExecute(result);
      handleResult(result);
      fetching = false;
    }

    private void handleResult(ResultBuilder<RecordList> result) {
      if (!result.hasValue) {
        // For these two codes the fetch interval drops to 0, and clients get the claimed message
        // as well as the failure result.
        if (result.code == 65537L || result.code == 65541L) {
          lastMessageFetchTime = SystemClock.elapsedRealtime();
          fetchIntervalMillis = 0;
          sendClaimedMessage(result.message);
        }
        sendFetchResult(false);
        return;
      }
      lastMessageFetchTime = SystemClock.elapsedRealtime();
      // lastPushTime moves only when records actually arrived.
      if (result.value.records.size() > 0) {
        lastPushTime = SystemClock.elapsedRealtime();
      }
      if (result.value.records.size() > 0) {
        sendFetchResult(true);
      } else {
        sendFetchResult(false);
        return;
      }
      // A notification is shown only when no client is bound.
      if (clients.size() > 0) {
        return;
      }

      ArrayList<MessageItem> latestMessages = new ArrayList<MessageItem>();
      EkeyDb db = getDb();
      // Only the newest message id is requested; its title and url go into a notification that
      // opens MsgViewerLatestActivity.
      ArrayList<Long> ids = db.getRecentMessageIds(1);
      if (ids != null) {
        Iterator<Long> iterator = ids.iterator();
        if (iterator.hasNext()) {
          MessageItem item = db.getMessage(iterator.next().longValue());
          latestMessages.add(item);
        }
      }
      if (latestMessages.size() == 0) {
        return;
      }
      MessageItem msg = latestMessages.get(0);
      String title = msg.title;
      String url = msg.url;

      NotificationHelper helper = new NotificationHelper(MessengerService.this,
          MsgViewerLatestActivity.class);
      helper.showMessageNotification(title, url);
    }

  }

  /**
   * Queries the app status for the user and keeps the last good status across failures.
   */
  private final class StatusCheckTask extends AsyncTask<Void, Void, AppStatus> {

    @Override
    protected AppStatus doInBackground(Void... params) {
      EkeyDb db = getDb();
      String session = db.getUserId();
      try {
        ServerApi api = createApiClient();
        AppStatus status = api.queryAppStatus(session);
        return status;
      } catch (ApiException e) {
        Logger.logException(e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(AppStatus result) {
      super.onPostExecute(result);
      // A failed query returns null and keeps the previous status; only a success updates it and
      // the throttle time, so a failure retries on the next start.
      if (cachedStatus == null || result != null) {
        cachedStatus = result;
      }
      if (result != null) {
        lastStatusCheckTime = SystemClock.elapsedRealtime();
      }
      // Clients always get a status broadcast, which is true only if the cached status code is 1.
      sendStatus(cachedStatus != null && cachedStatus.status == 1);

      EkeyDb db = getDb();
      // The refresh time is saved in seconds, even when the query failed.
      db.saveLastRefreshTime(System.currentTimeMillis() / 1000);
      // When present, expireAt is written as the server time offset.
      if (result != null && result.expireAt != null) {
        Long dbValue = db.getServerTimeOffset();
        if (dbValue != result.expireAt) {
          db.setServerTimeOffset(result.expireAt);
        }
      }
    }

  }

  /**
   * Fetches the splash-ad list, saves it as pending, and pre-caches each ad image into the disk
   * cache.
   */
  private final class SplashAdTask extends AsyncTask<Void, Void, DataStructure.SplashConfig> {

    @Override
    protected DataStructure.SplashConfig doInBackground(Void... params) {
      String out = null;
      try {
        out = HttpClient2.requestString(0, ((AppConfig2) null).splashUrl, null, null, 30000,
            30000);
      } catch (HttpException e) {
        Logger.logException(e);
      }
      if (out == null)
        return null;
      DataStructure.SplashConfig config =
          CommonUtils.fromJsonString(out, DataStructure.SplashConfig.class);
      if (config != null)
        config = config.validate();
      if (config == null)
        return null;
      getDb().savePendingSplashConfig(config);

      DiskLruCache cache = AppHolder.getApp().getImageLoader();
      // Skips ads already cached and ads whose toTime, in seconds, is at or before now; for
      // example, toTime 1000 is compared as 1,000,000 ms.
      for (DataStructure.SplashAdConfig ad : config.ads) {
        if (DiskCacheUtils.contains(cache, ad.getCacheKey()))
          continue;
        if (ad.toTime != null && ad.toTime * 1000 <= System.currentTimeMillis())
          continue;
        HttpResponse2 response = null;
        try {
          response =
              HttpClient2.sendRequest(0, ad.imageUrl, null, null, 30000, 30000);
        } catch (HttpException e) {
          Logger.logException(e);
          continue;
        }
        // A non-200 response or an HTTP error skips only that ad, and the remaining ads still
        // download.
        if (response.statusCode != 200)
          continue;
        DiskCacheUtils.writeObject(cache, ad.getCacheKey(), response.body);
      }
      return config;
    }
  }

  /**
   * Follows the same steps as SplashAdTask against the second URL, but saves the result as the
   * active splash config rather than the pending one.
   */
  private final class SecondSplashAdTask extends
      AsyncTask<Void, Void, DataStructure.SplashConfig> {
    @Override
    protected DataStructure.SplashConfig doInBackground(Void... params) {
      String out = null;
      try {
        out = HttpClient2.requestString(0, ((AppConfig2) null).splashUrl2, null, null, 30000,
            30000);
      } catch (HttpException e) {
        Logger.logException(e);
      }
      if (out == null)
        return null;
      DataStructure.SplashConfig config =
          CommonUtils.fromJsonString(out, DataStructure.SplashConfig.class);
      if (config != null)
        config = config.validate();
      if (config == null)
        return null;
      getDb().saveSplashConfig(config);

      DiskLruCache cache = AppHolder.getApp().getImageLoader();
      for (DataStructure.SplashAdConfig ad : config.ads) {
        if (DiskCacheUtils.contains(cache, ad.getCacheKey()))
          continue;
        if (ad.toTime != null && ad.toTime * 1000 <= System.currentTimeMillis())
          continue;
        HttpResponse2 response = null;
        try {
          response =
              HttpClient2.sendRequest(0, ad.imageUrl, null, null, 30000, 30000);
        } catch (HttpException e) {
          Logger.logException(e);
          continue;
        }
        if (response.statusCode != 200)
          continue;
        DiskCacheUtils.writeObject(cache, ad.getCacheKey(), response.body);
      }
      return config;
    }
  }

  /**
   * Fetches the account feature settings; on success it stores them, marks the time and tells
   * clients.
   */
  private final class SettingsFetchTask extends
      AsyncTask<Void, Void, DataStructure.AccountFeatureList> {

    @Override
    protected DataStructure.AccountFeatureList doInBackground(Void... params) {
      try {
        ServerApi api = createApiClient();
        String contents = api.fetchConfigCount();
        if (contents == null)
          return null;
        DataStructure.AccountFeatureList result =
            CommonUtils.fromJsonString(contents, DataStructure.AccountFeatureList.class);
        if (result == null)
          return null;
        return result.getCompat();
      } catch (HttpException e) {
        Logger.logException(e);
        return null;
      }
    }

    @Override
    protected void onPostExecute(DataStructure.AccountFeatureList result) {
      super.onPostExecute(result);
      if (result == null)
        return;
      // The timestamp moves only on success, so a failed fetch retries on the next start without
      // waiting SETTINGS_FETCH_INTERVAL.
      lastSettingsFetchTime = SystemClock.elapsedRealtime();
      getDb().saveSecureSettings(result);
      sendSettingsChanged();
    }

  }

  /**
   * Fetches the notification-bar config and stores it in FlagStore rather than the database.
   */
  private final class NotificationBarConfigTask extends
      AsyncTask<Void, Void, DataStructure.NotificationBarConfig> {

    @Override
    protected DataStructure.NotificationBarConfig doInBackground(Void... params) {
      try {
        ServerApi api = createApiClient();
        String contents = api.fetchKeyConfig();
        if (contents == null)
          return null;
        DataStructure.NotificationBarConfig result =
            CommonUtils.fromJsonString(contents, DataStructure.NotificationBarConfig.class);
        if (result == null)
          return null;
        return result.getCompat();
      } catch (HttpException e) {
        Logger.logException(e);
        return null;
      }
    }

    @Override
    protected void onPostExecute(DataStructure.NotificationBarConfig result) {
      super.onPostExecute(result);
      if (result == null)
        return;
      lastNotificationFetchTime = SystemClock.elapsedRealtime();
      FlagStore.put("notification_bar_config", result);
      // The change broadcast is posted 1000 ms later on the main thread's looper, where
      // onPostExecute runs.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          sendNotificationBarChanged();
        }
      }, 1000);
    }

  }

  /**
   * Starts each requested task whose interval has passed: the config fetch whenever asked, since
   * it has its own cache; the notification bar after 60,000 ms, half of SETTINGS_FETCH_INTERVAL;
   * settings after 120,000 ms; messages after fetchIntervalMillis; status after 60,000 ms; and
   * both splash tasks after 300,000 ms.
   */
  public void runPeriodicTasks(boolean fetchMessages, boolean checkStatus,
      boolean checkSplash, boolean fetchConfig, boolean fetchSettings, boolean fetchNotification) {
    // Crypto and device info are set up before any task starts.
    CryptoUtils.init(this);
    DeviceInfo.init(this);
    getDb().getUserId();
    if (fetchConfig) {
      new ConfigFetchTask().execute();
    }
    if (fetchNotification
        && lastNotificationFetchTime + SETTINGS_FETCH_INTERVAL / 2 < SystemClock.elapsedRealtime()) {
      new NotificationBarConfigTask().execute();
    }
    if (fetchSettings
        && lastSettingsFetchTime + SETTINGS_FETCH_INTERVAL < SystemClock.elapsedRealtime()) {
      new SettingsFetchTask().execute();
    }
    if (fetchMessages && lastMessageFetchTime +
        fetchIntervalMillis < SystemClock.elapsedRealtime()) {
      fetchMessages();
    }
    if (checkStatus
        && lastStatusCheckTime + 60 * 1000 < SystemClock.elapsedRealtime()) {
      new StatusCheckTask().execute();
    }
    if (checkSplash && lastSplashFetchTime +
        5 * 60 * 1000 < SystemClock.elapsedRealtime()) {
      new SplashAdTask().execute();
      new SecondSplashAdTask().execute();
    }
  }

  /**
   * Client-side helper: call bind, wait for onConnected, then send queries. Replies arrive on the
   * Handler passed to the constructor.
   */
  public static class ServiceClient {
    private Messenger remote = null;
    private Context context;
    private boolean bound;
    private ClientCallback listener;

    private ServiceConnection connection = new ServiceConnection() {

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // Registration is skipped if unbind ran before the connection came up.
        remote = new Messenger(service);
        if (!bound)
          return;
        try {
          Message msg = Message.obtain(null, MessengerService.MSG_REGISTER_CLIENT);
          msg.replyTo = replyTo;
          remote.send(msg);
        } catch (RemoteException e) {

        }
        if (listener != null)
          listener.onConnected();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        remote = null;
      }
    };

    /**
     * bound is set right after bindService and before the asynchronous connection callback, so
     * onServiceConnected sees it as true.
     */
    public void bind() {
      context.bindService(new Intent(context, MessengerService.class), connection,
          Context.BIND_AUTO_CREATE);
      bound = true;
    }

    /**
     * Unregisters only when a connection exists; the service also drops clients whose send fails.
     */
    public void unbind() {
      if (!bound)
        return;
      if (remote != null) {
        try {
          Message msg = Message.obtain(null, MessengerService.MSG_UNREGISTER_CLIENT);
          msg.replyTo = replyTo;
          remote.send(msg);
        } catch (RemoteException e) {
          Logger.logException(e);
        }
      }
      context.unbindService(connection);
      bound = false;
    }

    private final Messenger replyTo;

    public ServiceClient(Context context, Handler handler) {
      replyTo = new Messenger(handler);
      this.context = context;
    }

    /**
     * Needs a live connection: remote is null before onServiceConnected and after a disconnect.
     */
    public void sendQuery(boolean priority) {
      int msgId = priority ? MSG_PRIORITY_QUERY : MSG_QUERY;
      try {
        remote.send(Message.obtain(null, msgId));
      } catch (RemoteException e) {
        Logger.logException(e);
      }
    }

    public void requestPush() {
      try {
        remote.send(Message.obtain(null, MSG_REQUEST_PUSH));
      } catch (RemoteException e) {
        Logger.logException(e);
      }
    }

    public void setListener(ClientCallback listener) {
      this.listener = listener;
    }

    public interface ClientCallback {
      void onConnected();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    AppLogger.logServiceBind(this);
    return messenger.getBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    AppLogger.logServiceCreate(this);
    // Resets the push time to 0 instead of the ten-days-back default, so MSG_REQUEST_PUSH reports
    // 0 until records arrive.
    lastPushTime = 0;
    AppLogger.logServiceCreated(this);
  }

  @Override
  public void onDestroy() {
    AppLogger.logServiceDestroy(this);
    super.onDestroy();
  }

  private static final String ACTION_LAUNCH = "com.netease.mkey.MessengerService.ACTION_LAUNCH";
  private static final String ACTION_START = "com.netease.mkey.MessengerService.ACTION_START";
  private static final String ACTION_FETCH_MESSAGES_FORCED =
      "com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED";

  /**
   * The forced fetch and the update check return before any other action is examined. Every path
   * returns START_NOT_STICKY except a null intent, which falls back to the default.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    AppLogger.logServiceStartCommand(this, intent);
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }
    String action = intent.getAction();
    if (action.equals(ACTION_FETCH_MESSAGES_FORCED)) {
      fetchMessages();
      return START_NOT_STICKY;
    }
    if (action.equals(ACTION_CHECK_UPDATE)) {
      // Update checks are throttled to one per 60,000 ms.
      if (lastUpdateCheckTime + 60 * 1000 < SystemClock.elapsedRealtime()) {
        checkUpdate();
      }
      return START_NOT_STICKY;
    }
    // This setting gates message fetching for ACTION_START only; ACTION_LAUNCH fetches messages
    // regardless.
    boolean policyEnabled = getDb().isDefaultOnToggle();
    boolean fetchMessages = false, checkStatus = false, checkSplash = false, fetchConfig = false, fetchSettings =
        false, fetchNotification = false;

    // ACTION_UPDATE_CONFIG runs only the config fetch. An unrecognised action leaves every flag
    // false, so runPeriodicTasks only does its setup calls.
    if (action.equals(ACTION_UPDATE_CONFIG)) {
      fetchConfig = true;
    } else if (action.equals(ACTION_LAUNCH)) {
      checkSplash = true;
      fetchConfig = true;
      checkStatus = true;
      fetchMessages = true;
      fetchSettings = true;
      // None of these branches sets fetchNotification, so starts through this method do not run
      // the notification-bar task.
      fetchNotification = false;
    } else if (action.equals(ACTION_START)) {
      checkStatus = true;
      checkSplash = true;
      fetchMessages = policyEnabled;
      fetchSettings = true;
      fetchNotification = false;
    }
    runPeriodicTasks(fetchMessages, checkStatus, checkSplash, fetchConfig, fetchSettings,
        fetchNotification);
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    AppLogger.logServiceUnbind(this);
    return super.onUnbind(intent);
  }
}
