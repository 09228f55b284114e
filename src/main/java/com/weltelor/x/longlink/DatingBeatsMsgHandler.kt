/*
 * Receives DatingBeats protobuf messages from the long link and declares the message class and
 * type URL it handles; handling ignores the payload and only posts a debug log to the main thread.
 */
package com.weltelor.x.longlink

import com.google.protobuf.Message
import com.weltelor.longlink.api.handler.AbstractMessageHandler
import com.weltelor.longlink.core.packet.HeartbeatCallback
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.util2.LogUtils

class DatingBeatsMsgHandler : AbstractMessageHandler<LongLinkDatingBeats.DatingBeats>() {
    override fun handle(longlinkMessage: Message?, heartbeatCallback: HeartbeatCallback?) {
        // The message and heartbeat callback are both unused here.
        AndroidUtils.runOnMainThread {
            LogUtils.debug("DatingBeatsMsgHandler", "message handle")
        }
    }

    override fun getMessageType(): Class<LongLinkDatingBeats.DatingBeats> {
        return LongLinkDatingBeats.DatingBeats::class.java
    }

    override fun getLongLinkMessageType(): String {
        return "type.googleapis.com/connector.DatingBeats"
    }
}
