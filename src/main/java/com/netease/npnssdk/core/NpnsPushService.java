/*
 * Sticky service that turns start intents into push registrations through PushManager and stores
 * what it needs to repeat them later. A start carrying app_id and ticket saves both along with the
 * receiver class and registers. Any other non-heartbeat start falls back to the values saved by an
 * earlier start. A heartbeat start re-registers from storage when PushManager reports no
 * connection and a network is up; otherwise it refreshes the existing registration.
 */
package com.netease.npnssdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.netease.npnssdk.b.Logger;

public class NpnsPushService extends Service {
	
	private final static String logTag = Logger.tagOf(NpnsPushService.class);
	
	@Override
	public IBinder onBind(Intent intent) {
		// Cannot be bound; it only reacts to start intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(logTag, "onCreate() is called!");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(logTag, "onDestroy() is called!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(logTag, "onStartCommand() is called!");
		if(intent != null) {
			if(intent.hasExtra("com.netease.npnssdk.intent.SEND_HEART_BEAT")) {
				reRegisterIfNeeded();
			} else {
				if(!handleRegisterIntent(intent)) {
					registerFromStoredState();
				}
			}
		}
		// Sticky, so the system may restart it with a null intent, which leads to no work.
		return START_STICKY;
	}
	
	/**
	 * Each extra that is present is saved even when registration cannot go ahead. A full
	 * registration without a receiver clears the saved class so an old one is not reused. Returns
	 * true only when both app_id and ticket are present.
	 */
	private boolean handleRegisterIntent(Intent intent) {
		if(intent == null) {
			return false;
		}		
		RateLimitStore.init(this);

		String appId = intent.getStringExtra("app_id");
		String aliasTicket = intent.getStringExtra("ticket");
		Class receiver = (Class)intent.getSerializableExtra("receiver_class");
		String alias = intent.getStringExtra("alias");
		
		if (appId != null) {
			RateLimitStore.saveAppId(appId);
		}
		if (aliasTicket != null) {
			RateLimitStore.saveTicket(aliasTicket);
		}

		if (receiver != null) {
			RateLimitStore.saveReceiverClass(receiver.getName());
		} else if (appId != null && aliasTicket != null) {
			RateLimitStore.saveReceiverClass(null);
		}
		
		if (appId != null && aliasTicket != null) {
			persistState();
			PushManager.getInstance().register(getApplicationContext(), appId, aliasTicket, receiver, alias);
			return true;
		} else {
			Logger.error(logTag, "Intent extra missing app_Id or ticket!", true);
			return false;
		}
	}
	
	/**
	 * Registers only when a saved appId and ticket exist and a network is up. A saved class name
	 * that no longer loads leaves the receiver null rather than aborting.
	 */
	private boolean registerFromStoredState() {
		boolean result = false;
		
		RateLimitStore.init(this);
		String appId = RateLimitStore.getAppId();
		String aliasTicket = RateLimitStore.getTicket();
		String receiverClassName = RateLimitStore.getReceiverClass();
		Class c = null;
		if (receiverClassName != null) {
			try {
				c = Class.forName(receiverClassName);
			} catch (ClassNotFoundException e) {
				Logger.error(logTag, "ClassNotFoundException:" + e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (appId != null && aliasTicket != null) {
			if (isNetworkConnected()) {
				this.restoreRegistration();
				PushManager.getInstance().register(getApplicationContext(), appId, aliasTicket, c);
				result = true;
			}
		} else {
			Logger.error(logTag, "Missing `appId` or `ticket`!");
		}
		
		return result;
	}
	
	private boolean isNetworkConnected() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}
	
	private void reRegisterIfNeeded() {
		RateLimitStore.init(this);
		// Re-registers only when PushManager reports no connection and a network is available;
		// otherwise the existing registration is refreshed.
		if (!PushManager.getInstance().isConnected() && isNetworkConnected()) {
			Logger.info(logTag, "Push service is disconnected, begin to register");
			String appId = RateLimitStore.getAppId();
			String aliasTicket = RateLimitStore.getTicket();
			String receiverClassName = RateLimitStore.getReceiverClass();
			Class c = null;
			if (receiverClassName != null) {
				try {
					c = Class.forName(receiverClassName);
				} catch (ClassNotFoundException e) {
					Logger.error(logTag, "ClassNotFoundException:" + e.getMessage());
					e.printStackTrace();
				}
			}
			if (appId != null && aliasTicket != null) {
				this.restoreRegistration();
				PushManager.getInstance().register(getApplicationContext(), appId, aliasTicket, c);
			}
		} else {
			PushManager.getInstance().refreshRegistration();
		}
	}
	
	/**
	 * Reapplies the saved debug mode and server URL before registering, so a restarted process
	 * uses the same logging and server settings.
	 */
	private void restoreRegistration() {
		RateLimitStore.init(this);
		/*
		 * 读取debug模式
		 */
		Boolean debugMode = RateLimitStore.getDebugMode();
		if (debugMode != null) {
			Logger.setDebugEnabled(debugMode.booleanValue());
		}
		/*
		 * 读取server url
		 */
		String serverUrl = RateLimitStore.getServerUrl();
		if (serverUrl != null) {
			HttpRequester.setServerUrl(serverUrl);
		}
	}
	
	private void persistState() {
		RateLimitStore.init(this);
		// Records the current SDK version next to the saved registration data.
		RateLimitStore.saveSdkVersion(Logger.getSdkVersion());
	}

}
