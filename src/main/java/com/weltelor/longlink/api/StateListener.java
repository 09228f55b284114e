/*
 * Callback through which a listener receives ConnectionState values defined in LongLinkCore.
 */
package com.weltelor.longlink.api;

import com.weltelor.longlink.api.LongLinkCore.ConnectionState;

/**
 * 监听长连接状态的改变
 */
public interface StateListener {
    void onStateChange(ConnectionState connectionState);
}
