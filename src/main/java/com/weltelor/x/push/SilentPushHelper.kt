/*
 * Routes silent push messages by the JSON type field to repository refreshes, read-time marking,
 * like syncing, call-channel emission or user-status handling. handlePush parses the text once
 * into PushData to choose a branch, and the user-status branch parses the same text again as
 * UserStatus. Unknown types fall through and do nothing. Any exception is logged and swallowed,
 * including a null parse, a bad number or a bad date.
 */
package com.weltelor.x.push

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.galravan.photon.push.msg.MoMessage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.userstatus.UserStatusNavigator
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.util2.LogUtils
import java.text.SimpleDateFormat
import java.util.Locale

object SilentPushHelper {

    private const val TAG = "SilentPushHelper"

    fun handlePush(message: MoMessage) {
        try {
            LogUtils.debug(TAG, message.text)
            // The !! turns a null parse result into an exception, which the catch at the end logs.
            val pushData = JsonCodec.getInstance().fromJson(message.text, PushData::class.java)!!
            when (pushData.type) {
                "UserStatusChange" -> {
                    handleUserStatus(message.text)
                }
                "VerificationStatusChange" -> {
                    FaceVerifyRepository.refreshVerifyResult()
                    AuditRepo.refreshAudit()
                    UserRepository.refreshCurrentUser()
                }
                "ConversationReadNotify" -> {
                    // toLong throws NumberFormatException on a non-numeric id, which ends the
                    // whole handler through the catch.
                    val toUserId = pushData.data?.get("otherUserId")?.toLong()
                    val timeStr = pushData.data?.get("latestTime")
                    // Expects milliseconds and a zone offset after the seconds; a string of
                    // another shape makes parse throw ParseException, which is caught below.
                    val latestTime = timeStr?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).parse(it) }
                    val currentUserId = UserRepository.getCurrentUser()?.id
                    // The read time is marked only if a current user exists with a positive id and
                    // the other user's id equals the active match id.
                    if (currentUserId != null && currentUserId > 0 && toUserId != null && latestTime != null && MessagesRepository.getInstance().getActiveMatchId() == toUserId) {
                        MessagesRepository.getInstance().markReadTime(currentUserId, toUserId, latestTime)
                    }
                }
                "MatchingChange" -> {
                    MessagesRepository.getInstance().refreshMatchesAsync()
                }
                "MembershipChange" -> {
                    UserRepository.refreshCurrentUser()
                }
                "NewRelationship" -> {
                    // relationType is compared as text, so only the exact string "2" triggers the
                    // background sync of received likes.
                    if (pushData.data?.get("relationType") != null && pushData.data?.get("relationType") == 2.toString()) {
                        LogUtils.debug(TAG, "received RELATIONSHIP_RECEIVE_LIKE")
                        RelationshipRepository.syncReceiveLikesInBackground()
                    }
                }
                "AudioCallThrough" -> {
                    val channelName = pushData.data?.get("channelName")
                    if (channelName != null) {
                        LogUtils.debug(TAG, "AudioCallThrough push, channelName = " + channelName)
                        // The channel name is handed to DatingRepository; pushes without
                        // channelName are dropped.
                        DatingRepository.getInstance().emitChannel(channelName)
                    }
                }
            }

        } catch (e: Exception) {
            LogUtils.error(TAG, "getPushData", e)
        }

    }

    //FAKE - 举报
    //BANNED - 封禁
    //GOOD - 正常
    private fun handleUserStatus(pushJson: String) {
        try {
            val userStatus = JsonCodec.getInstance().fromJson(pushJson, UserStatus::class.java)!!
            // Banned wins over the other checks: navigation runs on the main thread and no event
            // is posted. Fake and good both publish the status, and any other status does nothing.
            if (userStatus.isBanned()) {
                AndroidUtils.runOnMainThread {
                    UserStatusNavigator.redirectToBanned()
                }
            } else if (userStatus.isFake()) {
                publishUserStatus(userStatus)
            } else if (userStatus.isGood()) {
                publishUserStatus(userStatus)
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "handleUserStatus", e)
        }
    }

    /**
     * Refreshes the audit, then refetches the current account's user. The user is stored only on
     * success, but the status event is posted on success and on failure alike. The subscription is
     * not kept, so it cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    fun publishUserStatus(userStatus: UserStatus) {
        AuditRepo.refreshAudit()
        UserRepository.fetchUser(AccountRepository.getUserId())
                .subscribe({
                    UserRepository.insertUser(it)
                    LiveEventBus.get<Any>("USER_STATUS_CHANGE").post(userStatus)
                }, {
                    LiveEventBus.get<Any>("USER_STATUS_CHANGE").post(userStatus)
                })
    }

    /**
     * Outer push envelope: type selects the branch in handlePush, and data carries its flat string
     * fields.
     */
    @Keep
    class PushData {
        var type: String? = null
        var data: Map<String, String>? = null
    }
}
