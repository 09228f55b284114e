/*
 * Reads the locale, device model, OS version and mobile country code for the request body, and
 * formats the user creation time. getLanguage reduces the default locale to a language tag.
 * Chinese becomes zh-Hans or zh-Hant depending on the country, Indonesian with country ID becomes
 * id, and anything outside SUPPORTED_LANGUAGES becomes en.
 */
package com.weltelor.abtest.internal;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DeviceInfo {

    static String getLanguage() {
        Locale defLocale = Locale.getDefault();

        String defLanguage = defLocale == null? null : defLocale.getLanguage();

        if (defLocale == null || defLanguage == null) {
            defLanguage = "en"; // default to english if can't detect sys language
        } else if ("zh".equals(defLanguage)) { // 设置为“简体中文”或者“繁体中文”
            String country = defLocale.getCountry();
            // For example, zh_TW and zh_HK give zh-Hant, while zh_CN, zh_SG or a bare zh give
            // zh-Hans unless the brand rule below applies.
            boolean isZhHans = country.equals("") || country.equals("CN") || country.equals("SG");
            if (!isZhHans) {
                defLanguage = "zh-Hant"; // 繁体中文
            } else if (("HONOR".equalsIgnoreCase(Build.BRAND) || "HUAWEI".equalsIgnoreCase(Build.BRAND))
                    && defLocale.getDisplayCountry().equals("中國")) {// 华为/荣耀机型地区显示为“中國”时使用繁体中文
                defLanguage = "zh-Hant"; // 繁体中文
            } else {
                defLanguage = "zh-Hans"; // 简体中文
            }

        } else if ("in".equals(defLanguage) && "ID".equals(defLocale.getCountry())) {
            defLanguage = "id"; // 特殊处理印尼: "in"-->"id"
        } else if (!SUPPORTED_LANGUAGES.contains(defLanguage.toLowerCase())) {
            defLanguage = "en"; // default to english if not supported language
        }
        return defLanguage;
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getMobileCountryCode(Context context) {
        // With no configured context the value is an empty string, which is still sent with type
        // numeric.
        if (null==context) return "";
        int mcc = context.getResources().getConfiguration().mcc;
        return mcc + "";
    }


    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }

        String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSZZZZZ";

        // Creates a new formatter on every call and uses Locale.US, so digits and symbols do not
        // depend on the device locale.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return format.format(date);
    }

    public static final String LANGUAGE_TRADITIONAL = "zh-Hant"; // 繁体中文
    public static final String LANGUAGE_SIMPLIFIED = "zh-Hans"; // 简体中文

    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "zh", "ja", "ko");

}
