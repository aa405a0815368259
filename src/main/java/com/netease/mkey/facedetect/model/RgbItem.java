/*
 * One colour step with its timings; lists of them are parsed through LIST_TYPE_TOKEN, and getColor
 * packs the three channels into an opaque Android colour int.
 */
package com.netease.mkey.facedetect.model;

import android.graphics.Color;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Written from its callers (no copy stands in the tree): one colour step of the lighting check, as the
 * server's "rgb_value" array gives it.
 */
public class RgbItem {
    /**
     * The anonymous subclass keeps the List<RgbItem> element type at run time, which Gson needs to
     * build RgbItem objects rather than maps.
     */
    public static final TypeToken<List<RgbItem>> LIST_TYPE_TOKEN = new TypeToken<List<RgbItem>>() {};

    public int r;
    public int g;
    public int b;
    public long time;
    public long step_time;

    public RgbItem() {
    }

    public RgbItem(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Color.rgb sets full alpha and shifts each channel into place, so r, g and b are expected to
     * lie within 0 to 255.
     */
    public int getColor() {
        return Color.rgb(r, g, b);
    }
}
