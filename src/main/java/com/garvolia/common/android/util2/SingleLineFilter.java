/*
 * Supplies an InputFilter that removes every carriage return and line feed from inserted text,
 * keeping an edit field to one line.
 */
package com.garvolia.common.android.util2;

import android.text.InputFilter;
import android.text.Spanned;

public final class SingleLineFilter {
    private SingleLineFilter() {
    }

    public static InputFilter NEWLINE_STRIPPING_FILTER = (source, start, end, dest, dstart, dend)
            -> stripNewlines(source, start, end, dest, dstart, dend);

    private static CharSequence stripNewlines(CharSequence source, int start, int end,
                                              Spanned dest, int dstart, int dend) {
        // The returned string replaces the inserted text, so pasting a, CR, LF, b inserts "ab",
        // and any spans are dropped.
        return source.subSequence(start, end).toString().replaceAll("[\\r\\n]+", "");
    }
}
