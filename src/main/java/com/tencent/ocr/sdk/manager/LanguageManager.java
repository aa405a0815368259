/*
 * Chooses a locale from the SDK core's language setting and returns a context whose resources
 * resolve in that locale. applyLanguageStyle settles the locale in one of three ways: the system
 * locale of the SDK's stored context, a parsed custom value, or a fixed language and country pair
 * per style. It then hands that locale to updateLocale, which builds the localized context. One
 * shared instance is reached through Holder. It holds no state of its own and reads languageStyle
 * and customLanguage from OcrSdkCore on every call.
 */
package com.tencent.ocr.sdk.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.ocr.sdk.common.LanguageStyle;
import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.utils.SdkLog;

import java.util.Locale;

public class LanguageManager {
    public static final class Holder {
        public static final LanguageManager instance = new LanguageManager();
    }

    /**
     * Returns null only for a null context; otherwise it returns a localized context or, when no
     * locale can be settled, the context passed in.
     */
    public Context applyLanguageStyle(Context context) {
        /* check params */
        if (context == null) {
            return null;
        }

        Context updatedContext = null;
        OcrSdkCore sdkCore = OcrSdkCore.Holder.instance;
        LanguageStyle languageStyle = sdkCore.languageStyle;
        // AUTO takes the locale from the SDK's stored context, not from the one passed in, so the
        // result follows that stored context's configuration.
        if (languageStyle == LanguageStyle.AUTO) {
            /* language follow system */
            Context sdkContext = sdkCore.getContext();
            if (sdkContext == null) {
                return context;
            }

            Locale locale = null;
            // From API 24 the configuration holds a LocaleList whose first entry is the preferred
            // locale; older versions expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = sdkContext.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = sdkContext.getResources().getConfiguration().locale;
            }

            if (locale != null) {
                updatedContext = updateLocale(context, locale);
            } else {
                updatedContext = context;
            }
        } else if (languageStyle == LanguageStyle.CUSTOMIZE_LANGUAGE) {
            /* custom language setting */
            String customizeLanguage = sdkCore.customLanguage;
            // The custom value is split on underscore first, then on hyphen: "zh_CN" and "zh-CN"
            // both give zh/CN, while "en" or "zh_Hans_CN" give no locale and the context stays as
            // passed.
            if (!TextUtils.isEmpty(customizeLanguage)) {
                String[] localeArgs = customizeLanguage.split("_");
                if (localeArgs.length == 2) {
                    updatedContext = updateLocale(context, new Locale(localeArgs[0], localeArgs[1]));
                } else {
                    /* check the split style is like : zh-CN */
                    localeArgs = customizeLanguage.split("-");
                    if (localeArgs.length == 2) {
                        updatedContext = updateLocale(context, new Locale(localeArgs[0], localeArgs[1]));
                    }
                }
            }
            if (updatedContext == null) {
                updatedContext = context;
            }
        } else {
            /* language is specified in the SDK */
            String language = "zh";
            String country = "CN";
            if (languageStyle == LanguageStyle.ENGLISH) {
                language = "en";
                country = "US";
            }

            if (languageStyle == LanguageStyle.BAHASA) {
                language = "in";
                country = "ID";
            }
            if (languageStyle == LanguageStyle.TRADITIONAL_CHINESE) {
                country = "HK";
            }
            updatedContext = updateLocale(context, new Locale(language, country));
        }

        return updatedContext;
    }

    /**
     * Callers in this class always pass a non-null locale, which the debug log and setLocale both
     * use.
     */
    public final Context updateLocale(Context context, Locale locale) {
        /* check params */
        if (context == null) {
            if (SdkLog.Holder.instance.enabled) {
                AiLog.error("LanguageManager", "updateLocale  context is null");
            }
            return null;
        }

        if (SdkLog.Holder.instance.enabled) {
            AiLog.debug("LanguageManager", "Country: " + locale.getCountry() + " Language: " + locale.getLanguage());
        }

        Resources resources = context.getResources();
        // Works on a copy, so on the API 17+ path the resources' own configuration is untouched
        // and createConfigurationContext returns a new context. Before API 17 the copy is pushed
        // into the existing resources, changing them in place, and the same context object is
        // returned.
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return context;
    }
}
