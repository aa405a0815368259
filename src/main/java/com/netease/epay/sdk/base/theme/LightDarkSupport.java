/*
 * Keeps two static maps from colour key to parsed colour, one per mode, filled by the setters.
 * isDarkMode picks the map from the Mode field or, in System mode, from the device's night flag.
 * getColor and setLightOrDarkMode read the chosen map: the first falls back to a resource colour,
 * the second walks a view tree and colours the tagged views.
 */
package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's colours for the SDK's pages in light and dark mode, by key ("epaysdk_button_bg"...). A
 * view tagged with a key takes that colour: its text for keys ending "_title", else its background.
 */
public class LightDarkSupport {
    public enum Mode {
        System, Light, Dark
    }

    /**
     * Global and mutable: a change affects every later lookup, but views already coloured are not
     * recoloured by this code.
     */
    public static Mode mode = Mode.System;
    private static final Map<String, Integer> lightColors = new HashMap<>();
    private static final Map<String, Integer> darkColors = new HashMap<>();

    public static void setLightColorByKey(String key, String color) {
        put(lightColors, key, color);
    }

    public static void setDarkColorByKey(String key, String color) {
        put(darkColors, key, color);
    }

    /**
     * Color.parseColor throws on text it cannot parse. The key is then removed, so a bad value
     * also drops a colour set earlier and the SDK default applies.
     */
    private static void put(Map<String, Integer> colors, String key, String color) {
        try {
            colors.put(key, Color.parseColor(color));
        } catch (Exception e) {
            colors.remove(key);
        }
    }

    public static boolean isDarkMode(Context context) {
        if (mode == Mode.System) {
            // With a null context, System mode reports light. Dark is reported only when the night
            // bits of uiMode equal UI_MODE_NIGHT_YES.
            return context != null && (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
        }
        return mode == Mode.Dark;
    }

    /**
     * The app's colour for the key in the current mode, else the SDK's own colour.
     */
    public static int getColor(Context context, String key, int defColorRes) {
        Integer color = (isDarkMode(context) ? darkColors : lightColors).get(key);
        // The resource colour is looked up only when the map lacks the key, so an app colour
        // overrides the SDK's for that mode only.
        return color != null ? color : ContextCompat.getColor(context, defColorRes);
    }

    public static void setLightOrDarkMode(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Only a String tag serves as a colour key. Other tags and untagged views are left
        // unchanged, but their children are still visited.
        Object tag = view.getTag();
        if (tag instanceof String) {
            Integer color = (isDarkMode(context) ? darkColors : lightColors).get(tag);
            if (color != null) {
                // A "_title" key on a view that is not a TextView falls through to the background.
                if (((String) tag).endsWith("_title") && view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else {
                    view.setBackgroundColor(color);
                }
            }
        }
        // The recursion covers the whole subtree, so calling this on a root view colours every
        // tagged descendant.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLightOrDarkMode(context, group.getChildAt(i));
            }
        }
    }

    /**
     * Tints the view's background (the rows' ends) with the colour.
     */
    public static void handleSuffixTint(View view, int color) {
        if (view != null) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }
}
