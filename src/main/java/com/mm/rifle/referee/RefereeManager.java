/*
 * Keeps an in-memory copy of the host set saved in the rifle_referee prefs; init reloads it from
 * there, and getHosts hands out copies.
 */
package com.mm.rifle.referee;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.rifle.RifleContext;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 上报地址缓存：初始化时从本地读取上次保存的地址。
 */
public class RefereeManager {

    private static final String PREFS = "rifle_referee";
    private static final String KEY_HOSTS = "hosts";

    private static final Set<String> hosts = new LinkedHashSet<>();

    public static synchronized void init() {
        // Requires RifleContext.appContext to be set; calling init again replaces the set with the
        // stored one.
        SharedPreferences prefs = RifleContext.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        hosts.clear();
        // The stored set's entries are copied into hosts rather than the set itself being kept; a
        // missing key adds nothing.
        hosts.addAll(prefs.getStringSet(KEY_HOSTS, Collections.<String>emptySet()));
    }

    public static synchronized Set<String> getHosts() {
        // A copy, so callers can change it freely and a concurrent init cannot disturb their
        // iteration.
        return new LinkedHashSet<>(hosts);
    }
}
