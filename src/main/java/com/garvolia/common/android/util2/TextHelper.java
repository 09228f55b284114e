/*
 * Formats text for display (counts, distances, file sizes), tests strings against regular
 * expressions, resolves string resources and builds styled spans. Resource lookups go through
 * getAppContext, which uses a context set by setAppContext when present and
 * BaseApplication.instance otherwise. The highlighting helpers pair each target string with a
 * colour and apply a CustomTypefaceSpan to its first occurrence.
 */
package com.garvolia.common.android.util2;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garvolia.common.android.AppResources;
import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.util3.CollectionUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.CustomTypefaceSpan;

public class TextHelper {
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#");
    public static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("##");

    /**
     * Optional override for resource lookups; while null, BaseApplication.instance is used.
     */
    private static Context appContext;

    private static Context getAppContext() {
        return appContext == null ? BaseApplication.instance : appContext;
    }

    public static void setAppContext(Context context) {
        TextHelper.appContext = context;
    }

    /**
     * Letters and spaces only; matches requires the whole string to fit, so an empty string gives
     * false.
     */
    static Pattern ASCII_LETTERS_PATTERN = Pattern.compile("[a-zA-Z ]+");

    public static boolean isAsciiLetters(String string) {
        return ASCII_LETTERS_PATTERN.matcher(string).matches();
    }

    public static String formatCount(long count) {
        // Counts above 99 show "99+", 1 to 99 show the number, and zero or negative counts give
        // null.
        return count > 99 ? "99+" : (count > 0 ? String.valueOf(count) : null);
    }

    @NonNull
    public static String formatDistance(int distance, boolean isHumanRange) {
        String formattedDistance = null;
        if (distance < 1000) {
            if (isHumanRange) {
                // Rounds up to the next 100 metres, e.g. 234 becomes 300; 950 becomes 1000 and
                // still gets the metre suffix.
                int rounded = (int) (100f * Math.ceil(distance / 100f));
                formattedDistance = rounded + getString2(AppResources.Strings.METER_SUFFIX);
            } else {
                formattedDistance = distance + getString2(AppResources.Strings.METER_SUFFIX);
            }
        } else if (distance < 10000) {
            // One optional decimal, e.g. 1234 shows as "1.2" plus the kilometre suffix and 5000 as
            // "5".
            formattedDistance = DECIMAL_FORMAT.format(distance / 1000f) + getString2(AppResources.Strings.KILOMETER_SUFFIX);
        } else {
            // Whole kilometres only, e.g. 12345 shows as "12".
            formattedDistance = INTEGER_FORMAT.format(distance / 1000f) + getString2(AppResources.Strings.KILOMETER_SUFFIX);
        }
        return formattedDistance;
    }

    public static boolean containsDigit(String message) {
        // Null, empty and whitespace-only messages are rejected before matching.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            return false;
        }
        Pattern digitPattern = Pattern.compile("\\d+");
        Matcher digitMatcher = digitPattern.matcher(message);
        if (digitMatcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean endsWithPunctuation(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        if (TextUtils.isEmpty(message.trim())) {
            return false;
        }
        // Both patterns are anchored at the end, so a trailing space after punctuation makes the
        // result false: "Hi!" returns true while "Hi! " returns false.
        Pattern asciiPunctuationPattern = Pattern.compile("[\\,\\.\\?\\!\\:\\/\\@\\\u2026\\\"\\;\\'\\~\\(\\)\\<\\>\\[\\]\\{\\}\\*\\&\\\\\\`\\#\\$\\%\\^\\_\\+\\-\\=\\|]+$");
        Pattern fullWidthPunctuationPattern = Pattern.compile("[\\\uff0c\\\u3002\\\uff1f\\\uff01\\\uff1a\\\u3001\\@\\\u2026\u2026\\\u201c\\\u201d\\\uff1b\\\u2018\\\u2019\\~\\\u3002\\-\\\uff08\\\uff09\\\u300a\\\u300b\\*\\&\\\u3010\\\u3011\\\u2014\u2014\\\u00b7\\#\\\u2018\\\uff1f\\\uff1a\\\uff01\\\u3001]+$");
        Matcher asciiPunctuationMatcher = asciiPunctuationPattern.matcher(message);
        Matcher fullWidthPunctuationMatcher = fullWidthPunctuationPattern.matcher(message);
        if (asciiPunctuationMatcher.find() || fullWidthPunctuationMatcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHexColor(String message) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
            return false;
        }
        // Accepts a hash followed by exactly 3, 6 or 8 hex digits, so "#FFF" and "#FF0000" pass
        // but "#FFFF" fails.
        Pattern hexColorPattern = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{3}|[0-9a-fA-F]{8})$");
        Matcher hexColorMatcher = hexColorPattern.matcher(message);

        if (hexColorMatcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getString(int resId) {
        return getString2(resId);
    }

    public static String getString2(int resId) {
        return getAppContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return getAppContext().getString(resId, formatArgs);
    }

    public static SpannableStringBuilder buildHighlightedText(String text, ArrayList<String> stringList, int highlightColor,
                                                              Typeface typeface) {
        // Builds a colour list parallel to stringList, with the same highlight colour at each
        // index.
        ArrayList<Integer> colorList = CollectionUtil.map(stringList, item -> constantInteger(highlightColor, item));
        return buildTypefaceSpannedText(text, stringList, colorList,typeface);
    }

    private static Integer constantInteger(int highlightColor, String item) {
        return highlightColor;
    }

    public static SpannableStringBuilder buildTypefaceSpannedText(String text, ArrayList<String> stringList, ArrayList<Integer> colorList,
                                                             Typeface typeface) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        // colorList is read at the same index, so it needs at least as many entries as stringList.
        for (int i = 0; i < stringList.size(); i++) {
            String s = stringList.get(i);
            // Only the first occurrence of each string is styled.
            int startIndex = text.indexOf(s);

            if (startIndex != -1) { // skip strings that do not occur in the text
                CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("sans-serif", typeface, colorList.get(i));
                spannableString.setSpan(customTypefaceSpan, startIndex,
                        startIndex + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    public static String formatFileSize(long bytes) {
        if(bytes <= 0) {
            return "0 B";
        }

        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the floor of log base 1024 of bytes, e.g. 1536 gives 1 and formats as
        // "1.5 KB", while 1023 stays at 0 and shows as "1,023 B".
        int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024));

        DecimalFormat df = new DecimalFormat("#,##0.#");

        return df.format(bytes / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
    }

    public static boolean isValidEmail(String email) {
        // Requires word characters, optionally joined by single hyphens or dots, on both sides of
        // one @, and a final dot followed by at least two word characters; matches checks the
        // whole string.
        Pattern p = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*\\@\\w+((-\\w+)|(\\.\\w+))*\\.\\w{2,}$");
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
