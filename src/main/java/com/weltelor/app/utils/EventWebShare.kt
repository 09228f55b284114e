/*
 * Pairs a bridge ShareModel with a chat flag; @Keep keeps it intact under shrinking.
 */
package com.weltelor.app.utils

import androidx.annotation.Keep
import com.weltelor.app.web.jsbridge.CommonBridgeImplementation

@Keep
class EventWebShare(var share: CommonBridgeImplementation.ShareModel, val chat: Boolean)
