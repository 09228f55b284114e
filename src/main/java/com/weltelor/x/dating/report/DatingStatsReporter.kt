/*
 * Builds flat key-value maps about one date's call and hands them to
 * EventTracker.sendUserBehaviorComplement under one of two event ids. Key events go under the
 * key-event id. Video and audio stats from the Agora RTC engine all go under the quality-data id.
 * Every map repeats four identity fields taken from the Dating (the date's id, the channel name,
 * the user and the other user), plus a created_time read from HeaderInterceptor.currentDate. The
 * object keeps no state, so each call is independent and calls may come in any order.
 */
package com.weltelor.x.dating.report

import com.weltelor.x.dating.data.Dating
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.statistics.EventTracker
import io.agora.rtc.IRtcEngineEventHandler

object DatingStatsReporter {
    /* 事件id */
    private const val E_DATING_QUALITY_KEY_EVENT = "e_dating_quality_key_event"
    /**
     * All three stats reports share this id, so client_type and stream_type in the map are what
     * tell their rows apart.
     */
    private const val E_DATING_QUALITY_DATA = "e_dating_quality_data"

    //流类型
    private const val STREAM_TYPE_MAIN = 1
    /**
     * Video reports are tagged with the main stream type and the audio report with this one.
     */
    private const val STREAM_TYPE_SUB = 2

    //客户端类型
    private const val CLIENT_TYPE_LOCAL = 1
    private const val CLIENT_TYPE_REMOTE = 2

    //约会进入的阶段
    const val STAGE_ONE = 1
    const val STAGE_TWO = 2
    const val STAGE_THREE = 3

    /* 上报关键事件 */
    @JvmStatic
    fun reportKeyEvent(pageId: String, dating: Dating, stage: Int, event: String, reason: String) {
        // The timestamp is read once per call, so it marks when the map was built, not when the
        // reported event happened.
        val createTime = HeaderInterceptor.currentDate.time
        // The map allows null values, so channel_name is still sent, as null, when dating.dating
        // is null.
        val param = hashMapOf<String, Any?>(
                "dating_id" to dating.datingID,
                "channel_name" to dating.dating?.channelName,
                "user_id" to dating.userID,
                "other_user_id" to dating.datingUserID,
                "dating_stage" to stage,
                "event" to event,
                "reason" to reason,
                "created_time" to createTime
        )
        EventTracker.sendUserBehaviorComplement(pageId, E_DATING_QUALITY_KEY_EVENT,  param)
    }

    /* 上报远端视频[实时反馈] */
    @JvmStatic
    fun reportRemoteVideoStats(pageId: String, dating: Dating, stats: IRtcEngineEventHandler.RemoteVideoStats) {
        val createTime = HeaderInterceptor.currentDate.time
        // Remote video carries freeze time, freeze rate and received bitrate. Local video carries
        // sent bitrate and frame rate instead, so the shared bitrate key means received or sent
        // depending on client_type.
        val param = hashMapOf<String, Any?>(
                "dating_id" to dating.datingID,
                "channel_name" to dating.dating?.channelName,
                "user_id" to dating.userID,
                "other_user_id" to dating.datingUserID,
                "client_type" to CLIENT_TYPE_REMOTE,
                "stream_type" to STREAM_TYPE_MAIN,
                "total_frozen_time" to stats.totalFrozenTime,
                "frozen_rate" to stats.frozenRate,
                "bitrate" to stats.receivedBitrate,
                "created_time" to createTime
        )
        EventTracker.sendUserBehaviorComplement(pageId, E_DATING_QUALITY_DATA, param)
    }

    /* 上报本地视频[实时反馈] */
    @JvmStatic
    fun reportLocalVideoStats(pageId: String, dating: Dating, stats: IRtcEngineEventHandler.LocalVideoStats) {
        val createTime = HeaderInterceptor.currentDate.time
        // quality_adapt_indication is forwarded unchanged from the engine's local video stats.
        val param = hashMapOf<String, Any?>(
                "dating_id" to dating.datingID,
                "channel_name" to dating.dating?.channelName,
                "user_id" to dating.userID,
                "other_user_id" to dating.datingUserID,
                "client_type" to CLIENT_TYPE_LOCAL,
                "stream_type" to STREAM_TYPE_MAIN,
                "bitrate" to stats.sentBitrate,
                "frame_rate" to stats.sentFrameRate,
                "quality_adapt_indication" to stats.qualityAdaptIndication,
                "created_time" to createTime
        )
        EventTracker.sendUserBehaviorComplement(pageId, E_DATING_QUALITY_DATA, param)
    }

    /* 上报远端音频[实时反馈] */
    @JvmStatic
    fun reportRemoteAudioStats(pageId: String, dating: Dating, stats: IRtcEngineEventHandler.RemoteAudioStats) {
        val createTime = HeaderInterceptor.currentDate.time
        // The audio loss rate is sent under the key frame_loss_rate, so anyone reading the data
        // must map that key back to audioLossRate.
        val param = hashMapOf<String, Any?>(
                "dating_id" to dating.datingID,
                "channel_name" to dating.dating?.channelName,
                "user_id" to dating.userID,
                "other_user_id" to dating.datingUserID,
                "client_type" to CLIENT_TYPE_REMOTE,
                "stream_type" to STREAM_TYPE_SUB,
                //延迟
                "network_transport_delay" to stats.networkTransportDelay,
                "jitter_buffer_delay" to stats.jitterBufferDelay,
                //卡顿
                "total_frozen_time" to stats.totalFrozenTime,
                "frozen_rate" to stats.frozenRate,
                //丢包
                "frame_loss_rate" to stats.audioLossRate,
                "created_time" to createTime
        )
        EventTracker.sendUserBehaviorComplement(pageId, E_DATING_QUALITY_DATA, param)
    }
}
