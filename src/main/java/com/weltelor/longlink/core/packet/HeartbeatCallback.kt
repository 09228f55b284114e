package com.weltelor.longlink.core.packet

/**
 * The same message-with-request-id as core.callback.HeartbeatCallback, under the package some
 * callers import it from.
 */
typealias HeartbeatCallback = com.weltelor.longlink.core.callback.HeartbeatCallback
