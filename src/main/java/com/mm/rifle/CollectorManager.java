/*
 * Process-wide list of collectors that CrashHandlerManager runs on each new record, in
 * registration order.
 */
package com.mm.rifle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 已注册的信息采集者，每条异常记录都经过它们。
 */
public class CollectorManager {

    private static final CollectorManager INSTANCE = new CollectorManager();

    /**
     * Copy-on-write lets register run while a crash thread iterates the list, without a
     * ConcurrentModificationException.
     */
    private final List<Collector> collectors = new CopyOnWriteArrayList<>();

    public static CollectorManager getInstance() {
        return INSTANCE;
    }

    public void register(Collector collector) {
        // Null is ignored, and so is a collector already registered (compared by equals).
        if (collector != null && !collectors.contains(collector)) {
            collectors.add(collector);
        }
    }

    public void collect(BasicInfo info) {
        for (Collector collector : collectors) {
            try {
                collector.collect(info);
            } catch (Throwable e) {
                CrashLog.error("collector %s error: %s", collector.getClass().getName(), e.toString());
            }
        }
    }
}
