/*
 * Lets web pages call app features: JavaScript calls each annotated method by its annotation
 * value, usually passing a JSON string. That string is decoded into one of the nested data classes
 * and then handed on. Tracking goes to the event tracker, share and navigation requests are posted
 * on the event bus, coin purchase shows a recharge dialog on the main thread, and mini-program
 * launches go through the WeChat SDK. Decoding and dispatch errors are caught and only logged, so
 * JavaScript receives nothing back on failure.
 */
package com.weltelor.app.web.jsbridge

import androidx.annotation.Keep
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.utils.EventWebShare
import com.weltelor.app.utils.HMac
import com.weltelor.x.db.user.User
import com.weltelor.x.network.CommonHeaderProvider
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.wallet.dialog.RechargeCoinDialog
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.util2.LogUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 供 js 调用的通用桥方法，每个方法用 @JsMethod 注解并以注解值对外暴露
 */
class CommonBridgeImplementation :BaseJsBridge(){
    /**
     * Returns the user agent together with a newly computed HMAC authorization string, both
     * wrapped in an AuthInfo.
     */
    @JsMethod("getAuthorization")
    fun getAuthorization(): AuthInfo {
        val userAgent = CommonHeaderProvider.getUserAgentString()
        val authorization = HMac.hMac()
        return AuthInfo(userAgent,authorization);
    }

    @JsMethod("supports")
    fun supports(methodName:String?): Boolean {
        // Scans every class registered with the bridge manager, not just this one, so a page can
        // probe any exposed name before calling it.
        val classes = JsBridgeManager.getInstance().bridgeClasses

        for (bridgeClass in classes) {
            // Reflection's methods list holds public methods, including inherited ones, so
            // annotated public methods of superclasses are found too.
            val methods = bridgeClass!!.methods
            for (method in methods) {
                //所有带有被注解过的方法
                if (method.isAnnotationPresent(JsMethod::class.java)) {
                    val annotation = method.getAnnotation(JsMethod::class.java)
                    val methodValue = annotation?.value
                    // Stops at the first class whose annotation value equals the name; false comes
                    // back only after every class is checked.
                    if (methodValue.equals(methodName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @JsMethod("track")
    fun track(param:String?){
        if(param==null){
            return
        }
        try {
            val trackingParam = JsonCodec.getInstance().fromJson(param, TrackingParam::class.java)!!
            // An unknown action matches no branch and is dropped without logging, so
            // {"action":"PV","pageId":"home","eid":"e1"} calls trackPv("home", "e1", null).
            when(trackingParam.action){
                "MC"->EventTracker.trackMc(trackingParam.pageId,trackingParam.eid,trackingParam.data)
                "PV"->EventTracker.trackPv(trackingParam.pageId,trackingParam.eid,trackingParam.data)
                "SC"->EventTracker.trackSc(trackingParam.pageId,trackingParam.eid,trackingParam.data)
                "UBC"->EventTracker.trackUbc(trackingParam.pageId,trackingParam.eid,trackingParam.data)
                "MV"->EventTracker.trackMv(trackingParam.pageId,trackingParam.eid,trackingParam.data)
                "MS"->EventTracker.trackMs(trackingParam.pageId,trackingParam.eid,trackingParam.data)
            }
        }catch (e:Exception){
            // Malformed JSON, or a null decode hitting the non-null assertion, ends here and is
            // logged at debug level only.
            LogUtils.debug("track","track Error",e)
        }
    }

    @JsMethod("appMessageShare")
    fun appMessageShare(param:String?){
        if (param==null) return;
        try {
            val model = JsonCodec.getInstance().fromJson(param, ShareModel::class.java)!!
            // The true flag marks a message share; timelineShare posts the same event type with
            // false under the same key.
            LiveEventBus.get<Any>("EVENT_NAME_WEB_SHARE").post(EventWebShare(model,true))
        }catch (e:Exception){
            LogUtils.debug("appMessageShare","appMessageShare Error",e)
        }
    }

    @JsMethod("timelineShare")
    fun timelineShare(param:String?){
        if (param==null) return;
        try {
            val model = JsonCodec.getInstance().fromJson(param, ShareModel::class.java)!!
            LiveEventBus.get<Any>("EVENT_NAME_WEB_SHARE").post(EventWebShare(model,false))
        }catch (e:Exception){
            LogUtils.debug("timelineShare","timelineShare Error",e)
        }
    }

    @JsMethod("buyCoin")
    fun buyCoin(param:String?){
        if (param==null) return;
        try {
            val model = JsonCodec.getInstance().fromJson(param, BuyCoinModel::class.java)!!
            // The dialog is shown through a Runnable on the main thread, because showing a dialog
            // is UI work.
            AndroidUtils.runOnMainThread(BuyCoinTask(model,this))
        }catch (e:Exception){
            LogUtils.debug("buyCoin","buyCoin Error",e)
        }
    }

    @JsMethod("navigateTo")
    fun navigateTo(param:String?){
        if (param==null) return;
        try {
            val msg = JsonCodec.getInstance().fromJson(param, NavigateTo::class.java)
            // Receivers listening on this key get the decoded NavigateTo object and choose the
            // target page from it.
            LiveEventBus.get<Any>("EVENT_NAME_WEB_STAR_MSG").post(msg)
        }catch (e:Exception){
            LogUtils.debug("navigateTo","navigateTo Error",e)
        }
    }

    @JsMethod("openWechatMiniprogram")
    fun openWechatMiniprogram(param:String?){
        if (param==null) return;
        try {
            val msg = JsonCodec.getInstance().fromJson(param, JsGotoWechatMiniProg::class.java)!!
            // Builds a release-type launch request; originalId is used as the mini program's user
            // name.
            val api=WXAPIFactory.createWXAPI(BaseApplication.instance,"YOUR_WECHAT_APP_ID")
            val req=WXLaunchMiniProgram.Req()
            req.userName= msg.originalId
            req.path=msg.path
            req.miniprogramType= WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            api.sendReq(req)
        }catch (e:Exception){
            LogUtils.debug("openWechatMiniprogram","openWechatMiniprogram Error",e)
        }
    }

    /**
     * The Keep annotation stops shrinking from renaming these fields, so their names keep matching
     * the JSON keys used to decode them.
     */
    @Keep
    data class NavigateTo(val page: String, val params: Params)

    @Keep
    data class Params(val id: Long)

    @Keep
    data class ShareModel(
        val desc: String? = null,
        val imgUrl: String? = null,
        val link: String? = null,
        val title: String? = null
    )

    @Keep
    data class BuyCoinModel(
        val quantity: Long? = null,
        val callback: String? = null
    )

    @Keep
    data class BuyCoinSuccess(
        var result :Boolean=true
    )

    @Keep
    data class JsGotoWechatMiniProg(
        val originalId: String,
        val path: String
    )


    @Keep
    data class TrackingParam(
            var action : String,
            var pageId : String,
            var eid : String,
            var data :Map<String, String>? = null
    )

    private class BuyCoinTask (private val model: BuyCoinModel,private val implementation: CommonBridgeImplementation) : Runnable {
        override fun run() {
            // A missing quantity becomes 0, and the dialog is attached to the bridge's host.
            RechargeCoinDialog(implementation.host, model.quantity ?: 0L).show()
        }

    }

    @Keep
    data class AuthInfo(
            var ua : String,
            var authorization : String
    )

    /**
     * Returns the repository's current user as it is, which may be null.
     */
    @JsMethod("getUserInfo")
    fun userInfo() : User?{
        return UserRepository.getCurrentUser()
    }

    /**
     * No setup is needed when the bridge is attached.
     */
    override fun onAttached() {

    }

}
