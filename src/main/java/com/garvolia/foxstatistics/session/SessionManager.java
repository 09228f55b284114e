/*
 * Keeps a session id and its launch-source values, stored in the shared DefaultEnvironment. The id
 * is the persisted device UUID, then the creation time in milliseconds, then a random number from
 * 0 to 999, joined with no separators. getMSID reuses the id while calls come less than 5 minutes
 * apart and makes a new one otherwise. A URL or push id with a new lch, utm_source or pushid value
 * also starts a new session, then writes its values into the environment. Each new session resets
 * the per-session sequence to 0.
 */
package com.garvolia.foxstatistics.session;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garvolia.foxstatistics.DefaultEnvironment;
import com.garvolia.foxstatistics.Statistics;
import com.garvolia.foxstatistics.StatisticsProxy;
import com.garvolia.foxstatistics.utils.SharedPreferencesUtil;

import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 管理 MSID 的生成/获取
 **/

public class SessionManager {
    /**
     * An empty string means no session exists yet, so the first getMSID call always generates one.
     */
    private static String MSID = "";
    /**
     * The time of the last getMSID call or new session. Validity is measured from here, so the
     * 5-minute limit counts idle time, not session age.
     */
    private static long lastTime;
    /**
     * Cached after the first read from preferences, so storage is touched at most once per process
     * unless the value is empty.
     */
    private static String uuid = "";

    /**
     * The event counter within the current session. generateNewSession sets it back to 0.
     */
    private static AtomicLong sequence = new AtomicLong(0);

    private SessionManager() {
    }

    public static String generateNewSession() {
        Context context = Statistics.getApplicationContext();
        if (context == null) {
            // With no context, this returns "" and leaves MSID, the environment and the sequence
            // untouched.
            return "";
        }
        lastTime = System.currentTimeMillis();
        uuid = getUuid(context);
        Random random = new Random();
        MSID = uuid + lastTime + random.nextInt(1000);
        resetSessionEnvironmentValue();
        sequence.set(0);
        return MSID;
    }

    public static String getMSID() {
        // For example, calls at t and t+4 minutes share one id. A call at t+10 minutes comes 6
        // minutes after the last call, which is at least 300,000 ms, so it gets a new id.
        if (!hasMSID() || !isSessionValid()) {
            return generateNewSession();
        }
        lastTime = System.currentTimeMillis();
        return MSID;
    }

    private static String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        uuid = SharedPreferencesUtil.getSessionUuid();
        if (TextUtils.isEmpty(uuid)) {
            // A UUID is created only when preferences hold none. It is saved at once, so the same
            // prefix survives restarts.
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.saveSessionUuid(uuid);
        }
        return uuid;
    }

    private static boolean hasMSID() {
        return !TextUtils.isEmpty(MSID);
    }

    private static boolean isSessionValid() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastTime) < (1000 * 60 * 5);
    }

    private static void resetSessionEnvironmentValue() {
        DefaultEnvironment defaultEnvironment = StatisticsProxy.getInstance().getDefaultEnvironment();
        // The channel falls back to the environment's "app" value, and all campaign and push
        // fields are cleared.
        defaultEnvironment.update("lch", defaultEnvironment.getValue("app"));
        defaultEnvironment.update("utm_source", "");
        defaultEnvironment.update("utm_medium", "");
        defaultEnvironment.update("utm_term", "");
        defaultEnvironment.update("utm_content", "");
        defaultEnvironment.update("utm_campaign", "");
        defaultEnvironment.update("pushid", "");
    }

    public static void setCurrentSessionBean(SessionBean bean) {
        if (bean == null) {
            return;
        }
        DefaultEnvironment defaultEnvironment = StatisticsProxy.getInstance().getDefaultEnvironment();
        // Only lch, utm_source and pushid can start a session, and only when the incoming value is
        // non-empty and differs from the current one. A change in utm_medium, utm_term,
        // utm_content or utm_campaign alone is ignored.
        if ((!TextUtils.isEmpty(bean.lch) && !bean.lch.equals(defaultEnvironment.getValue("lch"))) ||
                (!TextUtils.isEmpty(bean.utmSource) && !bean.utmSource.equals(defaultEnvironment.getValue("utm_source"))) ||
                (!TextUtils.isEmpty(bean.pushId) && !bean.pushId.equals(defaultEnvironment.getValue("pushid")))) {
            // The order matters here. generateNewSession resets the environment, then the bean's
            // values are written. Reversing the two steps would wipe them.
            generateNewSession();
            updateSessionEnvironment(bean, defaultEnvironment);
        }
    }

    private static void updateSessionEnvironment(SessionBean bean, DefaultEnvironment defaultEnvironment) {
        defaultEnvironment.update("lch", bean.lch);
        defaultEnvironment.update("pushid", bean.pushId);
        defaultEnvironment.update("utm_source", bean.utmSource);
        defaultEnvironment.update("utm_medium", bean.utmMedium);
        defaultEnvironment.update("utm_term", bean.utmTerm);
        defaultEnvironment.update("utm_content", bean.utmContent);
        defaultEnvironment.update("utm_campaign", bean.utmCampaign);
    }

    public static void handleOpenUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:x" are skipped because Android's getQueryParameterNames
        // throws on them.
        if (uri.isOpaque()) {
            return;
        }
        Set<String> params = uri.getQueryParameterNames();
        SessionBean bean = new SessionBean();
        for (String key : params) {
            switch (key) {
                case "lch":
                    bean.lch = uri.getQueryParameter(key);
                    break;
                case "pushid":
                    bean.pushId = uri.getQueryParameter(key);
                    break;
                case "utm_source":
                    bean.utmSource = uri.getQueryParameter(key);
                    break;
                case "utm_medium":
                    bean.utmMedium = uri.getQueryParameter(key);
                    break;
                case "utm_term":
                    bean.utmTerm = uri.getQueryParameter(key);
                    break;
                case "utm_content":
                    bean.utmContent = uri.getQueryParameter(key);
                    break;
                case "utm_campaign":
                    bean.utmCampaign = uri.getQueryParameter(key);
                    break;
                default:
                    break;
            }
        }
        setCurrentSessionBean(bean);
    }

    public static void setPushId(String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        SessionBean bean = new SessionBean();
        // The channel is forced to "push", so a new session starts whenever this push id or the
        // "push" channel differs from the current one.
        bean.lch = "push";
        bean.pushId = pushId;
        setCurrentSessionBean(bean);
    }

    public static long getGseq() {
        return Statistics.getGseq();
    }

    public static long increaseSequence() {
        // Returns the value before incrementing, so the first call after a new session returns 0.
        return sequence.getAndIncrement();
    }
}
