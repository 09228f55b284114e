/*
 * Called by CrashHandlerManager.handle at the end of a record, with the record type and the record
 * directory.
 */
package com.mm.rifle;

import java.io.File;

/**
 * 应用设置的异常回调，在一次异常记录完成后调用。
 */
public interface CrashCallback {

    void onCrash(int type, File record);
}
