/*
 * Manages one long-link session. start() fetches an auth token for the device, retrying up to
 * twice, and hands it to startLonglink(), which registers certificates, builds the session and
 * connect options, and opens the client. The connection listener copies each state change into
 * longlinkStatus and publishes it on longlinkStatusSubj. The send methods read that state to send,
 * drop or wait. initStep records how far startup got, so sendRoomMessage can hold a message until
 * CONNECTED or restart a failed token fetch.
 */
package com.weltelor.x.longlink

import android.annotation.SuppressLint
import android.os.Build
import com.weltelor.longlink.api.LongLink
import com.weltelor.longlink.api.LongLinkClient
import com.weltelor.longlink.api.LongLinkCore
import com.weltelor.longlink.api.options.ConnectOptions
import com.weltelor.longlink.api.options.SessionConfig
import com.weltelor.longlink.api.util.CommonUtil
import com.weltelor.longlink.core.packet.HeartbeatCallback
import com.weltelor.x.dating.data.DatingHearts
import com.weltelor.x.device.DeviceIdFactory
import com.weltelor.x.longlink.api.LongLinkApi
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import androidx.collection.arrayMapOf
import io.reactivex.subjects.PublishSubject
import java.net.URLEncoder

object LongLinkHelper {

    private const val TAG = "LongLinkHelper"


    /**
     * Null until startLonglink() creates the session and again after close(); every use goes
     * through a safe call, so sends during those windows do nothing.
     */
    private var webSocket: LongLinkClient? = null

    val deviceId = DeviceIdFactory.getDeviceId()

    /**
     * A PublishSubject replays nothing to late subscribers, so code that needs the current state
     * must pair it with longlinkStatus.
     */
    val longlinkStatusSubj: PublishSubject<LongLinkCore.ConnectionState> = PublishSubject.create()
    private var longlinkStatus= LongLinkCore.ConnectionState.DISCONNECTED

    // Values of initStep
    private const val GET_TOKEN = 1
    private const val GET_TOKEN_ERROR = 2

    private const val START_LONGLINK = 3
    private const val MAX_RETRY_COUNT = 2

    private const val CONNECTOR_URL_STAGING = "http://dispatcher.staging2.chat-staff.example/v2/metadata/ttx-core"
    private const val CONNECTOR_URL_ONLINE = "https://dispatcher.chat-app.example/v2/metadata/ttx-core"

    /**
     * Stays 0 until start() runs, and sendRoomMessage treats 0 like a started link.
     */
    private var initStep = 0
    private var retryCount = 0

    @SuppressLint("CheckResult")
    fun start() {
        initStep = GET_TOKEN
        userId = AccountRepository.getUserId()
        // On success the token goes straight to startLonglink. On failure ErrorHandler2 gets two
        // handlers: one receives a code and message, and the other is reported as NetError.
        LongLinkApi.api.token(deviceId)
                .subscribe({
                    startLonglink(it.token)
                },{
                    ErrorHandler2.dispatch(it, { code: Int, error: String ->
                        EventTracker.sendUserBehaviorComplement("p_video_chat_view", "e_long_connection_state", arrayMapOf(Pair("long_connection_state","tokenError:$error")))
                        // retryCount counts retries, not attempts: with MAX_RETRY_COUNT 2, the
                        // first two failures re-run start() (count 1, then 2), and the third sets
                        // GET_TOKEN_ERROR, making three requests in all. Only restart() resets the
                        // count.
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++
                            AndroidUtils.runOnMainThread(Runnable { start() })
                        } else  initStep= GET_TOKEN_ERROR
                    }, { _, error: String ->
                        EventTracker.sendUserBehaviorComplement("p_video_chat_view", "e_long_connection_state", arrayMapOf(Pair("long_connection_state","tokenError:NetError")))
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++
                            AndroidUtils.runOnMainThread(Runnable { start() })
                        } else  initStep= GET_TOKEN_ERROR
                    })
                })
    }

    fun startLonglink(token: String?) {
        // Guards against a second token success creating a second session once startup has reached
        // this step.
        if (initStep== START_LONGLINK)return
        initStep= START_LONGLINK
        LongLink.init(BaseApplication.instance, false)
        // Register the certificate for each connector host
        if (EnvironmentConfig.isOnlineHost()) {
            LongLink.sendMessage("203.0.113.163", "cert_file/163")
            LongLink.sendMessage("203.0.113.164", "cert_file/164")
        } else
            LongLink.sendMessage("203.0.113.120", "cert_file/staging")

        // A custom dispatcher URL for this path wins; otherwise the host setting picks the staging
        // or online constant.
        val connectorUrl = EnvironmentConfig.getCustomDispatcherUrl("/v2/metadata/ttx-core")
                ?: if (!EnvironmentConfig.isOnlineHost()) CONNECTOR_URL_STAGING else CONNECTOR_URL_ONLINE
        val sb = StringBuilder("appx/")
        sb.apply {
            append("1.42.2")
            append(" android/")
            append(Build.VERSION.RELEASE)
            append("/")
            // Brand and model are URL-encoded so that spaces cannot break the slash-separated
            // agent, shaped like appx/<version> android/<release>/<brand>/<model>/<deviceId>.
            append(URLEncoder.encode(Build.BRAND, "UTF-8"))
            append("/")
            append(URLEncoder.encode(Build.MODEL, "UTF-8"))
            append("/").append(deviceId)
        }
        val userAgent = sb.toString()

        // userId is still -1 here if start() was never called, because only start() assigns it.
        val sessionConfig = SessionConfig.SessionConfigBuilder()
                .withDispatcherUrl(connectorUrl)
                .withService("ttx-core")
                .withDeviceId(deviceId)
                .withUserId(userId.toString())
                .withSendRate(0.0f)
                .withRecvRate(0.0f)
                .withAuthToken(token)
                .build()

        val connectOptions = ConnectOptions.ConnectOptionsBuilder()
                .withSession(sessionConfig)
                .withBrand(Build.BRAND)
                .withModel(Build.MODEL)
                .withOsVersion(Build.VERSION.SDK_INT.toString())
                .withUserAgent(userAgent)
                .withAppVersion("1.42.2")
                .build()
        webSocket = LongLink.createSession(connectOptions)

        webSocket?.setMessageListener(RoomMsgHandler())
        webSocket?.setMessageListener(DatingBeatsMsgHandler())

        webSocket?.start()
        // This listener is the only writer of longlinkStatus, and it updates the field before the
        // subject emits, so a subscriber reading longlinkStatus sees the new state.
        webSocket?.setConnectionListener {
            longlinkStatus=it
            longlinkStatusSubj.onNext(it)
            EventTracker.sendUserBehaviorComplement("p_video_chat_view", "e_long_connection_state", arrayMapOf(Pair("long_connection_state","longlinkStatus:${it.name}")))
        }
    }

    /**
     * Holds -1 until start() stores the account id; it is sent as the user id in both the session
     * config and each DatingBeats message.
     */
    private var userId : Long=-1

    fun sendDatingHeart(datingHearts: DatingHearts) {
        // Hearts are dropped, not queued, unless the link is CONNECTED.
        if (longlinkStatus!= LongLinkCore.ConnectionState.CONNECTED ) {
            return
        }
        val requestId = CommonUtil.generateRequestId()

        val msg = LongLinkDatingBeats.DatingBeats.newBuilder()
                .setDatingId(datingHearts.datingID.toInt())
                .setStatus(datingHearts.status)
                .setUserId(userId)
                .build()

        // Each message gets a fresh request id and is wrapped with it in a HeartbeatCallback; the
        // client sends that wrapper's encoded form.
        webSocket?.send(HeartbeatCallback(requestId, msg).encode())

        EventTracker.sendUserBehaviorComplement("p_video_chat_view", "e_long_connection_state", arrayMapOf(Pair("long_connection_state","${datingHearts.datingID}:${datingHearts.status}")))
    }


    fun close(){
        // Setting the client to null afterwards turns later sends into no-ops instead of calls on
        // a released client.
        webSocket?.release()
        webSocket=null
    }


    fun sendRoomMessage(roomMessage: RoomMessage.RootPacket) {
        when (initStep ){
            // Still fetching the token: send once the link is connected
            GET_TOKEN-> longlinkStatusSubj.filter { it==LongLinkCore.ConnectionState.CONNECTED }.firstElement().subscribe{
                val requestId = CommonUtil.generateRequestId()
                webSocket?.send(HeartbeatCallback(requestId, roomMessage).encode())
            }
            GET_TOKEN_ERROR->{
                // restart() resets retryCount, so the new token fetch gets the full set of retries
                // while the message waits for CONNECTED.
                restart()
                longlinkStatusSubj.filter { it==LongLinkCore.ConnectionState.CONNECTED }.firstElement().subscribe{
                    val requestId = CommonUtil.generateRequestId()
                    webSocket?.send(HeartbeatCallback(requestId, roomMessage).encode())
                }
            }
            else->{
                // Starting from the current state, this sends immediately when connected; otherwise it
                // waits for the link to connect.
                longlinkStatusSubj.startWith(longlinkStatus).filter { it==LongLinkCore.ConnectionState.CONNECTED }.firstElement().subscribe{
                    val requestId = CommonUtil.generateRequestId()
                    webSocket?.send(HeartbeatCallback(requestId, roomMessage).encode())
                }
            }
        }
    }

    private fun restart() {
        retryCount=0
        start()
    }

    /**
     * Runnable form of a long toast, so a message can be posted with runOnMainThread.
     */
    private class TokenErrorToast(private val msg: String) : Runnable {
        override fun run() {
            ToastUtil.showLongToast(msg)
        }
    }

    private object NetErrorToast : Runnable {
        override fun run() {
            ToastUtil.showShortToast("网络出错了～")
        }

    }
}
