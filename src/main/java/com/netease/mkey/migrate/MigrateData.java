/*
 * Collects the values to move through plain setters and turns them into one JSON object with
 * toJson. There are no getters, so the JSON is the only way the data leaves. The Long fields stay
 * null when unset, while the boolean ones default to false, so an unset flag cannot be told apart
 * from one set to false.
 */
package com.netease.mkey.migrate;

import com.netease.mkey.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * Written from its callers: the token's values that the move to the companion app uploads, as JSON.
 */
public class MigrateData {
    /**
     * ekeySeed and lockPassword go into the JSON exactly as set; nothing here transforms them.
     */
    private String accountId, ekeySn, ekeySeed, deviceId, userId, lockPassword, unlockType, gesturePattern, appLockDelay;
    /**
     * Boxed, so an unset time stays null instead of becoming 0.
     */
    private Long timeOffset, lastSyncTime;
    /**
     * Primitive, so each flag reads false until its setter runs.
     */
    private boolean appLockState, fingerprintEnabled, notifySetting, gestureEnabled, messageSetting, showAliasFirst;
    private List<String> gameList, bindList;
    /**
     * The setters keep the caller's lists and maps themselves, so changes made to them before
     * toJson show in the output.
     */
    private Map<String, String> aliases, tokens;

    /**
     * Reads the current field values on each call, so setter calls made after one toJson show in
     * the next.
     */
    public String toJson() {
        return JsonUtil.toJson(this);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setEkeySn(String ekeySn) {
        this.ekeySn = ekeySn;
    }

    public void setEkeySeed(String ekeySeed) {
        this.ekeySeed = ekeySeed;
    }

    public void setTimeOffset(Long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLockPassword(String lockPassword) {
        this.lockPassword = lockPassword;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public void setGesturePattern(String gesturePattern) {
        this.gesturePattern = gesturePattern;
    }

    public void setAppLockState(boolean appLockState) {
        this.appLockState = appLockState;
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public void setAppLockDelay(String appLockDelay) {
        this.appLockDelay = appLockDelay;
    }

    public void setNotifySetting(boolean notifySetting) {
        this.notifySetting = notifySetting;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void setMessageSetting(boolean messageSetting) {
        this.messageSetting = messageSetting;
    }

    public void setGameList(List<String> gameList) {
        this.gameList = gameList;
    }

    public void setAliases(Map<String, String> aliases) {
        this.aliases = aliases;
    }

    public void setTokens(Map<String, String> tokens) {
        this.tokens = tokens;
    }

    public void setBindList(List<String> bindList) {
        this.bindList = bindList;
    }

    public void setShowAliasFirst(boolean showAliasFirst) {
        this.showAliasFirst = showAliasFirst;
    }
}
