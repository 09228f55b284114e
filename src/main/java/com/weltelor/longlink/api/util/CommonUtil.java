/*
 * Static helpers for the long link. One maps the device locale to a short language tag and then to
 * a server locale code. One parses a connector config from a JSON response. One makes request ids
 * by encoding a random UUID. getServerLocale depends on getLanguageTag, so any new tag it can
 * return needs a matching branch there.
 */
package com.weltelor.longlink.api.util;

import com.weltelor.longlink.api.model.ConnectorConfig;
import com.weltelor.longlink.api.model.KeepAliveConfig;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtil {

    public static final String ZH_HANS = "zh-Hans";
    public static final String ZH_HANT = "zh-Hant";

    /**
     * Chinese is split by country: "zh" with country TW gives "zh-Hant". With CN, SG or an empty
     * country it gives "zh-Hans". Other languages pass through as their language code, with "en"
     * as the fallback for a missing locale.
     */
    public static String getLanguageTag() {
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale == null ? null : systemLocale.getLanguage();
        if (systemLocale != null && language != null) {
            if ("zh".equals(language)) {
                String country = systemLocale.getCountry();
                return !"".equals(country) && !"CN".equals(country) && !"SG".equals(country) ? "zh-Hant" : "zh-Hans";
            } else {
                // Indonesian may be reported with the code "in"; for country ID it is rewritten to
                // "id" so getServerLocale can match it.
                if ("in".equals(language) && "ID".equals(systemLocale.getCountry())) {
                    language = "id";
                }

                return language;
            }
        } else {
            return "en";
        }
    }

    /**
     * The result is always a language-country code. Each tag is tested by prefix, so "zh-Hant"
     * gives "zh-TW" and "ko" gives "ko-KR". Unlisted languages such as "fr" fall back to "en-US".
     */
    public static String getServerLocale() {
        String language = getLanguageTag();
        String serverLanguage;
        if (language.startsWith("zh-Hant")) {
            serverLanguage = "zh-TW";
        } else if (language.startsWith("zh-Hans")) {
            serverLanguage = "zh-CN";
        } else if (language.startsWith("en")) {
            serverLanguage = "en-US";
        } else if (language.startsWith("ko")) {
            serverLanguage = "ko-KR";
        } else if (language.startsWith("ja")) {
            serverLanguage = "ja-JP";
        } else if (language.startsWith("id")) {
            serverLanguage = "id-ID";
        } else {
            serverLanguage = "en-US";
        }
        return serverLanguage;
    }

    public static ConnectorConfig parseConnectorConfig(String json)throws JSONException {
        // getJSONObject throws JSONException when the key is absent, so a missing "data",
        // "connector" or "config" object, or any missing keep-alive int, ends the parse with an
        // exception.
        JSONObject dataObj = new JSONObject(json).getJSONObject("data");
        if (dataObj != null) {
            JSONObject connectorObj = dataObj.getJSONObject(ConnectorConfig.CONNECTOR_KEY);
            if (connectorObj != null) {
                ConnectorConfig conConfig = new ConnectorConfig();
                // 解析 addr_list
                conConfig.addresses = new ArrayList<String>();
                // The address arrays are optional: when absent, the matching list stays empty
                // instead of failing.
                JSONArray addr_list = connectorObj.optJSONArray("addr_list");
                if (addr_list != null) {
                    for (int i = 0; i < addr_list.length(); i++) {
                        conConfig.addresses.add(addr_list.getString(i));
                    }
                }
                // 解析wss_addr_list
                conConfig.wssAddresses = new ArrayList<String>();
                JSONArray wssAddr_list = connectorObj.optJSONArray("wss_addr_list");
                if (wssAddr_list != null) {
                    for (int i = 0; i < wssAddr_list.length(); i++) {
                        conConfig.wssAddresses.add(wssAddr_list.getString(i));
                    }
                }

                //解析config
                JSONObject configObj = connectorObj.getJSONObject("config");
                // A new KeepAliveConfig is created for every parse; only the five integer fields
                // below are read from JSON.
                conConfig.config = new KeepAliveConfig();

                // 解析值

                conConfig.config.keepaliveInterval = configObj.getInt("keepalive_interval");
                conConfig.config.keepaliveTimeout = configObj.getInt("keepalive_timeout");
                conConfig.config.keepaliveTries = configObj.getInt("keepalive_tries");
                conConfig.config.reconnectBackoffMin = configObj.getInt("reconnect_backoff_min");
                conConfig.config.reconnectBackoffMax = configObj.getInt("reconnect_backoff_max");

                return conConfig;
            }
        }
        return null;
    }

    // 基于随机UUID编码生成的字符串
    public static String generateRequestId() {
        // The UUID's text form is ASCII, so its bytes are the same under any default charset;
        // EncodingUtil then encodes them with argument 4.
        return EncodingUtil.encode(UUID.randomUUID().toString().getBytes(), 4);
    }

}
