/*
 * Handles WeChat SDK responses. For an auth response, success or failure is posted on LiveEventBus
 * as an event carrying the SendAuth response, and the activity then finishes. Every other response
 * type is passed to the parent callback activity.
 */
package com.weltelor.x.wxapi

import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.utils.EventWechatLoginFail
import com.weltelor.app.utils.EventWechatLoginSuccess
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                LiveEventBus.get<EventWechatLoginSuccess>("EVENT_NAME_WECHAT_LOGIN_SUCCESS").post(EventWechatLoginSuccess(resp as SendAuth.Resp))
            } else {
                LiveEventBus.get<EventWechatLoginFail>("EVENT_NAME_WECHAT_LOGIN_FAIL").post(EventWechatLoginFail(resp as SendAuth.Resp))
            }
            finish()

        } else {
            super.onResp(resp)
        }
    }
}
