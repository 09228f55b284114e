/*
 * Returns a per-install identifier: the first call reads it from private preferences or, if none
 * is stored, makes a new one from a random UUID and saves it, and later calls return the in-memory
 * copy without locking.
 */
package com.garvolia.foxstatistics.localid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random id made once per install and kept in the SDK's preferences; it identifies the device
 * in every upload (DeviceKey.LOCAL_ID).
 */
public class LocalIdManager {
    private static final String PREFS_NAME = "foxstatistics_local_id";
    private static final String KEY_LOCAL_ID = "local_id";

    private static volatile String localId;

    public static String getLocalId(Context context) {
        if (!TextUtils.isEmpty(localId)) {
            return localId;
        }
        synchronized (LocalIdManager.class) {
            if (TextUtils.isEmpty(localId)) {
                SharedPreferences prefs = context.getApplicationContext()
                        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_LOCAL_ID, "");
                if (TextUtils.isEmpty(id)) {
                    // Removing the four dashes from the 36-character UUID text leaves 32 hex
                    // characters.
                    id = UUID.randomUUID().toString().replace("-", "");
                    // apply writes in the background; the id is cached in memory below, so this
                    // process never needs to read it back.
                    prefs.edit().putString(KEY_LOCAL_ID, id).apply();
                }
                localId = id;
            }
            return localId;
        }
    }
}
