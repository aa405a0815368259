/*
 * Runs as a bound Android service that keeps one long-lived socket to the CPNS push server and
 * relays what arrives to local client apps through Messengers keyed by appId. A client registering
 * without a known device token starts device registration. onRegisterResult then stores the token
 * and calls reconnect, which retries registration or asks the version checker whether another
 * running copy should take over. connect() fetches a server address, opens the socket and starts
 * the sender and sessions, and OnServerPacket routes what comes back. A repeating alarm drives
 * heartbeats, and connects and registrations are capped per rolling day.
 */
package com.netease.npnssdk.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.npnssdk.a.ConnectionStateListener;
import com.netease.npnssdk.a.PacketSender;
import com.netease.npnssdk.a.RegisterListener;
import com.netease.npnssdk.a.RequestScheduler;
import com.netease.npnssdk.a.ServerConnection;
import com.netease.npnssdk.a.ServerPacketListener;
import com.netease.npnssdk.a.SessionHandler;
import com.netease.npnssdk.a.SessionManager;
import com.netease.npnssdk.b.Logger;
import com.netease.npnssdk.b.PacketBuilder;
import com.netease.npnssdk.b.PacketParser;
import com.netease.npnssdk.b.PushUtils;
import com.netease.npnssdk.b.ServerVersionChecker;
import com.netease.npnssdk.b.StatusListener;
import com.netease.npnssdk.receivers.ConnectivityListener;
import com.netease.npnssdk.receivers.ConnectivityReceiver;
import com.netease.npnssdk.receivers.PackageChangeReceiver;
import com.netease.npnssdk.receivers.VersionCheckListener;

public class ConnectionService extends Service
implements ServerPacketListener, ConnectionStateListener, RegisterListener,
StatusListener, ConnectivityListener, VersionCheckListener {
	
	/**
	 * Written into a message's Bundle under the key "signature" by attachSignature and compared
	 * against by verifySignature.
	 */
	private final static String SIGNATURE = "Nc7xI7Z3gVtUm0AvcEUSHOFEJejUl8DK";
	
	final static String logTag = Logger.tagOf(ConnectionService.class);
	
	// settings
	int heartbeatIntervalMs = RateLimitConfig.Limits.HEARTBEAT_INTERVAL_MS;
	int maxHeartbeatMisses = RateLimitConfig.Limits.MAX_HEARTBEAT_MISSES;
	/**
	 * Counts down once per heartbeat tick while connected and is refilled to maxHeartbeatMisses
	 * when a heartbeat ACK (packet type 2) arrives or after a forced reconnect.
	 */
	int heartbeatMissesLeft = maxHeartbeatMisses;
	/**
	 * How many reconnects onDisconnected may start before the next heartbeat tick resets it to 1,
	 * so at most one per heartbeat interval.
	 */
	private int reconnectRetries = 1;
	
	// Server connection
	volatile boolean serverConnected = false;
	/**
	 * registerDevice returns early while either flag is true; registering is cleared when a
	 * register result arrives and when the network drops.
	 */
	private volatile boolean registered = false;
	volatile boolean registering = false;
	private String deviceToken;
	private RegisterInfo registerInfo;
	/**
	 * While true, reconnect does nothing and registerDevice refuses until the RateLimitConfig
	 * disable window has passed, at which point registerDevice clears it.
	 */
	boolean randomlyDisabled = false;

	// Message Messenger
	final Messenger messenger = new Messenger(new MessageHandler(this));
	
	// Client Messengers
	private Map clientMessengers = new HashMap();
	
	// client aliases
	private Map clientAliases = new HashMap();
	
	// client tickets
	private Map clientTickets = new HashMap();

	// Connectivity receiver
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	
	// package change receiver
	private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	
	// Server connection
	private ServerConnection serverConnection = ServerConnection.getInstance();
	
	/**
	 * Reports its answer back through onServiceVersion.
	 */
	private ServerVersionChecker versionChecker = new ServerVersionChecker(this);
	
	/**
	 * Wraps the shared ServerConnection; it is started in connect and stopped in disconnect.
	 */
	private PacketSender packetSender = new PacketSender(serverConnection);
	
	// NPNs sessions
	private SessionHandler sessionHandler = new SessionHandler();
	/**
	 * Built in the constructor because it needs this service as its argument.
	 */
	private SessionManager sessionManager;
	
	// AlarmManager and PendingIntent
	private AlarmManager alarmManager;
	/**
	 * Built lazily by cancelHeartbeat and reused afterwards; when it fires it starts this service
	 * with the SEND_HEART_BEAT extra, which onStartCommand turns into onHeartbeatTick.
	 */
	private PendingIntent heartbeatIntent;
	
	RequestScheduler scheduler;
	
	/**
	 * Hooks the session handler's packet callbacks to this service up front, so packets read once
	 * sessionHandler.start runs in connect reach OnServerPacket.
	 */
	public ConnectionService() {
		super();
		sessionHandler.setPacketListener(this);
		sessionManager = new SessionManager(this);
		scheduler = new RequestScheduler();
	}
	
	/**
	 * 为一个 Message 加上签名
	 */
	public static Message attachSignature(Message msg) {
		// A Bundle is created when the message has none so the signature always has somewhere to
		// go; the same Message is returned for chaining.
		if (msg.getData() == null) {
			msg.setData(new Bundle());
		}
		
		Bundle b = msg.getData();
		b.putString("signature", SIGNATURE);
		return msg;
	}

	/**
	 * 验证一个 Message
	 */
	public static boolean verifySignature(Message msg) {
		// A message with no data or no signature string fails; only an exact string match passes.
		if (msg.getData() == null) {
			return false;
		}
		
		Bundle b = msg.getData();
		String signature = b.getString("signature");
		return (signature != null && signature.equals(SIGNATURE));
	}

	private void resendTokenToClients() {
		// Does nothing before a token exists; afterwards every client holding a stored Messenger
		// receives the token.
		if (deviceToken != null) {
			Iterator iter = clientMessengers.keySet().iterator();
			while (iter.hasNext()) {
				String appId = (String) iter.next();
				sendDeviceToken(appId);
			}
		}
	}

	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry a package: data URI, so without this scheme
		// the filter would not match them.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	private void unregisterPackageReceiver() {
		unregisterReceiver(packageReceiver);
	}

	private void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}

	private void unregisterConnectivityReceiver() {
		unregisterReceiver(connectivityReceiver);
	}

	private void scheduleHeartbeat() {
		// Cancelling first makes repeated calls replace the alarm rather than stack, and also
		// builds heartbeatIntent before it is used. The first tick comes one interval from now on
		// the elapsed-realtime clock, which keeps counting in sleep and wakes the device; inexact
		// repeating lets the system batch ticks.
		cancelHeartbeat();
		long firstTime = SystemClock.elapsedRealtime() + heartbeatIntervalMs;
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstTime, heartbeatIntervalMs, heartbeatIntent);
	}
	
	private void cancelHeartbeat() {
		if (heartbeatIntent == null) {
			// Built once with request code 0 and FLAG_UPDATE_CURRENT, so schedule and cancel
			// always refer to the same alarm.
			Intent intent = new Intent(getApplicationContext(), ConnectionService.class);
			intent.putExtra("com.netease.npnssdk.intent.SEND_HEART_BEAT", true);
			heartbeatIntent = PendingIntent.getService(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// alarmManager is only assigned in onCreate, so the heartbeat methods must not run before
		// it.
		alarmManager.cancel(heartbeatIntent);
	}
	
	private void setServerConnected(boolean connected) {
		// Every change of the flag is pushed to all clients.
		serverConnected = connected;
		broadcastConnectionState();
	}
	
	private void broadcastConnectionState() {
		// Message code 12 carries connection_state and goes to every appId that has a stored
		// Messenger.
		Message msg = Message.obtain(null, 12);
		Bundle b = new Bundle();
		b.putBoolean("connection_state", serverConnected);
		msg.setData(b);
		Iterator iter = clientMessengers.keySet().iterator();
		while (iter.hasNext()) {
			String appId = (String) iter.next();
			sendToClient(appId, msg);
		}
	}
	
	private void dispatchPushMessage(PushMessage msg) {
		// Pushes lacking an appId or payload are dropped silently.
		if (msg == null || msg.appId == null || msg.payload == null) {
			return;
		}
		
		// extract message type
		int messageType = -1;
		try {
			JSONObject jsonObj = new JSONObject(msg.payload);
			// A payload that is not JSON or has no integer type field is logged and dropped before
			// anything reaches the client.
			messageType = jsonObj.getInt("type");
		} catch (JSONException e) {
			Logger.error(logTag, "JSONException:" + e.getMessage());
			e.printStackTrace();
			return;
		}
		
		Bundle b = new Bundle();
		b.putInt("msg_id", msg.msgId);
		b.putString("payload", msg.payload);
		Message clientMsg = new Message();
		// Push type 0 becomes client code 2 and type 1 becomes code 3; any other type leaves what
		// at 0.
		if (messageType == 0) {
			clientMsg.what = 2;
		} else if (messageType == 1) {
			clientMsg.what = 3;
		}
		clientMsg.setData(b);
		sendToClient(msg.appId, clientMsg);
	}
	
	private void sendConnectRequest(String token, String nodeId, String appKey) {
		
		// Sends only over a live connection; connect calls this right after marking itself
		// connected.
		if (!serverConnected) {
			Logger.error(logTag, "CPNS server is disconnected!", true);
		} else {
			byte[] data = PacketBuilder.buildConnectRequest(token, nodeId, appKey);
			packetSender.send(data);
			Logger.info(logTag, "send connect request to CPNS server", true);
			Logger.info(logTag, "nodeId:" + nodeId + " token:" + token);
		}
	}

	private void sendAck(String appId, int msgId, byte action) {
		// When disconnected the ACK is not sent; a reconnect is started instead.
		if (!serverConnected) {
			Logger.error(logTag, "CPNS server is disconnected! Reconnect to the server!", true);
			reconnect();
		} else {
			byte[] data = PacketBuilder.buildAck(appId, msgId, action);
			packetSender.send(data);
			Logger.info(logTag, "Send ACK to CPNS server");
		}
	}

	private void sendHeartbeatPacket() {
		// With no connection the tick only logs; onHeartbeatTick handles the reconnect.
		if (!serverConnected) {
			Logger.error(logTag, "CPNS server is disconnected!", true);
		} else {
			byte[] data = PacketBuilder.buildHeartbeat();
			packetSender.send(data);
		}
	}

	private void registerClient(String appId, String ticket, String alias, Messenger messenger) {
		// All four values are required. The three maps are keyed by appId, so registering the same
		// appId again replaces its messenger, ticket and alias.
		if (appId == null || ticket == null || alias == null || messenger == null) {
			Logger.error(logTag, "Register client failed!");
			return;
		}
		clientMessengers.put(appId, messenger);
		clientTickets.put(appId, ticket);
		clientAliases.put(appId, alias);
		// With a token already known the client gets it and the current connection state at once;
		// otherwise device registration starts, using this client's appId as the alias name.
		if (deviceToken != null) {
			sendDeviceToken(appId);
			sendConnectionState(appId);
		} else {
			registerDevice(appId, ticket); // register to CPNs for a device token
		}
	}

	private void removeClient(String appId) {
		// Only the messenger is dropped; the ticket and alias stay, so retryRegisterDevice can
		// still choose this appId.
		clientMessengers.remove(appId);
	}
	
	private void sendDeviceToken(String appId) {
		if (appId == null || deviceToken == null) {
			Logger.error(logTag, "Send device token to client failed!");
			return;
		}
		
		// Message code 11 carries the device token.
		Message msg = Message.obtain(null, 11);
		Bundle b = new Bundle();
		b.putString("token", deviceToken);
		msg.setData(b);
		sendToClient(appId, msg);
	}

	private void sendConnectionState(String appId) {
		if (appId == null) {
			return;
		}
		
		Message msg = Message.obtain(null, 12);
		Bundle b = new Bundle();
		b.putBoolean("connection_state", serverConnected);
		msg.setData(b);
		sendToClient(appId, msg);
	}

	/**
	 * Replies straight to the given Messenger rather than looking one up by appId; code 7 carries
	 * the version number and this app's package name.
	 */
	private void sendVersionCode(Messenger client, int versionCode) {
		if (client == null) {
			Logger.error(logTag, "Send version code to client failed! client=null");
			return;
		}
		
		Message msg = Message.obtain(null, 7);
		Bundle b = new Bundle();
		b.putInt("version", versionCode);
		b.putString("package_name", getPackageName());
		msg.setData(b);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			Logger.error(logTag, "RemoteException:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void sendHeartbeat(Messenger client) {
		if (client == null) {
			Logger.error(logTag, "Send heartbeat to client failed! client=null");
			return;
		}
		
		// Code 9 with no data, sent straight to the given Messenger.
		Message msg = Message.obtain(null, 9);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			Logger.error(logTag, "RemoteException:" + e.getMessage());
			e.printStackTrace();
		}
	}

	private void sendToClient(String appId, Message message) {
		// Clients without a stored messenger are skipped with a log line. RuntimeException is
		// caught along with RemoteException so one failing client does not break loops that send
		// to every client.
		try {
			Messenger messenger = (Messenger) clientMessengers.get(appId);
			if (messenger != null) {
				Logger.info(logTag, "Send message to the client, appId=" + PushUtils.maskAppId(appId));
				messenger.send(message);
			} else {
				Logger.info(logTag, "Client is not running! appId=" + PushUtils.maskAppId(appId));
			}
		} catch (RemoteException e) {
			Logger.error(logTag, "RemoteException:" + e.getMessage());
			e.printStackTrace();
		} catch (RuntimeException e) {
			Logger.error(logTag, "RuntimeException:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends code 5 to every stored client; onServiceVersion calls it just before this service
	 * stops itself.
	 */
	final void notifyAllClients() {
		Message msg = Message.obtain(null, 5);
		Collection clients = clientMessengers.values();
		for (Object client : clients) {

			try {
				((Messenger) client).send(msg);
			} catch (RemoteException e) {
				Logger.error(logTag, "RemoteException:" + e.getMessage());
				e.printStackTrace();
			}

		}
	}

	static boolean isRandomSampleHit() {
		// Draws an integer in [0, 10000000) and scales it to [0, 1). For example, a draw of
		// 2500000 gives 0.25, which is a hit only if RANDOM_SAMPLE_RATE is above 0.25.
		Random rand = new Random(System.currentTimeMillis());
		return (rand.nextInt(10000000) / 10000000.0 < RateLimitConfig.Limits.RANDOM_SAMPLE_RATE);
	}

	/**
	 * 重新建立和CPNS服务器的长连接
	 */
	private void reconnect() {
		if (randomlyDisabled) {
			return;
		}
		
		// Without a token or register info the device must register first. Once registered, the
		// next step is the version check, whose answer arrives in onServiceVersion.
		if (deviceToken == null || registerInfo == null) {
			retryRegisterDevice();
		} else {	// 已经注册过了deviceToken
			Logger.info(logTag, "Get the latest version of others running ConnectionServices");
			versionChecker.checkLatestVersion(this);
		}
	}
	
	/**
	 * 建立和 CPNS 服务器的连接，并调用 sendConnectRequest 告知服务器要将 Push 消息发送到该连接
	 */
	final synchronized void connect() {
		
		// Synchronized together with disconnect so the connected flag and the sender and sessions
		// change together.
		if (serverConnected)
			return;
		
		// 超出重连限制，则停止连接
		if (!checkConnectRateLimit()) {
			return;
		}

		// Scheduled before the address lookup, so later ticks can still retry when this attempt
		// fails.
		scheduleHeartbeat();
		
		// The reply must contain node_id, ip and port; the port defaults to -1 so a missing value
		// is caught below.
		Bundle info = ServerConnection.requestServerAddress(deviceToken, PushUtils.getDeviceKey(this));
		if (info == null) {
			Logger.error(logTag, "Failed to get the CPNS server address!", true);
			return;
		}
		String nodeId = info.getString("node_id");
		String ip = info.getString("ip");
		int port = info.getInt("port", -1);
		if (nodeId == null || ip == null || port == -1) {
			Logger.error(logTag, "Failed to get the CPNS pushub server!", true);
		} else {
			serverConnection.setHost(ip);
			serverConnection.setPort(port);
			boolean result = serverConnection.connect();
			if (!result) {
				Logger.error(logTag, "Failed to connect to the CPNs server!", true);
			} else {
				// The flag must be set first because sendConnectRequest refuses to send while
				// disconnected, and the sender is started before the request is handed to it.
				// registerInfo is read here, so connect needs a completed registration.
				setServerConnected(true);
				packetSender.start();
				sendConnectRequest(deviceToken, nodeId, registerInfo.appKey);
				sessionHandler.start(serverConnection);
				sessionManager.start(sessionHandler);
			}
		}
	}
	
	private synchronized void disconnect() {
		// Does nothing when already disconnected; the final flag change broadcasts the new state
		// to clients.
		if (serverConnected) {
			serverConnection.close();
			sessionHandler.stop();
			sessionManager.stop();
			packetSender.stop();
			setServerConnected(false);
		}
	}
	
	private void onHeartbeatTick() {
		Logger.info(logTag, "send heart beat to the CPNS server", true);
		sendHeartbeatPacket();
		/*
		 * 如果当前连接状态是未连接，则重新进行连接；如果已连接并且心跳ACK超时，则断开并重新连接
		 */
		if (!serverConnected) {
			reconnect();
			heartbeatMissesLeft = maxHeartbeatMisses;
		} else {
			// Post-decrement: if maxHeartbeatMisses were 3, unacknowledged ticks would see 3, 2, 1
			// and then 0, so the fourth tick in a row without an ACK forces a reconnect.
			if (heartbeatMissesLeft-- <= 0) {
				Logger.debug(logTag, "Heartbeat ACK expired, reconnect to CPNS server!", true);
				setServerConnected(false);
				reconnect();
				heartbeatMissesLeft = maxHeartbeatMisses;
			}
		}
		// 每次心跳后重置reconnectRetries，限制断线后的重连次数
		reconnectRetries = 1;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}

	/**
	 * Keeps a stored list of connect timestamps. Entries older than a day (86400000 ms) or in the
	 * future are dropped. With fewer than MAX_CONNECTS_PER_DAY left, now is appended and saved and
	 * the attempt is allowed. With a full list the first entry decides: within a day the attempt
	 * is refused, otherwise it is replaced by now. A first call with no stored list creates one
	 * holding now.
	 */
	private boolean checkConnectRateLimit() {
		boolean result = false;
		RateLimitStore.init(this);
		LinkedList connTimes = RateLimitStore.getConnectTimes();
		if (connTimes == null) {
			connTimes = new LinkedList();
			connTimes.add(Long.valueOf(System.currentTimeMillis()));
			RateLimitStore.saveConnectTimes(connTimes);
			result = true;
		} else {
			long now = System.currentTimeMillis();
			for (int i = 0; i < connTimes.size(); i++) {
				long duration = now - ((Long)(connTimes.get(i))).longValue();
				if (duration > 86400000L || duration < 0l) {
					connTimes.remove(i);
				}
			}
			if (connTimes.size() < RateLimitConfig.Limits.MAX_CONNECTS_PER_DAY) {
				connTimes.add(Long.valueOf(now));
				RateLimitStore.saveConnectTimes(connTimes);
				result = true;
			} else {
				long lastTime = ((Long) (connTimes.getFirst())).longValue();
				// time difference < 1 day
				if (now - lastTime < 86400000L) {
					Logger.info(logTag, "Max reconnect limit reached! Disable push for a while");
					result = false;
				} else {
					// safe to connect
					connTimes.removeFirst();
					connTimes.add(Long.valueOf(now));
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same rolling-day scheme as checkConnectRateLimit, applied to the stored register timestamps
	 * and MAX_REGISTERS_PER_DAY.
	 */
	final boolean checkRegisterRateLimit() {
		boolean result = false;
		RateLimitStore.init(this);
		LinkedList registerTimes = RateLimitStore.getRegisterTimes();
		if (registerTimes == null) {
			registerTimes = new LinkedList();
			registerTimes.add(Long.valueOf(System.currentTimeMillis()));
			RateLimitStore.saveRegisterTimes(registerTimes);
			result = true;
		} else {
			long now = System.currentTimeMillis();
			for (int i = 0; i < registerTimes.size(); i++) {
				long duration = now - ((Long)registerTimes.get(i)).longValue();
				if (duration > 86400000L || duration < 0l) {
					registerTimes.remove(i);
				}
			}
			if (registerTimes.size() < RateLimitConfig.Limits.MAX_REGISTERS_PER_DAY) {
				registerTimes.add(Long.valueOf(now));
				RateLimitStore.saveRegisterTimes(registerTimes);
				result = true;
			} else {
				long lastTime = ((Long) (registerTimes.getFirst())).longValue();
				// time difference < 1 day
				if (now - lastTime < 86400000L) {
					Logger.info(logTag, "Max register count limit reached! Disable push for a while");
					result = false;
				} else {
					// safe to connect
					registerTimes.removeFirst();
					registerTimes.add(Long.valueOf(now));
					result = true;
				}
			}
		}
		return result;
	}

	public void retryRegisterDevice() {
		// Registration needs a ticket, so with no stored ticket there is nothing to retry with.
		if (clientTickets.size() == 0) { // 没有已注册的客户端，无需重新注册
			return;
		}
		Logger.info(logTag, "Retry register device.");
		Random rand = new Random(System.currentTimeMillis());
		// Picks a random stored appId and registers with its ticket; for example, with three
		// tickets nextInt(3) yields 0 to 2 as an index into the key array.
		int index = rand.nextInt(clientTickets.size());
		String randomAliasName = (String)clientTickets.keySet().toArray()[index];
		String randomAliasTicket = (String)clientTickets.get(randomAliasName);
		registerDevice(randomAliasName, randomAliasTicket);
	}

	public synchronized void registerDevice(String aliasName, String ticket) {
		// Skipped while registered or while a registration is marked in flight.
		if (registered || registering) {
			return;
		}
		
		if (randomlyDisabled) {
			// Compares seconds with start plus duration; for example, a start of 1000 and a
			// duration of 600 block until second 1600, after which the flag is cleared and
			// registration goes ahead.
			if (System.currentTimeMillis() / 1000 < RateLimitConfig.getRandomDisableDuration() + RateLimitConfig.getRandomDisableStart()) {
				Logger.info(logTag, "SDK is randomly disabled!");
				return;
			} else {
				randomlyDisabled = false;
			}
		}
		//fetch settings
		HttpRequester.request(this, "http://api.push.example/sdk/v1/settings/?v=1.1.5", new SettingsCallback(this, aliasName, ticket));
	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		Logger.info(logTag, "onConnectivityChanged() is called");

		// Regaining the network while disconnected goes through reconnect. Losing it stops
		// heartbeats, closes the socket and clears registering so a later registration can start.
		if (isConnected && !serverConnected) {
			Logger.info(logTag, "Reconnect to CPNS server");
			reconnect();
		} else if (!isConnected) {
			registering = false;
			cancelHeartbeat(); // 网络断开后，应停止心跳
			disconnect();
			Logger.warn(logTag, "Network is disconnected!", true);
		}
	}

	@Override
	public void onDisconnected(int reason) {
		// Reason 0 is ignored. Otherwise the socket is torn down, and a reconnect is tried only
		// while a network is up and the per-tick retry allowance remains.
		if (reason != 0) {
			Logger.error(logTag, "Disconnect from CPNS server!", true);
			disconnect();	
			if (isNetworkConnected() && (reconnectRetries-- > 0)) {
				reconnect();
			}
		}	
	}

	@Override
	public void onServiceVersion(ComponentName cn, int version) {
		Logger.info(logTag, "Latest version of others running ConnectionService:" + version);
		// A reported version above 13, or exactly 13 from another package, means the other copy
		// takes over. This copy tells its clients with code 5, stops its heartbeat and stops
		// itself; otherwise a VersionProbeThread is started.
		if (version > 13 || 
				(version == 13 && !cn.getPackageName().equals(getPackageName()))) {
			// other ConnectionService is running
			notifyAllClients();
			cancelHeartbeat();
			// stop current service
			stopSelf();
		} else { // current service is latest, notify others
			new VersionProbeThread(this).start();
		}
	}
	
	@Override
	public void onRegisterResult(RegisterResult result, String aliasName, String token, RegisterInfo info) {
		registering = false;
		// Only code 200 counts as success. On failure registered stays false, so a later
		// registerDevice call can try again.
		if(result.code == 200) {
			registered = true;
			Logger.info(logTag, "register to CPNs succeed!", true);
			Logger.info(logTag, "token=" + token, false);
			deviceToken = token;
			registerInfo = info;
			if (!serverConnected) { 
				reconnect();
			}
			resendTokenToClients();
		} else  {
			Logger.error(logTag, 
					"register to CPNs failed! error code:" + result.code + "  error message:" + result.message, true);
		}
	}

	@Override
	public void OnServerPacket(ServerPacket packet) {
		switch(packet.type) {
		case 1:
			ArrayList respondList = PacketParser.decodePayload(packet.payload);
			// A connect reply counts only when the decoded list's first entry has status 0 and its
			// payload parses to status code 0.
			if (respondList.size() != 0 && ((ConnectResponse)respondList.get(0)).status == 0) {
				int code = PacketParser.parseStatusCode(((ConnectResponse)respondList.get(0)).payload);
				if(code == 0) {
					Logger.info(logTag, "Request connection to CPNS server succeed!", true);
				} else {
					Logger.error(logTag, "Request connection error! status code=" + code, true);
				}
			} else {
				Logger.error(logTag, "Wrong format of server respond!");
			}
			break;
		case 0:
			PushMessage push = PacketParser.parsePush(PacketParser.decodePayload(packet.payload));
			dispatchPushMessage(push);
			Logger.info(logTag, "Push message received, appId=" + PushUtils.maskAppId(push.appId));
			break;
		case 2:	
			// An ACK refills the miss counter, so onHeartbeatTick does not force a reconnect.
			heartbeatMissesLeft = maxHeartbeatMisses;
			Logger.info(logTag, "Heartbeat ACK from CPNs server received!", true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStatusChanged(boolean infoType, String content) {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(logTag, "onBind() is called");
		IBinder ret = null;
		
		try {
			if(intent != null) {
				// The debug_mode extra switches logging for the whole process; if a
				// RuntimeException occurs the bind returns no binder.
				boolean debugMode = intent.getBooleanExtra("debug_mode", false);
				Logger.setDebugEnabled(debugMode);
			}
			ret = messenger.getBinder();
		} catch (RuntimeException e) {
		}
		
		return ret;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Only alarm-sent heartbeat intents do work here. START_NOT_STICKY keeps the system
			// from recreating the service after it is killed.
			if (intent != null && intent.hasExtra("com.netease.npnssdk.intent.SEND_HEART_BEAT")) {
				onHeartbeatTick();
			}
		} catch (RuntimeException e) {
			
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		Logger.info(logTag, "onCreate() is called");
		registerConnectivityReceiver();
		registerPackageReceiver();
		// Must be set before any heartbeat method runs, because they all use it without a null
		// check.
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
	}
	
	@Override
	public void onDestroy() {
		Logger.info(logTag, "onDestroy() is called");
		// Receivers registered in onCreate are released here, and the alarm is cancelled before
		// the socket is closed.
		if (heartbeatIntent != null) {
			alarmManager.cancel(heartbeatIntent);
		}
		unregisterConnectivityReceiver();
		unregisterPackageReceiver();
		cancelHeartbeat();
		disconnect();
	}

}
