/*
 * Gathers a snapshot of device settings and environment values into string fields and turns them
 * into a JSON object. createRiskInfo fills the fields in three independent try blocks, so a
 * failure stops only its own group: fields already set keep their values, and the rest of that
 * group stay null. Private helpers each read one source (user agent, font scale, ringtone,
 * location providers, input methods, wallpaper) and reduce it to a string, with lists joined by
 * commas. toJson then copies every field under a key of the same name.
 */
package com.netease.epay.sdk.base.risk_info;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskInfo {
    // 触觉反馈
    public String tactileFeedback;
    // 按键声音反馈
    public String soundEffects;
    // 自动调节屏幕亮度
    public String autoSrcBrightness;
    // 自动屏幕旋转
    public String autoRotation;

    // 终端制造商
    public String manufacturer;
    /**
     * Default WebView user agent, or the "http.agent" system property if that call throws.
     */
    public String useragent;
    /**
     * Time zone ID of the default Calendar.
     */
    public String timezone;
    /**
     * "true" or "false" from DateFormat.is24HourFormat.
     */
    public String is24h;
    /**
     * Built from the char[] of getDateFormatOrder, so it holds the order letters themselves, e.g.
     * "yMd", not an array description.
     */
    public String dateFormat;
    // 定位方式(列表)
    public String locationMethods;
    // 输入法(列表)
    public String inputMethods;
    //默认语言
    public String displayLanguage;
    //字体大小
    public String fontScale;
    //默认铃声
    public String ring;
    //壁纸
    public String wallPaper;

    @Keep
    public static RiskInfo createRiskInfo(Context context) {
        // Each settings read passes -1 as its default, so a missing key gives "-1", which stays
        // distinct from the usual "0" or "1".
        RiskInfo rInfo = new RiskInfo();
        try {
            // 触觉反馈
            rInfo.tactileFeedback = String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
            // 声音反馈
            rInfo.soundEffects = String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, -1));
            // 自动调节屏幕亮度
            rInfo.autoSrcBrightness = String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
            // 屏幕自动旋转
            rInfo.autoRotation = String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        } catch (Throwable e) {
            // If this block fails, the settings fields it had not reached stay null.
            ExceptionUtil.handleException(e, "EP0163");
        }
        // The steps run in order; an exception at any step leaves the fields after it in this
        // block null.
        try {
            // 厂商
            rInfo.manufacturer = Build.MANUFACTURER;
            rInfo.useragent = getUserAgent(context);
            rInfo.timezone = Calendar.getInstance().getTimeZone().getID();
            rInfo.is24h = String.valueOf(android.text.format.DateFormat.is24HourFormat(context));
            rInfo.dateFormat = String.valueOf(android.text.format.DateFormat.getDateFormatOrder(context));
            // getProviders(true) lists only enabled providers, e.g. "gps,network"; list2Str gives
            // "" when there is no LocationManager or no provider.
            rInfo.locationMethods = list2Str(getLocation(context), ",");
            InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            // With no InputMethodManager, inputMethods stays null rather than "".
            if (imm != null)
                rInfo.inputMethods = list2Str(getInputMethodPackageList(imm.getEnabledInputMethodList()), ",");
            rInfo.displayLanguage = Locale.getDefault().getDisplayLanguage();
            // Gives e.g. "1.0" for the default scale, or "0.0" when the scale cannot be read.
            rInfo.fontScale = String.valueOf(getFontSize(context));
            rInfo.ring = getRingToneTitle(context);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0165");
        }
        // The wallpaper is read only below API 29; from 29 onward wallPaper stays null.
        try {
            // 壁纸
            if(android.os.Build.VERSION.SDK_INT < 29) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                if (wallpaperManager != null) {
                    Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                    if (wallpaperDrawable != null) {
                        // A drawable that is not a BitmapDrawable throws ClassCastException here;
                        // the empty catch below swallows it and wallPaper stays null.
                        rInfo.wallPaper = bitmapToMd5(((BitmapDrawable) wallpaperDrawable).getBitmap());
                    }
                }
            }
        } catch (Exception e) {
            // 获取壁纸失败时忽略
        }
        return rInfo;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the lower-case hex MD5 of those bytes;
     * a null bitmap or any failure gives null.
     */
    private static String bitmapToMd5(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bytes = baos.toByteArray();
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.reset();
                messageDigest.update(bytes);
                result = DigestUtil.toHexString2(messageDigest.digest());
                // Lower-cases the hex whatever case toHexString2 produces.
                result = result.toLowerCase();
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0167");
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    ExceptionUtil.printException(e, null);
                }
            }
        }
        return result;
    }

    /**
     * Returns the configuration's fontScale, or 0.0 for a null context or any failure.
     */
    private static float getFontSize(Context context) {
        if (context == null) {
            return 0.0f;
        }
        try {
            Configuration mConfiguration = context.getResources().getConfiguration();
            return mConfiguration.fontScale;
        } catch (Throwable e) {
            ExceptionUtil.handleException(e, "EP0166");
            return 0.0f;
        }
    }

    /**
     * Maps each enabled input method to its package name, keeping list order; null or empty input
     * gives an empty list.
     */
    private static List<String> getInputMethodPackageList(List<InputMethodInfo> inputMethodInfoList) {
        List<String> ret = new ArrayList<>();
        if (inputMethodInfoList != null && inputMethodInfoList.size() > 0) {
            for (InputMethodInfo mi : inputMethodInfoList) {
                ret.add(mi.getPackageName());
            }
        }
        return ret;
    }

    /**
     * Returns null when there is no location service; list2Str turns that into "".
     */
    private static List<String> getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            return locationManager.getProviders(true);
        }
        return null;
    }

    /**
     * Returns the default ringtone's title, "UNKNOWN" when no URI or Ringtone is found,
     * "NO_PERMISSION" on SecurityException, and "ERROR" on any other Throwable.
     */
    private static String getRingToneTitle(Context context) {
        String ringTitle;
        try {
            Uri ringToneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
            if(ringToneUri == null){
                return "UNKNOWN";
            }
            Ringtone ringtone = RingtoneManager.getRingtone(context, ringToneUri);
            if(ringtone == null){
                return "UNKNOWN";
            }
            ringTitle = ringtone.getTitle(context);
        } catch (SecurityException s) {
            ringTitle = "NO_PERMISSION";
        } catch (Throwable t){
            ringTitle = "ERROR";
        }
        return ringTitle;
    }

    /**
     * 获取UserAgent
     */
    private static String getUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // Fallback value, which may itself be null.
            userAgent = System.getProperty("http.agent");
            ExceptionUtil.handleException(e, "EP0164");
        }
        return userAgent;
    }

    // 转换为json格式
    @Keep
    public JSONObject toJson() {
        // org.json removes a key when put is given null, so null fields are left out of the
        // result, not written as JSON null.
        JSONObject ret = new JSONObject();
        try {
            ret.put("manufacturer", manufacturer);
            ret.put("useragent", useragent);
            ret.put("timezone", timezone);
            ret.put("is24h", is24h);
            ret.put("dateFormat", dateFormat);
            ret.put("locationMethods", locationMethods);
            ret.put("tactileFeedback", tactileFeedback);
            ret.put("inputMethods", inputMethods);
            ret.put("displayLanguage", displayLanguage);
            ret.put("fontScale", fontScale);
            ret.put("ring", ring);
            ret.put("soundEffects", soundEffects);
            ret.put("autoSrcBrightness", autoSrcBrightness);
            ret.put("autoRotation", autoRotation);
            ret.put("wallPaper", wallPaper);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0169");
        }
        return ret;
    }

    /**
     * Joins with sep and no trailing separator, e.g. ["a","b","c"] with "," gives "a,b,c"; null or
     * empty gives "".
     */
    private static String list2Str(List<String> list, String sep) {
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            sb.append(list.get(0));
            for (int i = 1; i < size; i++) {
                sb.append(sep);
                sb.append(list.get(i));
            }
            return sb.toString();
        }
        return "";
    }
}
