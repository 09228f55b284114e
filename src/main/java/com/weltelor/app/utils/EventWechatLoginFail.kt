/*
 * Wraps a WeChat SDK SendAuth.Resp; @Keep stops shrinkers removing or renaming it.
 */
package com.weltelor.app.utils

import androidx.annotation.Keep
import com.tencent.mm.opensdk.modelmsg.SendAuth

@Keep
class EventWechatLoginFail(var resp: SendAuth.Resp)
