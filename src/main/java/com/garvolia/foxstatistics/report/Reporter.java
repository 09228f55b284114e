/*
 * Routes an event by two flags: original events go to the normal or at-once table through
 * OriginalStatisticsHandler, and SYS_CHECK events go to their own table through
 * SCStatisticsHandler. The event name, json text, global sequence and environment name are all
 * read before the write is queued, so the queued Runnable only uses final copies.
 */
package com.garvolia.foxstatistics.report;

import com.garvolia.foxstatistics.DefaultEnvironment;
import com.garvolia.foxstatistics.OriginalStatisticsHandler;
import com.garvolia.foxstatistics.Statistics;
import com.garvolia.foxstatistics.cache.ICacheHelper;
import com.garvolia.foxstatistics.cache.SQLiteCacheHelper;
import com.garvolia.foxstatistics.constant.jsonkeys.AppKey;
import com.garvolia.foxstatistics.entity.EventInfo;
import com.garvolia.foxstatistics.sc.SCStatisticsHandler;
import com.garvolia.foxstatistics.utils.PrintUtil;

import org.json.JSONObject;

/**
 * Stores each event in the table of its upload pipeline, on that pipeline's thread; the uploaders
 * later send and delete the rows. The event is turned into json here, on the caller's thread, so
 * later changes to the EventInfo do not reach the stored row.
 */
public class Reporter {

    public static void reportNormal(EventInfo info) {
        store(info, false, true);
    }

    public static void reportAtOnce(EventInfo info) {
        store(info, true, true);
    }

    public static void reportSC(EventInfo info) {
        store(info, false, false);
    }

    private static void store(EventInfo info, final boolean atOnce, final boolean original) {
        // A missing trigger is stored as an empty name rather than null.
        final String eventName = info.triggerTie == null ? "" : info.triggerTie.getValue();
        final String event = toJson(info).toString();
        final long seq = info.gSequence;
        // Read at report time, so each row keeps the environment in force when the event happened;
        // the uploaders later select rows by this same name.
        final String environment = DefaultEnvironment.getInstance(Statistics.getApplicationContext()).getEnvironmentName();
        Runnable write = new Runnable() {
            @Override
            public void run() {
                // The table is picked inside the Runnable from the captured flags; for example
                // reportSC passes atOnce false and original false, so sc() is used and atOnce
                // plays no part.
                ICacheHelper cache = original
                        ? (atOnce ? SQLiteCacheHelper.atOnce() : SQLiteCacheHelper.normal())
                        : SQLiteCacheHelper.sc();
                cache.writeEventLog(eventName, event, seq, environment);
            }
        };
        // The same flag picks the handler, so normal and at-once writes share one handler while
        // SYS_CHECK writes go to another.
        if (original) {
            OriginalStatisticsHandler.getInstance().commit(write);
        } else {
            SCStatisticsHandler.getInstance().commit(write);
        }
    }

    /**
     * Every field is put even when it is null; org.json's put with a null value removes the key,
     * so unset fields are left out of the object instead of being written as null.
     */
    public static JSONObject toJson(EventInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put(AppKey.TRIGGER_TIE, info.triggerTie == null ? null : info.triggerTie.getValue());
            json.put(AppKey.PAGE_ID, info.pageId);
            json.put(AppKey.PAGE_REF_PID, info.refPageId);
            json.put(AppKey.PAGE_REQUEST_ID, info.requestId);
            json.put(AppKey.PAGE_REF_REQUEST_ID, info.refRequestId);
            json.put(AppKey.MODULE_MATERIAL_ID, info.materialId);
            json.put(AppKey.MODULE_EID, info.eId);
            json.put(AppKey.MODULE_REFER_EID, info.referEID);
            json.put(AppKey.LOC, info.loc);
            json.put(AppKey.APPLICATION_STATE, info.applicationState);
            json.put(AppKey.G_SEQUENCE, info.gSequence);
            json.put(AppKey.SEQUENCE, info.sequence);
            json.put(AppKey.CLIENT_TIME, info.clientTime);
            json.put(AppKey.SESSION_ID, info.sessionId);
            json.put(AppKey.SYNC_TIME, info.syncTime);
            json.put(AppKey.NTP_OK, info.ntpok);
            json.put(AppKey.EXTRAS, info.extras);
            json.put(AppKey.CLASS_NAME, info.className);
            json.put(AppKey.DURATION, info.duration);
            json.put(AppKey.REPORT_TYPE, info.reportType);
            json.put(AppKey.SFROM, info.sFrom);
            json.put(AppKey.IS_AUTO, info.isAuto);
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }
        return json;
    }
}
