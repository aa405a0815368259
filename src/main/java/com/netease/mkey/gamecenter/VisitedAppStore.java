/*
 * Keeps per-game state in the app's private SharedPreferences file named by
 * CacheConfig.packageName. It stores two things: an int viewed version per game, under a key
 * ending in the game id, and a set of visited game ids. The set is kept as one JSON object whose
 * values are empty objects. markVisited reads the whole set, adds one id and writes it all back.
 * Every write uses commit, which saves synchronously.
 */
package com.netease.mkey.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;

import app.image2.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitedAppStore {
	Context context;

	public VisitedAppStore(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return this.context.getSharedPreferences(CacheConfig.packageName, Context.MODE_PRIVATE);
	}

	public int getViewedVersion(String gameId) {
		// -1 means no version was ever stored for this game.
		return prefs().getInt("viewed_app_version" + gameId, -1);
	}

	public HashMap<String, VisitedApp> getVisitedApps() {
		String jsonStr = prefs().getString("visited_apps", "");
		try {
			// Text that cannot be parsed makes JSONObject throw; the error is logged and an empty
			// map returned.
			JSONObject jsonObject = new JSONObject(jsonStr);
			Iterator<String> keys = jsonObject.keys();
			HashMap<String, VisitedApp> result = new HashMap<String, VisitedApp>();
			while (keys.hasNext()) {
				String key = keys.next();
				// Only keys whose value is a JSON object count as visited; other entries are
				// skipped.
				if (jsonObject.get(key) instanceof JSONObject) {
					result.put(key, new VisitedApp());
				}
			}

			return result;
		} catch (JSONException e) {
			Logger.logError(e);
		}
		return new HashMap<String, VisitedApp>();
	}

	public void markVisited(String gameId) {
		HashMap<String, VisitedApp> visitedApp = getVisitedApps();
		// Putting an id that is already there is harmless, since map keys are unique.
		visitedApp.put(gameId, new VisitedApp());
		saveVisitedApps(visitedApp);
	}

	public void setViewedVersion(String gameId, int viewedVersion) {
		SharedPreferences.Editor editor = prefs().edit();
		editor.putInt("viewed_app_version" + gameId, viewedVersion);
		editor.commit();
	}

	public void saveVisitedApps(HashMap<String, VisitedApp> visitedApps) {
		JSONObject jsonObject = new JSONObject();
		for (String key : visitedApps.keySet()) {
			try {
				jsonObject.put(key, new JSONObject());
			} catch (JSONException e) {
				Logger.logError(e);
			}
		}

		SharedPreferences.Editor editor = prefs().edit();
		editor.putString("visited_apps", jsonObject.toString());
		editor.commit();
	}

	/**
	 * Has no fields; only the map key carries data, and each entry is saved as an empty JSON
	 * object.
	 */
	public static final class VisitedApp {
	}
}
