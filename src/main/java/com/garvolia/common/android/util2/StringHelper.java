/*
 * Adjusts strings for display as sentences: two texts are joined with a space after each is given
 * a final period if it ends in a letter.
 */
package com.garvolia.common.android.util2;

public class StringHelper {
    public static String removeTrailingEscapedSpace(String string) {
        if (string != null) {
            if (string.endsWith("\\u0020")) {
                string = string.substring(0, string.length() - 6);
            }
            return string;
        } else {
            return null;
        }
    }

    public static String ensureTerminalPeriod(String string) {
        // Only a final letter adds a period, so "Done" becomes "Done." while "Done!" or "v2" stays
        // as is. An empty string throws StringIndexOutOfBoundsException.
        if (Character.isLetter(string.charAt(string.length() - 1))) {
            return string + ".";
        }
        return string;
    }

    public static String joinWithSpace(String string1, String string2) {
        string1 = ensureTerminalPeriod(string1);
        string2 = ensureTerminalPeriod(string2);
        return string1 + " " + string2;
    }

    public static String joinWithSpace(int resId1, int resId2) {
        return joinWithSpace(TextHelper.getString2(resId1),
                TextHelper.getString2(resId2));
    }

    public static String decapitalize(String str) {
        // An empty string is returned unchanged; toLowerCase uses the default locale.
        if (str.length() > 0) {
            return str.substring(0, 1).toLowerCase() + str.substring(1);
        }
        return str;
    }
}
