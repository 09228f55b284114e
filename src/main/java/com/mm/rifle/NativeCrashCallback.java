package com.mm.rifle;

/**
 * Native 层发生崩溃时回到 java 层的回调。
 */
public interface NativeCrashCallback {

    void onCrash(NativeCrashDescriptor descriptor);
}
