/*
 * Bridges the native crash library into the Java crash pipeline. Class initialization loads the
 * "rifle" library. It tries the strategy's custom loader first, then System.loadLibrary, and
 * stores the outcome in sLoaded, which init and triggerNativeCrash check before any native call.
 * init passes the device id, a callback and two strategy flags to nativeInit. When a native crash
 * is reported, that callback reaches onNativeCrash, which records a failed dump and hands a
 * CrashHandler to CrashHandlerManager. When that handler later runs, it moves the minidump into
 * the report directory and writes the Java thread stacks beside it.
 */
package com.mm.rifle;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mm.rifle.log.LogManager;

/**
 * Native异常采集器
 */
public class NativeCollector {
    /**
     * The static block sets this only from the load result. It is public and mutable, so it can
     * still be changed after loading.
     */
    public static boolean sLoaded = false;

    static {
        // Loading is done under the class lock, and the flag check skips it when sLoaded is
        // already true.
        synchronized (NativeCollector.class) {
            if (!sLoaded) {
                boolean load = false;

                // 优先考虑diy loader
                if (RifleContext.strategy != null && RifleContext.strategy.getLibraryLoader() != null) {
                    try {
                        load = RifleContext.strategy.getLibraryLoader().loadLibrary("rifle");
                    } catch (Throwable e) {
                        CrashLog.error("diy library loader load lib error");
                        CrashLog.printThrowable(e);
                    }
                }

                // 加载错误，使用系统loader
                if (!load) {
                    // Throwable is caught so that a failed load, such as an UnsatisfiedLinkError,
                    // leaves sLoaded false instead of failing class initialization.
                    try {
                        System.loadLibrary("rifle");
                        load = true;
                    } catch (Throwable e) {
                        CrashLog.error("system loader load lib error, compile native lib first");
                        CrashLog.printThrowable(e);
                    }
                }

                sLoaded = load;
            }
        }
    }

    /**
     * Call this only when sLoaded is true, which init enforces. The callback is what the native
     * side invokes on a crash.
     */
    public static native void nativeInit(String appId, NativeCrashCallback callback, boolean consumeCrash, boolean nativePrintOtherThread);

    public static native void nativeCrash();

    public static void handleNativeCrash(final NativeCrashDescriptor descriptor) {
        onNativeCrash(descriptor);
    }

    /**
     * Runs on the thread the native callback arrives on. For a failed dump the file length is
     * still reported, or -1 when the path is not a regular file. dumpFilePath must be non-null,
     * because new File(null) throws NullPointerException.
     */
    public static void onNativeCrash(final NativeCrashDescriptor descriptor) {
        CrashLog.error("here is jvm, native crash receiver, info: %s", (Object) descriptor.toString());

        long nativeCrashBegin = System.currentTimeMillis();

        if (!descriptor.isSucceeded()) {
            long size = -1;
            File dumpFile = new File(descriptor.getDumpFilePath());
            if (dumpFile.isFile()) {
                size = dumpFile.length();
            }
            LogManager.getInstance().onNativeDumpFailed(size);
        }

        // The handler is registered whether or not the dump succeeded.
        registerStackDumper(descriptor);

        CrashLog.info("handle native crash cost time: %d", System.currentTimeMillis() - nativeCrashBegin);
    }

    /**
     * Wraps the crash as a CrashHandler whose stack text is the fixed string "native crash". The
     * descriptor is captured by the anonymous class, so dumpStack reads it whenever
     * CrashHandlerManager runs the handler.
     */
    public static void registerStackDumper(final NativeCrashDescriptor descriptor) {
        CrashHandlerManager.getInstance().handle(new CrashHandler() {

            @Override
            public boolean shortUpload() {
                return true;
            }

            @Override
            public String getStack() {
                return "native crash";
            }

            // No extra basic info is added for native crashes.
            @Override
            public void onBasicInfoCollect(BasicInfo info) {

            }

            @Override
            public void dumpStack(File dir) throws DumpException {
                CrashLog.info("native collector, start dump native stack  --->");

                // The minidump is moved into dir under the fixed name stack.dmp. An IOException
                // aborts the dump before any Java stacks are collected.
                File nativeDumpFile = new File(dir, "stack.dmp");
                try {
                    RifleUtils.renameFile(new File(descriptor.getDumpFilePath()), nativeDumpFile);
                } catch (IOException e) {
                    throw new DumpException("rename minidump file error", e);
                }

                CrashLog.info("native collector, start dump java stack --->");

                // Stacks are captured when the handler runs, not at the moment of the crash.
                Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
                JSONArray jsonArray = new JSONArray();

                // Becomes true only when some thread's name equals the descriptor's thread name.
                // Without such a match, no jvm.dmp is written even if other threads were
                // collected.
                boolean needDump = false;

                for (Map.Entry<Thread, StackTraceElement[]> entry : threadMap.entrySet()) {
                    Thread thread = entry.getKey();
                    // The crash thread is matched by name, not by id. If several threads share
                    // that name, each one is marked as the crash thread. A null descriptor name
                    // sends every thread to the else branch.
                    if ((descriptor.getThreadName() != null) && descriptor.getThreadName().equals(thread.getName())) {
                        JSONObject threadInfo = new JSONObject();
                        try {
                            threadInfo.put("threadName", thread.getName());
                            threadInfo.put("threadId", thread.getId());

                            JSONArray child = new JSONArray();
                            // Frames are numbered from 1 in stack order, so a thread with three
                            // frames yields lineId 1, 2 and 3.
                            int lineId = 1;
                            for (StackTraceElement stackTraceElement : entry.getValue()) {
                                JSONObject element = new JSONObject();
                                element.put("lineId", lineId);
                                element.put("line", stackTraceElement.toString());
                                child.put(element);
                                lineId++;
                            }

                            // A numeric flag, 1 here and 0 for other threads. The crash thread is
                            // kept even when its stack is empty.
                            threadInfo.put("isCrashThread", 1);
                            threadInfo.put("stackList", child);
                            jsonArray.put(threadInfo);

                            needDump = true;

                        } catch (JSONException e) {
                            // Any JSON failure aborts the whole dump with a DumpException.
                            throw new DumpException(e);
                        }
                    } else {
                        try {
                            StackTraceElement[] elements = entry.getValue();
                            // Other threads with no frames are left out of the array.
                            if (elements == null || elements.length == 0) {
                                continue;
                            }

                            JSONObject threadInfo = new JSONObject();
                            threadInfo.put("threadName", thread.getName());
                            threadInfo.put("threadId", thread.getId());

                            JSONArray child = new JSONArray();
                            int lineId = 1;
                            for (StackTraceElement stackTraceElement : entry.getValue()) {
                                JSONObject element = new JSONObject();
                                element.put("lineId", lineId);
                                element.put("line", stackTraceElement.toString());
                                child.put(element);
                                lineId++;
                            }

                            threadInfo.put("isCrashThread", 0);
                            threadInfo.put("stackList", child);
                            jsonArray.put(threadInfo);

                        } catch (JSONException e) {
                            throw new DumpException(e);
                        }
                    }
                }

                if (needDump) {
                    // The file holds a JSON array with one object per collected thread.
                    File jvmDumpFile = new File(dir, "jvm.dmp");
                    try {
                        RifleUtils.writeFile(jvmDumpFile, jsonArray.toString());
                    } catch (IOException e) {
                        throw new DumpException("write jvm stack error", e);
                    }
                }

                CrashLog.info("native collector, finish dump stack --->");

            }

            @Override
            public void handleError(String reason) {
                CrashLog.error(reason);
            }

            @Override
            public int getType() {
                // native crash
                return 2;
            }

            @Override
            public String getThreadId() {
                // The int id becomes its decimal string, so 1234 becomes "1234".
                return descriptor.getThreadId() + "";
            }

            @Override
            public String getThreadName() {
                return descriptor.getThreadName();
            }

            @Override
            public CrashCallback getCrashCallback() {
                // The callback is looked up at call time rather than at registration. It is null
                // when no strategy is set.
                return (RifleContext.strategy == null) ? null : RifleContext.strategy.getCrashCallback();
            }

        });
    }

    /**
     * Must run after RifleContext.strategy is assigned, because isConsumeCrash and
     * isNativePrintOtherThread are read without a null check. If the library did not load, it only
     * logs.
     */
    public static void init() {
        if (!sLoaded) {
            CrashLog.error("can not init native collector, compile native lib first");
            return;
        }
        nativeInit(RifleContext.deviceId, new NativeCrashCallback() {
            @Override
            public void onCrash(NativeCrashDescriptor descriptor) {

                try {
                    handleNativeCrash(descriptor);
                } catch (Throwable e) {
                    // Java-side failures go to RifleHelper.handleInnerError, and the throwable is
                    // rethrown into the native caller only when that returns false.
                    if (!RifleHelper.handleInnerError(e)) {
                        throw e;
                    }
                }

            }
        }, RifleContext.strategy.isConsumeCrash(), RifleContext.strategy.isNativePrintOtherThread());
    }

    public static void triggerNativeCrash() {
        // This is a test hook; when the library is missing it only logs, and no crash is
        // triggered.
        if (!sLoaded) {
            CrashLog.error("can not init native collector, compile native lib first");
            return;
        }
        nativeCrash();
    }

}
