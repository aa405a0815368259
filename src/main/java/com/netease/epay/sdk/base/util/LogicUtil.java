/*
 * Static helpers shared by the SDK's pages and requests. The JSON helpers log and skip bad input
 * instead of throwing. The fragment helpers add, hide, remove or re-show fragments in one
 * transaction committed with state loss allowed, so they still work after the activity saved its
 * state. Other helpers cover soft input, amounts, links, phone numbers and device checks.
 * finishActivity is where FrameworkActivityManager closes pages, and finishPay ties
 * ControllerRouter and that manager together to end a session.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared helpers: JSON, dialogs shown as fragments, soft input, amounts and links.
 */
public class LogicUtil {
    /**
     * Matches a landline with area code, an 11-digit mobile starting with 1, or a hyphenated
     * three-group number, and catchPhoneNum returns the leftmost match.
     */
    private static final Pattern PHONE_NUM = Pattern.compile("(\\d{3,4}-\\d{7,8})|(1\\d{10})|(\\d{3,4}-\\d{3,4}-\\d{4})");

    public static void jsonPut(JSONObject json, String key, Object value) {
        // A null target or key is ignored. A null value given to JSONObject.put removes the key.
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0001");
        }
    }

    public static void jsonPutAll(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys already in target are overwritten with the source's values.
            jsonPut(target, key, source.opt(key));
        }
    }

    /**
     * Puts the sensitive fields into the params, each encrypted with the session's key.
     */
    public static void encryptSignParams(JSONObject json, Map<String, String> params) {
        if (json == null || params == null) {
            return;
        }
        // The key comes from the top controller's bus at call time, so values are encrypted for
        // whichever session is current.
        CustomerDataBus bus = ControllerRouter.getTopBus();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped, so their keys stay absent.
            if (entry.getValue() != null) {
                jsonPut(json, entry.getKey(), DigestUtil.aesEncode(entry.getValue(), bus));
            }
        }
    }

    public static JSONObject cloneJsonObject(JSONObject json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            // A round trip through text gives an independent copy. If parsing fails, a key-by-key
            // copy is made instead.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            JSONObject copy = new JSONObject();
            jsonPutAll(copy, json);
            return copy;
        }
    }

    public static JSONObject obj2JSONObject(Object obj) {
        try {
            // Serialised with the SDK's Gson and then reparsed. Any failure is logged and gives
            // null.
            return new JSONObject(SdkGson.getGson().toJson(obj));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0002");
            return null;
        }
    }

    public static <T> ArrayList<T> json2Array(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            // The text must be a JSON array. If an element fails, the elements parsed before it
            // stay in the returned list.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(SdkGson.getGson().fromJson(element, clazz));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0003");
        }
        return list;
    }

    /**
     * Shows the dialog alone: the dialogs already shown are dismissed. False when it could not be shown.
     */
    public static boolean showFragmentInActivity(DialogFragment fragment, FragmentActivity activity) {
        // Uses the class's simple name as the tag, with hideOthers and keepOthers both false, so
        // every other fragment is removed.
        return showFragmentWithConfig(fragment, fragment != null ? fragment.getClass().getSimpleName() : null, activity, false, false);
    }

    /**
     * Shows the dialog over the ones already shown.
     */
    public static void showFragmentKeepAll(DialogFragment fragment, String tag, FragmentActivity activity) {
        showFragmentWithConfig(fragment, tag, activity, false, true);
    }

    public static void showFragmentWithHide(DialogFragment fragment, FragmentActivity activity, boolean hideOthers) {
        // keepOthers is true, so when hideOthers is false the other fragments are left as they
        // are.
        showFragmentWithConfig(fragment, fragment != null ? fragment.getClass().getSimpleName() : null, activity, hideOthers, true);
    }

    /**
     * @param hideOthers the fragments shown are hidden (reshowAllFragment brings them back)
     * @param keepOthers the fragments shown stay; otherwise they are removed
     */
    public static boolean showFragmentWithConfig(DialogFragment fragment, String tag, FragmentActivity activity, boolean hideOthers, boolean keepOthers) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment shown : fm.getFragments()) {
                // The fragment being shown is skipped, so its own transaction neither removes nor
                // hides it.
                if (shown == null || shown == fragment) {
                    continue;
                }
                // A fragment with the same tag is always removed, even when others are kept or
                // hidden, so two fragments never share a tag.
                if (tag != null && tag.equals(shown.getTag())) {
                    ft.remove(shown);
                } else if (hideOthers) {
                    ft.hide(shown);
                } else if (!keepOthers) {
                    ft.remove(shown);
                }
            }
            // A fragment already added is not added again, since adding it twice throws
            // IllegalStateException.
            if (!fragment.isAdded()) {
                ft.add(fragment, tag);
            }
            // Allowing state loss lets this run after onSaveInstanceState.
            // executePendingTransactions then applies the change at once, so the fragment is added
            // when this returns true.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
            return true;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0004");
            return false;
        }
    }

    public static void reshowAllFragment(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            // Only hidden fragments are shown again, which undoes a hide done with hideOthers.
            if (fragment != null && fragment.isHidden()) {
                ft.show(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public static void popFragment(String tag, FragmentManager fm) {
        if (fm == null) {
            return;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            // Not executed at once, so the fragment stays findable by tag until the transaction
            // runs.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void clearAllFragments(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null) {
                ft.remove(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public static void showLoading(String path, long delayMillis, String tag, FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // If a fragment already sits under this tag, no second one is added, so repeated calls
        // show a single loading view.
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        LoadingFragment fragment = LoadingFragment.newInstance(path, delayMillis);
        try {
            activity.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            // Executing now makes the tag findable immediately, so a quick second call or
            // dismissLoading sees it.
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0005");
        }
    }

    public static void dismissLoading(String tag, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment under the tag that is not a DialogFragment is left in place.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view's window token still closes the keyboard for
            // this window.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        showSoftInput(view, false);
    }

    public static void showSoftInput(final View view, boolean delayed) {
        if (view == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };
        if (delayed) {
            // The delayed form posts to the view's handler and runs 200 ms later on the main
            // thread.
            view.postDelayed(show, 200);
        } else {
            show.run();
        }
    }

    public static boolean isSoftInputActive(Context context) {
        if (context == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // True when any view is active in the input method, which does not prove the keyboard is
        // on screen.
        return imm != null && imm.isActive();
    }

    public static Activity getActivityFromView(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, such as a themed context, until an Activity appears. An
        // application or other non-wrapper base context ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void finishActivity(Activity activity) {
        // A page already finishing is not finished a second time.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Ends the SDK's session: its controllers and their pages.
     */
    public static void finishPay() {
        // Controllers are cleared first, and then every page is closed except those whose class
        // was marked kept.
        ControllerRouter.clearAllControllers();
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptKeeps();
    }

    public static void resetCacheData() {
        BaseData.resetCache();
    }

    public static BigDecimal getBigDecimalFromString(String amount) {
        if (TextUtils.isEmpty(amount)) {
            // Empty text counts as zero, and commas are stripped, so "1,234.50" parses as 1234.50.
            return new BigDecimal(0);
        }
        try {
            return new BigDecimal(amount.replace(",", "").trim());
        } catch (NumberFormatException e) {
            ExceptionUtil.handleException(e, "EP0006");
            // Unparsable text is logged and also gives zero, so callers cannot tell it apart from
            // a real zero.
            return new BigDecimal(0);
        }
    }

    /**
     * An amount with thousands separators, e.g. "1234567" gives "1,234,567".
     */
    public static String getSplitNum(String num) {
        if (TextUtils.isEmpty(num)) {
            return num;
        }
        try {
            // At most two decimals are kept and trailing zeros are dropped, so 1234.5 gives
            // "1,234.5" and 1000.00 gives "1,000".
            return new DecimalFormat("#,###.##").format(new BigDecimal(num));
        } catch (NumberFormatException e) {
            // Non-numeric text is returned unchanged.
            return num;
        }
    }

    public static String addUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || value == null) {
            return url;
        }
        // appendQueryParameter encodes the value and keeps the existing parameters, and a repeated
        // key is appended rather than replaced.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).build().toString();
    }

    /**
     * The query parameters of a link, in their order.
     */
    public static Map<String, String> tearApart(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                // For a repeated name, getQueryParameter returns the first value, decoded.
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0007");
        }
        return params;
    }

    /**
     * A scan-pay link is a link to the SDK's server.
     */
    public static boolean isScanPay(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only hosts are compared, so scheme, port and path are ignored. A launch link on the same
        // host is excluded.
        Uri server = Uri.parse(com.netease.epay.sdk.base.core.SdkConfig.getUrl());
        Uri uri = Uri.parse(url);
        return uri.getHost() != null && uri.getHost().equals(server.getHost()) && !isInvokeSdk(url);
    }

    /**
     * A link that launches the SDK names a scene and carries its params.
     */
    public static boolean isInvokeSdk(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            // isHierarchical is checked first because getQueryParameter throws on an opaque URI
            // such as mailto. Both scene and params must be non-empty.
            return uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("scene"))
                    && !TextUtils.isEmpty(uri.getQueryParameter("params"));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getStringByRes(int resId, Object... args) {
        // Resources come from the top SDK activity, and with none open the empty string is
        // returned.
        Context context = FrameworkActivityManager.getInstance().currentActivity();
        if (context == null) {
            return "";
        }
        // Null or empty args use the plain getString, so a resource holding format specifiers
        // comes back unformatted.
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    /**
     * 13812345678 gives "138 1234 5678"; other texts stay as they are.
     */
    public static String formatPhoneNumber(String phone) {
        // Only the length is checked and the digits are not, so any 11-character text is split.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    public static void showSmsMobile(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        // GONE rather than INVISIBLE, so an empty text takes no space.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * A mobile number is 11 digits starting with 1; an invalid one is told to the user.
     */
    public static boolean checkPhoneInvalid(Context context, String phone) {
        // Spaces are stripped first, so a number formatted by formatPhoneNumber still passes. The
        // method returns true, after the toast, only when the number is invalid.
        if (phone != null && phone.replace(" ", "").matches("1\\d{10}")) {
            return false;
        }
        ToastUtil.show(context, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
        return true;
    }

    public static String catchPhoneNum(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        Matcher matcher = PHONE_NUM.matcher(msg);
        return matcher.find() ? matcher.group() : null;
    }

    public static String convertTimestampToTime(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return timestamp;
        }
        try {
            // The text is read as epoch milliseconds and shown in the device's default time zone,
            // and Locale.CHINA affects only the format symbols.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(timestamp)));
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }

    public static String getFactor(CustomerDataBus bus) {
        return bus != null ? bus.getFactor() : null;
    }

    public static boolean isSupportFingerPrint(Context context) {
        // FingerprintManagerCompat is used only from API 23. Both detected hardware and at least
        // one enrolled fingerprint are needed.
        if (context == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        try {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 1: fingerprint pay may be opened and the device has one; 0: the device has one but it may
     * not be opened; -1: no fingerprint on this device.
     */
    public static int isShowOpenFinger(boolean canSet, Context context) {
        if (!isSupportFingerPrint(context)) {
            return -1;
        }
        return canSet ? 1 : 0;
    }

    public static boolean isUnsupportedCpu() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Any ABI starting with arm or x86, including arm64 and x86_64, counts as supported.
            if (abi != null && (abi.startsWith("arm") || abi.startsWith("x86"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Code that must run once per app: only in the app's main process.
     */
    public static boolean canExecuteCode(Context context) {
        return context != null && AppUtils.isMainProcess(context);
    }

    public static boolean canOnlyAppExecuteCode(Context context) {
        return canExecuteCode(context) && AppUtils.isEpayApp(context);
    }
}
