/*
 * Wraps the system clipboard service in one lazily created, process-wide instance built from the
 * application context. Reads work on the primary clip: getClipText returns the raw text of the
 * first item, getTextAt coerces any item to text, and getClipData returns the clip itself. Writes
 * replace the primary clip with plain text, an intent, or an empty text clip. Each read first asks
 * hasClip and returns null when there is no primary clip.
 */
package com.weltelor.app.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

public class ClipboardHelper {
    public final static String emptyText = "";
    private ClipboardManager clipboardManager;

    private static volatile ClipboardHelper instance;

    private ClipboardHelper(Context applicationContext) {
        clipboardManager = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is ever built. Only the
     * first caller's context is used, and it is reduced to the application context so that no
     * activity is held.
     */
    public static ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                if (instance == null) {
                    instance = new ClipboardHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean hasClip() {
        return clipboardManager.hasPrimaryClip();
    }

    @Nullable
    public String getClipText() {
        if(!hasClip()) return null;

        // If getPrimaryClip throws, the exception is swallowed and clip stays null, so the method
        // returns null instead of failing.
        ClipData clip = null;
        try {
            clip = clipboardManager.getPrimaryClip();
        } catch (Exception ignore) {}
        ClipDescription description = clipboardManager.getPrimaryClipDescription();
        // Only item 0 is read, and only its plain text. An item holding just a URI or an intent
        // gives null here, while getTextAt would coerce it.
        if (description != null && clip != null && clip.getItemAt(0).getText() != null) {
            return clip.getItemAt(0).getText().toString();
        } else {
            return null;
        }
    }

    public String getText(Context context) {
        return getTextAt(context, 0);
    }

    public String getTextAt(Context context, int index) {
        if(!hasClip()) return null;

        ClipData clip = clipboardManager.getPrimaryClip();
        if(clip == null) return  null;

        // An index at or past the item count gives null. For example, a one-item clip returns text
        // for index 0 and null for index 1.
        if(clip.getItemCount() > index) {
            return clip.getItemAt(index).coerceToText(context).toString();
        }

        return null;
    }

    public void setText(String lable, String content) {
        ClipData clip = ClipData.newPlainText(lable, content);
        clipboardManager.setPrimaryClip(clip);
    }

    public void setIntent(String lable, Intent intent) {
        ClipData clip = ClipData.newIntent(lable, intent);
        clipboardManager.setPrimaryClip(clip);
    }

    public void clear() {
        try {
            // Clearing sets an empty plain-text clip with a null label rather than removing the
            // clip, so hasClip can stay true afterwards. Any failure is ignored.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, emptyText));
        } catch (Throwable ignore) {}
    }

    public ClipData getClipData() {
        if(!hasClip()) return null;

        return clipboardManager.getPrimaryClip();
    }
}
