/*
 * Turns one CrashHandler into a record directory. handle names the directory, gathers basic info
 * from the registered collectors and from the handler, lets the handler dump its files, writes
 * info.json, and finally calls the handler's callback. listRecords returns the directories in name
 * order, which is what other classes use to count or prune records. handle is synchronized, so
 * records from different threads are written one at a time.
 */
package com.mm.rifle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 把每次异常记成 files/rifle/crash 下的一个目录：info.json 是基本信息、堆栈与最近日志，
 * 其余文件由 CrashHandler.dumpStack 写入。
 */
public class CrashHandlerManager {

    static final String RECORD_DIR = "rifle/crash";
    static final String INFO_FILE = "info.json";

    private static final CrashHandlerManager INSTANCE = new CrashHandlerManager();

    /**
     * Counter placed in the directory name, so two records made in the same millisecond still get
     * distinct names.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    public static CrashHandlerManager getInstance() {
        return INSTANCE;
    }

    public File getRecordRoot() {
        // Requires RifleContext.appContext to be set before any record is listed or written.
        return new File(RifleContext.appContext.getFilesDir(), RECORD_DIR);
    }

    /**
     * The records, oldest first.
     */
    public File[] listRecords() {
        File[] records = getRecordRoot().listFiles();
        // listFiles returns null when the root directory does not exist yet, for example before
        // the first record.
        if (records == null) {
            return new File[0];
        }
        // Names start with the millisecond time, so sorting by name gives time order while the
        // timestamps have the same number of digits; for example, 1000_0002_1 sorts before
        // 2000_0001_3.
        Arrays.sort(records);
        return records;
    }

    public synchronized File handle(CrashHandler handler) {
        long time = System.currentTimeMillis();
        // Example: time 1234, third record, type 1 gives 1234_0003_1; %04d pads the sequence to
        // four digits.
        File dir = new File(getRecordRoot(), String.format("%d_%04d_%d", time, sequence.incrementAndGet(), handler.getType()));
        // An existing directory is reused. Only a failed mkdirs aborts, and then null is returned,
        // no info.json is written and no callback runs.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            handler.handleError("can not create record dir: " + dir);
            return null;
        }

        BasicInfo info = new BasicInfo();
        info.put("type", handler.getType());
        info.put("time", time);
        info.put("threadId", handler.getThreadId());
        info.put("threadName", handler.getThreadName());
        info.put("shortUpload", handler.shortUpload());
        // Collectors run before the handler adds its own fields, so a handler key overrides a
        // collector key of the same name.
        CollectorManager.getInstance().collect(info);
        handler.onBasicInfoCollect(info);

        try {
            // A failed dump is reported through handleError, but the record still gets its
            // info.json.
            handler.dumpStack(dir);
        } catch (DumpException e) {
            handler.handleError(e.getMessage());
        }

        // The stack is put in after dumpStack and the logs are added straight to the JSON, so
        // these overwrite any collector value under the same keys.
        info.put("stack", handler.getStack());
        try {
            JSONObject json = info.toJson();
            json.put("logs", new JSONArray(RifleContext.logSink.snapshot()));
            RifleUtils.writeFile(new File(dir, INFO_FILE), json.toString());
        } catch (JSONException | IOException e) {
            handler.handleError("write record error: " + e);
        }
        CrashLog.info("exception recorded in %s", (Object) dir.getPath());

        // The callback runs even when writing info.json failed, on the same thread that called
        // handle.
        CrashCallback callback = handler.getCrashCallback();
        if (callback != null) {
            callback.onCrash(handler.getType(), dir);
        }
        return dir;
    }
}
