/*
 * Keeps a daily showing count per game in preferences, under "game_frequency_" plus the game name,
 * as "yyyyMMdd,count". canShowToday compares today's stored count with a caller-given limit, and
 * recordFrequency adds one showing, restarting the count on a new day.
 */
package com.netease.mkey.migrate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.netease.mkey.util.PreferenceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按天记录的次数频率
 * */
public class MigrateFrequency {

    /**
     * Locale.ROOT keeps the formatted date independent of the device locale, so stored and fresh
     * strings compare equal.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);

    /**
     * Returns false for a null context, an empty name or a limit of zero or less. Returns true
     * when there is no record or the record is from another day. Example: with a limit of 2,
     * today's count 1 gives true and count 2 gives false.
     */
    public static boolean canShowToday(Context context, String gameName, int frequency) {
        if (context == null || TextUtils.isEmpty(gameName) || frequency <= 0) {
            return false;
        }
        PreferenceStore store = new PreferenceStore(context);
        Pair<String, Integer> record = parseFrequency(store.getString("game_frequency_" + gameName));
        if (record == null) return true;
        String recordAt = record.first;
        int recordFrequency = record.second;
        if (TextUtils.isEmpty(recordAt) || !isToday(recordAt)) return true;
        return recordFrequency < frequency;
    }

    private static String today() {
        return DATE_FORMAT.format(new Date());
    }

    private static boolean isToday(String recordAt) {
        return !TextUtils.isEmpty(recordAt) && TextUtils.equals(recordAt, today());
    }

    @Nullable
    private static Pair<String, Integer> parseFrequency(@Nullable String frequencyStr) {
        if (TextUtils.isEmpty(frequencyStr)) return null;
        String[] splits = frequencyStr.split(",");
        String key1 = splits.length >= 1 ? splits[0] : "";
        String val1Str = splits.length >= 2 ? splits[1] : "";
        // An unparseable count becomes 0, so a damaged record still allows showing.
        int val1 = parseIntSafe(val1Str);
        return new Pair<>(key1, val1);
    }

    private static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The same null and empty guards as canShowToday apply. A record from another day or a missing
     * record restarts the count at 1.
     */
    public static void recordFrequency(Context context, String gameName) {
        if (context == null || TextUtils.isEmpty(gameName)) return;
        PreferenceStore store = new PreferenceStore(context);
        Pair<String, Integer> record = parseFrequency(store.getString("game_frequency_" + gameName));
        String today = today();
        String recordAt;
        int frequency;
        if (record != null) {
            recordAt = record.first;
            frequency = record.second;
            if (TextUtils.equals(today, recordAt)) {
                frequency = frequency + 1;
            } else {
                frequency = 1;
            }
        } else {
            frequency = 1;
        }
        //格式是 yyyyMMdd,frequency
        store.saveStringAsync("game_frequency_" + gameName, today + "," + frequency);
    }
}
