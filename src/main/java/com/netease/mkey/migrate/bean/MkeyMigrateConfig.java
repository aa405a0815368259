/*
 * Holds the server's migration settings as three Gson-mapped sections, update, activate and
 * scancode, and answers whether migration is offered. The outer predicates return false when their
 * section is absent and otherwise delegate to it. The update and scancode sections share one rule:
 * their switch must be 1, android or all must be 1, and the given name must match a gameList entry
 * or the list must contain "all".
 */
package com.netease.mkey.migrate.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class MkeyMigrateConfig {
    @SerializedName("update")
    public MkeyMigrateUpdateConfig updateConfig;
    @SerializedName("activate")
    public MkeyMigratActivateConfig activateConfig;
    @SerializedName("scancode")
    public MkeyMigrateScanCodeConfig scanCodeConfig;

    /**
     * Example: scancode with scanCodeSwitch 1, android 0, all 1 and gameList ["all"] makes any
     * name, even null, supported; a null gameList makes every name unsupported.
     */
    public boolean isQrCodeSupportMigrate(String urs) {
        return scanCodeConfig == null ? false : scanCodeConfig.isSupportMigrate(urs);
    }

    public boolean isSupportMigrate(String urs) {
        return updateConfig == null ? false : updateConfig.isSupportMigrate(urs);
    }

    /**
     * Checks only the update switch and platform flags, ignoring the game list.
     */
    public boolean isSwitchSupport() {
        return updateConfig == null ? false : updateConfig.isSwitchSupport();
    }

    public static class MkeyMigratActivateConfig {
        /**
         * 禁止新设备激活功能
         * 1 禁止新设备激活
         * 0 不禁止新设备激活
         */
        @SerializedName("forbid")
        public int forbid;

        /**
         * Only 0 allows activation, so any other value blocks it, not just 1; Gson leaves an
         * absent forbid at 0.
         */
        public boolean isAllowNewActivation() {
            return forbid == 0;
        }

        @Override
        public String toString() {
            return "MkeyMigratActivateConfig{" +
                    "forbid=" + forbid +
                    '}';
        }
    }

    public static class MkeyMigrateUpdateConfig {
        /**
         * 迁移配置：1 打开  0 关闭
         */
        @SerializedName("mkey_upgrade_switch")
        public int upgradeSwitch;
        /**
         * 游戏列表： all 代表所有游戏
         */
        @SerializedName("mkey_upgrade_game")
        public String[] gameList;
        /**
         * 平台
         * 1 打开
         * 0 关闭
         */
        @SerializedName("android")
        public int android;
        /**
         * 1 打开
         * 0 关闭
         */
        @SerializedName("all")
        public int all;

        private boolean isGameSupport(String urs) {
            if (gameList != null) {
                for (String key : gameList) {
                    // A null urs can still match through an "all" entry; the comparison is exact
                    // and case-sensitive.
                    if ((urs != null && urs.equals(key)) || "all".equals(key)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isSwitchSupport() {
            // Example: upgradeSwitch 1 with android 0 and all 1 passes; upgradeSwitch 0 fails
            // whatever the platform flags are.
            return upgradeSwitch == 1 && (android == 1 || all == 1);
        }

        private boolean isSupportMigrate(String urs) {
            // Both checks must pass; the switch is tested first, so the game list is not scanned
            // when the switch is off.
            return isSwitchSupport() && isGameSupport(urs);
        }

        @Override
        public String toString() {
            return "MkeyMigrateUpdateConfig{" +
                    "upgradeSwitch=" + upgradeSwitch +
                    ", gameList=" + Arrays.toString(gameList) +
                    ", android=" + android +
                    ", all=" + all +
                    '}';
        }
    }


    public static class MkeyMigrateScanCodeConfig {
        /**
         * 迁移配置：1 打开  0 关闭
         */
        @SerializedName("mkey_upgrade_scancode")
        public int scanCodeSwitch;
        /**
         * 游戏列表： all 代表所有游戏
         */
        @SerializedName("scancode_game")
        public String[] gameList;
        /**
         * 平台
         * 1 打开
         * 0 关闭
         */
        @SerializedName("android")
        public int android;
        /**
         * 1 打开
         * 0 关闭
         */
        @SerializedName("all")
        public int all;
        @SerializedName("frequency")
        public int frequency;

        private boolean isGameSupport(String urs) {
            if (gameList != null) {
                for (String key : gameList) {
                    if ((urs != null && urs.equals(key)) || "all".equals(key)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isSwitchSupport() {
            // Same rule as the update section but keyed on scanCodeSwitch.
            return scanCodeSwitch == 1 && (android == 1 || all == 1);
        }

        private boolean isSupportMigrate(String urs) {
            return isSwitchSupport() && isGameSupport(urs);
        }

        @Override
        public String toString() {
            return "MkeyMigrateScanCodeConfig{" +
                    "scanCodeSwitch=" + scanCodeSwitch +
                    ", gameList=" + Arrays.toString(gameList) +
                    ", android=" + android +
                    ", all=" + all +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MkeyMigrateConfig{" +
                "updateConfig=" + updateConfig +
                ", activateConfig=" + activateConfig +
                ", scanCodeConfig=" + scanCodeConfig +
                '}';
    }
}
