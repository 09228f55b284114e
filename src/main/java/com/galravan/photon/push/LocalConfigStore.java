/*
 * Stores push configuration in one private SharedPreferences file, opened from
 * ChannelBridge.context on every access. Host lists per source and access point addresses are
 * stored as JSON string arrays; the channel token and referee server are plain strings. List saves
 * use commit, so the data is written before the call returns.
 */
package com.galravan.photon.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galravan.mdlog.MDLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送模块的本地配置：referee 下发的 host 列表、接入点地址、通道 token 与服务器设置。
 */
class LocalConfigStore {

    private static final String PREFS = "photon_push_config";
    static final String KEY_AP_ADDRESSES = "p_ap_address_list";
    static final String KEY_HOSTS_PREFIX = "p_hosts_";
    static final String KEY_REFEREE_SERVER = "p_referee_server";
    static final String KEY_CHANNEL_TOKEN = "p_channel_token";

    static SharedPreferences getPreferences() {
        // ChannelBridge.context must already be set, by init or setRefereeServer, or this throws
        // NullPointerException.
        return ChannelBridge.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static List<String> loadHosts(String source) {
        return loadList(KEY_HOSTS_PREFIX + source);
    }

    private static List<String> loadList(String key) {
        List<String> hosts = new ArrayList<>();
        // A missing key gives an empty list. Unparseable JSON is logged, and whatever elements
        // were read before the error are returned.
        String saved = getPreferences().getString(key, null);
        if (saved == null) {
            return hosts;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                hosts.add(array.getString(i));
            }
        } catch (JSONException e) {
            MDLog.printErrStackTrace("MoPush-REFEREE", e);
        }
        return hosts;
    }

    static void saveHosts(String source, List<?> hosts) {
        // Each element is stored in its JSON form; loadHosts later reads the elements back as
        // strings.
        getPreferences().edit().putString(KEY_HOSTS_PREFIX + source, new JSONArray(hosts).toString()).commit();
    }

    static List<ImAddress> loadImAddresses() {
        List<ImAddress> addresses = new ArrayList<>();
        // Entries that ImAddress.parse rejects are dropped, so a corrupt entry shortens the list
        // instead of failing the whole load.
        for (String value : loadList(KEY_AP_ADDRESSES)) {
            ImAddress address = ImAddress.parse(value);
            if (address != null) {
                addresses.add(address);
            }
        }
        return addresses;
    }

    static void saveImAddresses(List<?> addresses) {
        JSONArray array = new JSONArray();
        for (Object address : addresses) {
            array.put(address.toString());
        }
        getPreferences().edit().putString(KEY_AP_ADDRESSES, array.toString()).commit();
    }

    /**
     * The referee server ("host:port") set by PhotonPushManager.setRefereeServer; null when unset.
     */
    static String getRefereeServer() {
        return getPreferences().getString(KEY_REFEREE_SERVER, null);
    }
}
