/*
 * Process-wide singleton that holds the migrate config passed to setConfig and answers feature
 * checks from it; every check returns false while no config is set. It also limits how often a
 * confirm prompt appears each day. The record is stored in preferences as "yyyyMMdd,count" under
 * one key: shouldShowConfirm compares the count with scanCodeConfig.frequency, and recordConfirm
 * adds one showing.
 */
package com.netease.mkey.migrate;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.migrate.bean.MkeyMigrateConfig;
import com.netease.mkey.util.PreferenceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MigrateConfigHolder {

    private static volatile MigrateConfigHolder instance = null;

    private MkeyMigrateConfig config;
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private MigrateConfigHolder() {
    }

    /**
     * Double-checked locking on the volatile field ensures only one instance is created across
     * threads.
     */
    public static MigrateConfigHolder getInstance() {
        if (instance == null) {
            synchronized (MigrateConfigHolder.class) {
                if (instance == null) {
                    instance = new MigrateConfigHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Null, empty or non-numeric text yields defaultValue.
     */
    private int parseIntOr(@Nullable String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public void setConfig(MkeyMigrateConfig config) {
        this.config = config;
    }

    public boolean isSwitchOn() {
        if (config == null) return false;
        return config.isSwitchSupport();
    }

    public boolean isActivateAllowed() {
        return config != null
                && config.activateConfig != null
                && config.activateConfig.isAllowNewActivation();
    }

    public boolean hasConfig() {
        return config != null;
    }

    public boolean isQrSupportMigrate(EkeyDb db) {
        return config != null
                && db != null
                && config.isQrCodeSupportMigrate(db.getCurrentProduct());
    }

    public String today() {
        return dateFormat.format(new Date());
    }

    public boolean isToday(@Nullable String ymd) {
        return TextUtils.equals(ymd, today());
    }

    /**
     * Without a config or scan-code config this is false, so only the "no record" or "other day"
     * cases can allow the prompt.
     */
    public boolean isUnderFrequency(int frequency) {
        return config != null
                && config.scanCodeConfig != null
                && frequency < config.scanCodeConfig.frequency;
    }

    @Nullable
    public Pair<String, Integer> readConfirmRecord(@NonNull PreferenceStore store) {
        String recordStr = store.getString("qr_code_nav_migrate_confirm");
        if (TextUtils.isEmpty(recordStr)) return null;

        String[] splits = recordStr.split(",");
        String ymd = splits != null && splits.length >= 1 ? splits[0] : "";
        // A record without a comma yields an empty count string, which parses as 0.
        String frequencyStr = splits != null && splits.length >= 2 ? splits[1] : "";
        int frequency = parseIntOr(frequencyStr, 0);
        return new Pair<>(ymd, frequency);
    }

    /**
     * True when there is no record, when the record is from another day, or when today's count is
     * below the configured limit. Example: with a limit of 3, today's count 2 gives true and count
     * 3 gives false.
     */
    public boolean shouldShowConfirm(@NonNull PreferenceStore store) {
        Pair<String, Integer> confirmRecord = readConfirmRecord(store);
        return confirmRecord == null
                || !isToday(confirmRecord.first)
                || (isToday(confirmRecord.first) && isUnderFrequency(confirmRecord.second));
    }

    /**
     * The count restarts at 1 when there is no record or the record is from another day; otherwise
     * it goes up by one. The date is always rewritten as today.
     */
    public void recordConfirm(@NonNull PreferenceStore store) {
        Pair<String, Integer> confirmRecord = readConfirmRecord(store);
        String ymd;
        int frequency;
        if (confirmRecord != null) {
            ymd = confirmRecord.first;
            frequency = confirmRecord.second;
            if (isToday(ymd)) {
                frequency = frequency + 1;
            } else {
                frequency = 1;
            }
        } else {
            frequency = 1;
        }
        //格式是 yyyyMMdd,frequency
        store.putString2("qr_code_nav_migrate_confirm", today() + "," + frequency);
    }
}
