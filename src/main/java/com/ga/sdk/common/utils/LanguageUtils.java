/*
 * Manages the app language. setLanguage stores a code such as "zh-TW" under "playfun_app_language"
 * and applies it to the given context's resources and to the process-wide default locales.
 * wrapContext reads the stored code and returns a new context that carries it. The system-locale
 * helpers map the first default locale to SDK language codes in two formats: region-qualified in
 * getSystemLanguageType and mostly bare in getLanguage. Because setLanguage replaces LocaleList's
 * default, those helpers report the app-chosen locale once it has run.
 */
package com.ga.sdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;

import java.util.Locale;

public class LanguageUtils {

    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language) {

        // The raw argument is stored before the empty check below, so an empty request is saved as
        // empty, and getCurrentLanguage then reports "en-US" for it.
        if(!StoreUtils.getString(context,"playfun_app_language").isEmpty())
        {
           StoreUtils.delete(context,"playfun_app_language");
        }
        StoreUtils.putString(context,"playfun_app_language",language);

        if (language.isEmpty() ) {
            Log.w("PLAYFUNSDK", "LanguageUtils", "setLanguage languageCode is null");
            language = "en-US";
        }
        // Underscores become dashes and the code is split at its last dash: "zh_TW" gives "zh" and
        // "TW", "en" gives "en" and an empty country, and "zh-Hant-TW" gives "zh-Hant" and "TW".
        String languageCode = language.replace('_', '-');
        int indexOf = languageCode.lastIndexOf('-');
        String lang = languageCode;
        if (indexOf >= 0) {
            lang = languageCode.substring(0, indexOf);
        }
        String country = "";
        if (indexOf >= 0) {
            country = languageCode.substring(indexOf + 1);
        }
        Log.d("PLAYFUNSDK", "LanguageUtils", "setLanguage lang:" + lang + "\ncountry:" + country);
        updateResources(context, lang, country);
    }

    /**
     * Sets the JVM default locale and the default LocaleList for the whole process, then writes
     * the locale into this context's live configuration. The deprecated updateConfiguration call
     * is what pushes the change into these resources.
     */
    private static void updateResources(Context context, String language, String country) {
        Locale locale = new Locale(language, country);

        Locale.setDefault(locale);

        Resources resources = context.getResources();

        //获取res资源
        Configuration configuration = resources.getConfiguration();
        //希望该配置生效的语言环境
        configuration.setLocale(locale);

        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        context.createConfigurationContext(configuration);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getSystemLocale(Context context) {

        // Reads the first entry of the default LocaleList, which updateResources replaces, so
        // after setLanguage this follows the app-set locale, not the device one.
        LocaleList localeList = LocaleList.getDefault();
        if (localeList != null && localeList.size() > 0) {
            return localeList.get(0);
        }
        return Locale.getDefault();
    }

    public static String getSystemLanguageType(Context context) {
        Locale locale = getSystemLocale(context);
        String systemLanguage = locale.getLanguage();
        String systemCountry = locale.getCountry();
        // Lowercasing lets the substring tests below match regardless of case, for example
        // "zh-Hant-HK" becomes "zh-hant-hk".
        String languageTag = locale.toLanguageTag().toLowerCase(Locale.ROOT);
        String lang;
        if ("zh".equals(systemLanguage)) {
            // Traditional Chinese is assumed from a Hant script or from hant, hk, tw or mo
            // anywhere in the tag. Any other Chinese locale, such as "zh-Hans-CN" or plain "zh",
            // maps to "zh-CN".
            boolean isTraditional = "Hant".equalsIgnoreCase(locale.getScript())
                    || languageTag.contains("hant")
                    || languageTag.contains("hk")
                    || languageTag.contains("tw")
                    || languageTag.contains("mo");
            if (isTraditional) {
                // The region picks the variant first, then the tag substrings. A Traditional
                // locale with no recognisable region, such as "zh-Hant", falls back to "zh-TW".
                String country = systemCountry != null ? systemCountry.toUpperCase(Locale.ROOT) : "";
                if ("TW".equals(country)) {
                    lang = "zh-TW";
                } else if ("HK".equals(country)) {
                    lang = "zh-HK";
                } else if ("MO".equals(country)) {
                    lang = "zh-MO";
                } else if (languageTag.contains("tw")) {
                    lang = "zh-TW";
                } else if (languageTag.contains("hk")) {
                    lang = "zh-HK";
                } else if (languageTag.contains("mo")) {
                    lang = "zh-MO";
                } else {
                    lang = "zh-TW";
                }
            } else {
                lang = "zh-CN";
            }
        } else if ("ko".equals(systemLanguage)) {
            lang = "ko-KR";
        } else if ("th".equals(systemLanguage)) {
            lang = "th-TH";
        } else if ("in".equals(systemLanguage) || "id".equals(systemLanguage)) {
            lang = "th-ID";
        } else if ("pt".equals(systemLanguage)) {
            lang = "pt-PT";
        } else if ("es".equals(systemLanguage)) {
            lang = "es-ES";
        } else {
            lang = "en-US";
        }
        return lang;
    }

    /**
     * Unlike getSystemLanguageType, this matches Chinese tags case-sensitively on the original
     * tag. Other languages come back as the bare language code, for example "ko" for ko-KR and
     * "fr" for fr-FR.
     */
    public static String getLanguage(Context context) {
        Locale locale = getSystemLocale(context);
        String systemLanguage = locale.getLanguage();
        String languageTag = locale.toLanguageTag();

        String lang ;

        Log.d("PLAYFUNSDK", "LanguageUtils", "getLanguage 111 languageTag:" + languageTag + "\n" + "systemLanguage:" + systemLanguage);
        if (systemLanguage.equals("zh")) {
            Log.d("PLAYFUNSDK", "LanguageUtils", "getLanguage languageTag:" + languageTag);
            // "zh-Hant-TW" and "zh-Hant" with no region both give "zh-TW", "zh-Hant-MO" gives
            // "zh-MO", and a tag such as "zh-CN" ends as plain "zh".
            if (languageTag.contains("zh-Hant")) {
                if (languageTag.contains("TW")) {
                    lang = "zh-TW";
                } else if (languageTag.contains("HK")) {
                    lang = "zh-HK";
                } else if (languageTag.contains("MO")) {
                    lang = "zh-MO";
                } else {
                    lang = "zh-TW";
                }
            } else {
                if (languageTag.contains("zh-TW")) {
                    lang = "zh-TW";
                } else if (languageTag.contains("zh-HK")) {
                    lang = "zh-HK";
                } else if (languageTag.contains("zh-MO")) {
                    lang = "zh-MO";
                } else {
                    lang = systemLanguage;
                }
            }
        } else if (systemLanguage.contains("pt-PT")) {
            lang = "pt";
        } else if (systemLanguage.contains("es-ES")) {
            lang = "es";
        } else if (systemLanguage.contains("th-ID")) {
            lang = "id";
        } else if (systemLanguage.contains("ko-KR")) {
            lang = "ko";
        } else if (systemLanguage.contains("th-TH")) {
            lang = "th";
        } else {
            lang = systemLanguage;
        }
        Log.d("PLAYFUNSDK", "LanguageUtils", "getLanguage 222 languageTag:" + languageTag + "\n" + "systemLanguage:" + lang);
        return lang;
    }
    /**
     * Falls back to "en-US" when nothing is stored or when setLanguage stored an empty value.
     */
    public static String getCurrentLanguage(Context context) {
        if (TextUtils.isEmpty(StoreUtils.getString(context,"playfun_app_language"))){
            return "en-US";
        }else {
            return StoreUtils.getString(context,"playfun_app_language");
        }
    }
    /**
     * Splits the stored code the same way setLanguage does but writes nothing back. It sets
     * Locale's default without calling LocaleList.setDefault, and it returns a new context instead
     * of changing the given one.
     */
    public static Context wrapContext(Context context) {
        String languageCode = getCurrentLanguage(context);
        languageCode = languageCode.replace('_', '-');
        int indexOf = languageCode.lastIndexOf('-');
        String lang = languageCode;
        if (indexOf >= 0) {
            lang = languageCode.substring(0, indexOf);
        }
        String country = "";
        if (indexOf >= 0) {
            country = languageCode.substring(indexOf + 1);
        }
        return wrapContext(context, lang, country);
    }

    public static Context wrapContext(Context context, String language, String country) {
        // The configuration is copied, so the incoming context's resources keep their locale and
        // only the returned context uses the new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

}
