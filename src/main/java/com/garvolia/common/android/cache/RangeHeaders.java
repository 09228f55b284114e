package com.garvolia.common.android.cache;

import com.garvolia.common.android.animation.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

// Helps with parsing headers for media range requests (206 responses).
class RangeHeaders {
    /**
     * Group 2 is optional: "bytes=500-" matches with group 2 null.
     */
    static final Pattern RANGE_PATTERN = Pattern.compile("bytes=([0-9]+)-([0-9]+)?");

    /**
     * @return the total length of the resource in bytes or -1 if it is unknown
     */
    public static long getTotalLength(Headers headers) {
        // take value after '/' in the range header and convert to long
        // Content-Range: bytes 1000-20000/6421675 ==> 6421675
        String contentRange = headers.get("Content-Range");
        if (contentRange != null) {
            int pos = contentRange.indexOf('/');
            // A Content-Range without '/' gives -1. Content-Length is read only when Content-Range
            // is absent.
            if (pos >= 0) {
                return parseLongOrDefault(contentRange.substring(pos + 1), -1L);
            }
        } else {
            String contentLength = headers.get("Content-Length");
            if (contentLength != null) {
                return parseLongOrDefault(contentLength, -1L);
            }
        }
        return -1L;
    }

    /**
     * @return a Range header value; till is appended only if it is not negative
     */
    public static String buildRangeHeader(long from, long till) {
        // For example, (100, -1) gives "bytes=100-" and (-5, 200) gives "bytes=0-200".
        if (from < 0) {
            // don't want negative numbers
            from = 0;
        }
        String requiredRange = "bytes=" + from + "-";
        if (till >= 0)
            requiredRange += till;

        return requiredRange;
    }

    /**
     * Parses the 'from' and 'till' positions of a Range header value
     * into rangeValues[0] and rangeValues[1].
     *
     * @param rangeResponse the Range header value
     * @param rangeValues   array receiving the parsed positions
     */
    public static void parseRange(String rangeResponse, long[] rangeValues) {
        // A null value leaves rangeValues untouched, so callers pre-fill the defaults.
        if (rangeResponse == null) {
            return;
        }
        Matcher matcher = RANGE_PATTERN.matcher(rangeResponse);
        if (matcher.find()) {
            rangeValues[0] = parseLongOrDefault(matcher.group(1), 0);
            // groupCount() counts the pattern's groups, so this always holds. An open range leaves
            // group 2 null, and till falls back to -1.
            if(matcher.groupCount() > 1){
                rangeValues[1] = parseLongOrDefault(matcher.group(2), -1L);
            }
        }
    }

    public static String getContentType(Headers headers) {
        return headers.get("Content-Type");
    }

    /**
     * Bad numbers are reported and replaced by the default, never thrown.
     */
    private static long parseLongOrDefault(String text, long defaultValue) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            BaseApplication.instance.reportError(e);
            return defaultValue;
        }
    }
}
