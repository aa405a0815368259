/*
 * Wraps the game-center HTTP calls and JSON parsing. Each fetch method appends query pairs to the
 * given URL: a client marker, a game id, or the device identifiers through addDeviceInfo. It then
 * requests through HttpClient2 with the same fixed arguments. Any HttpException is logged and
 * rethrown as an ApiException carrying a localized message chosen by its error code. The parse
 * methods turn response bodies into a gift list, a key-to-count map or a GameCenterInfo. JSON
 * errors become a parse-error ApiException. Resources are taken once from the Context at
 * construction.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.content.res.Resources;

import com.netease.mkey.R;
import com.netease.mkey.core.Logger;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.widget.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterApi {
	private Context context;
	private Resources resources;
	
	public GameCenterApi(Context context) {
		this.context = context;
		this.resources = context.getResources();
	}
	
	/**
	 * Static, so callers without an instance can tag URLs. A null identifier becomes an empty
	 * value, so all three keys are always present, e.g. "udid=abc&imei=&mac=".
	 */
	public static final String addDeviceInfo(String url, Context context) {
		String udid = DeviceIdentity.getUdid(context);
		String imei = DeviceIdentity.getImei(context);
		String mac = DeviceIdentity.getMac(context);
		String params = "udid=" + (udid != null ? udid : "")
				+ "&imei=" + (imei != null ? imei : "")
				+ "&mac=" + (mac != null ? mac : "");
		return HttpClient2.appendQuery(url, params);
	}

	public final static class ApiException extends Exception {
		private static final long serialVersionUID = -6503056595107973622L;

		public ApiException(String string) {
			super(string);
		}
	}

	/**
	 * Codes 1, 2, 3, 5 and 7 get specific messages; any other code, e.g. 4, falls through to the
	 * unknown-error text.
	 */
	private String errorMessageFor(int errorCode) {
		if (errorCode == 3) {
			return resources.getString(R.string.gamecenter__fetchurl_server_read_error);
		} else if (errorCode == 2) {
			return resources.getString(R.string.gamecenter__fetchurl_server_error);
		} else if (errorCode == 5) {
			return resources.getString(R.string.gamecenter__fetchurl_client_protocol_error);
		} else if (errorCode == 1) {
			return resources.getString(R.string.gamecenter__fetchurl_param_encoding_error);
		} else if (errorCode == 7) {
			return resources.getString(R.string.gamecenter__fetchurl_request_method_not_allowed);
		}

		return resources.getString(R.string.gamecenter__fetchurl_unknown_error);
	}

	public String fetchGameDetail(String gameId, String url) throws ApiException {
		try {
			// For game id 42 this appends "game=42&client=2".
			String urlPath = HttpClient2.appendQuery(url, "game=" + gameId + "&" + "client=2");
			return HttpClient2.requestString(0, urlPath, null, null, 7000, 7000);
		} catch (HttpClient2.HttpException e) {
			Logger.logException(e);
			throw new ApiException(errorMessageFor(e.getErrorCode()));
		}
	}

	public String fetchClientData(String url) throws ApiException {
		try {
			String urlPath = HttpClient2.appendQuery(url, "client=2");
			return HttpClient2.requestString(0, urlPath, null, null, 7000, 7000);
		} catch (HttpClient2.HttpException e) {
			Logger.logException(e);
			throw new ApiException(errorMessageFor(e.getErrorCode()));
		}
	}

	/**
	 * Sends the udid, imei and mac query through addDeviceInfo, so each call may hit the
	 * DeviceIdentity caches.
	 */
	public String fetchWithDeviceInfo(String url) throws ApiException {
		try {
			String urlPath = addDeviceInfo(url, context);
			return HttpClient2.requestString(0, urlPath, null, null, 7000, 7000);
		} catch (HttpClient2.HttpException e) {
			Logger.logException(e);
			throw new ApiException(errorMessageFor(e.getErrorCode()));
		}
	}

	public DataStructure.GameCenterGiftInfo parseGiftList(String json) throws ApiException {
		DataStructure.GameCenterGiftInfo result = new DataStructure.GameCenterGiftInfo();
		try {
			// The body must be a JSON array. Every listed key is required per item, so one missing
			// or non-numeric field aborts the whole parse and discards items already read.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); ++i) {
				DataStructure.GameCenterGiftInfo.GiftItem giftItem = new DataStructure.GameCenterGiftInfo.GiftItem();
				JSONObject jsonItem = array.getJSONObject(i);
				giftItem.id = jsonItem.getLong("id");
				giftItem.used = jsonItem.getLong("used");
				giftItem.total = jsonItem.getLong("total");
				giftItem.title = jsonItem.getString("title");
				giftItem.abstractDescription = jsonItem.getString("abstract");
				giftItem.description = jsonItem.getString("description");
				giftItem.fromTime = jsonItem.getLong("from_time");
				giftItem.toTime = jsonItem.getLong("to_time");
				result.gifts.add(giftItem);
			}
		} catch (JSONException e) {
			Logger.logException(e);
			throw new ApiException(resources.getString(R.string.gamecenter__serverapi_parse_error));
		}
		return result;
	}

	public Map<String, Long> parseCounts(String jsonData) throws ApiException {
		Map<String, Long> countMap = new HashMap<String, Long>();
		try {
			// An empty object yields an empty map. A single non-numeric value throws and fails the
			// whole call.
			JSONObject counts = new JSONObject(jsonData);
			Iterator<String> keys = counts.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				countMap.put(key, counts.getLong(key));
			}
		} catch (JSONException e) {
			Logger.logException(e);
			throw new ApiException(resources.getString(R.string.gamecenter__serverapi_parse_error));
		}
		return countMap;
	}

	public DataStructure.GameCenterInfo parseGameCenterInfo(String jsonData) throws ApiException {
		// A null result from fromJsonString is returned as null rather than thrown. Otherwise the
		// object returned by getCompat replaces the parsed one.
		DataStructure.GameCenterInfo gameCenterInfo = CommonUtils.fromJsonString(jsonData, DataStructure.GameCenterInfo.class);
		if (gameCenterInfo == null) {
			return null;
		} else {
			gameCenterInfo = gameCenterInfo.getCompat();
		}
		return gameCenterInfo;
	}

	/**
	 * Same query and error mapping as fetchWithDeviceInfo, but uses sendRequest and returns no
	 * body.
	 */
	public void postWithDeviceInfo(String url) throws ApiException {
		try {
			String urlPath = addDeviceInfo(url, context);
			HttpClient2.sendRequest(0, urlPath, null, null, 7000, 7000);
		} catch (HttpClient2.HttpException e) {
			Logger.logException(e);
			throw new ApiException(errorMessageFor(e.getErrorCode()));
		}
	}
}
