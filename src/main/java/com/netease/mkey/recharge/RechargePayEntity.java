/*
 * Model of one payment method entry, filled by Gson from server JSON (snake_case keys mapped by
 * @SerializedName) or built locally with a drawable icon. Numeric fields arrive as strings and are
 * parsed on read, falling back to zero on empty or malformed text. clone gives shallow copies, so
 * a caller can flip the selected flag on a copy without touching the entry it came from.
 */
package com.netease.mkey.recharge;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RechargePayEntity implements Cloneable {

    /**
     * Used with JsonUtil.fromJsonArray to read a JSON array into a list of entities.
     */
    public static TypeToken<List<RechargePayEntity>> TYPE_TOKEN = new TypeToken<List<RechargePayEntity>>() {
    };

    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_name")
    private String targetName;
    @SerializedName("target_image")
    private String targetImage;
    private int targetIcon;

    @SerializedName("target_switch")
    private String targetSwitch;

    @SerializedName("target_sort")
    private String targetSort;

    /**
     * Selection state held for the caller; starts false.
     */
    private boolean selected = false;

    @SerializedName("extension_name")
    private String extensionName;
    @SerializedName("extension_start_time")
    private String extensionStartTime;
    @SerializedName("extension_end_time")
    private String extensionEndTime;
    @SerializedName("extension_jump")
    private String extensionJump;

    public RechargePayEntity(String targetId, String targetName,
                             int targetIcon, String targetSwitch, String targetSort) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.targetIcon = targetIcon;
        this.targetSwitch = targetSwitch;
        this.targetSort = targetSort;
    }

    /**
     * Parses the text as a long, so "12345" gives 12345, while null, empty or non-numeric text
     * gives 0.
     */
    public long getExtensionEndTime() {
        try {
            if (!TextUtils.isEmpty(extensionEndTime)) {
                return Long.parseLong(extensionEndTime);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }

    public String getExtensionJump() {
        return extensionJump;
    }

    @Override
    public Object clone() {
        RechargePayEntity obj = null;
        try {
            obj = (RechargePayEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getExtensionName() {
        return extensionName;
    }

    /**
     * Same parsing rule as getExtensionEndTime: empty or invalid text gives 0.
     */
    public long getExtensionStartTime() {
        try {
            if (!TextUtils.isEmpty(extensionStartTime)) {
                return Long.parseLong(extensionStartTime);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetImage() {
        return targetImage;
    }

    public int getTargetIcon() {
        return targetIcon;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * Parsed as an int, so "2" gives 2; empty or invalid text gives 0, the same as an explicit
     * "0".
     */
    public int getTargetSort() {
        try {
            if (!TextUtils.isEmpty(targetSort)) {
                return Integer.parseInt(targetSort);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the exact string "1" counts as on; null, "0" or " 1" are all off.
     */
    public boolean isSwitchOn() {
        return TextUtils.equals(targetSwitch, "1");
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
