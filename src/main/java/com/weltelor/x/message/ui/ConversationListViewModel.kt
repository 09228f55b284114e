package com.weltelor.x.message.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.AccountRepository
import com.garvolia.common.android.j.prefs.DatePreference
import java.util.ArrayList
import java.util.Date

class ConversationListViewModel : ViewModel() {
    var hideExpired = false
    private val matchExpiredTime =
        DatePreference(key = "match_expired_time_default" + AccountRepository.getUserId(), default = Date(0))

    var unreadCount = MutableLiveData<Int>()
    val conversations: LiveData<List<Conversation>>
        get() = MessagesRepository.getInstance().visibleConversations

    init {
        if (ExperimentFlags.isMatchExpiredExperiment2() && matchExpiredTime.get() == Date(0)) {
            matchExpiredTime.set(
                TimeHelper.addMinutes(
                    HeaderInterceptor.getServerTime(),
                    ConfigRepository.getInstance().getMatchExMinutes()
                )
            )
        }
    }

    /**
     * 按照 -1003 会话 => -1001 会话 => 置顶 => 72小时内有未读消息的VIP会话 => 其他会话 排序
     */
    fun sortConversations(conversations: List<Conversation>): List<Conversation> {
        val now = HeaderInterceptor.getServerTime()
        val toppedConversations = ArrayList<Conversation>()
        val commonConversations = ArrayList<Conversation>()
        val unVipMatchedAndHasNewMessageWithin72hours = ArrayList<Conversation>()

        var totalUnreadCount = 0

        var matchmakerConversation: Conversation? = null
        var seeItemConversation: Conversation? = null

        for (conversation in conversations) {

            if (ExperimentFlags.isMatchExpiredExperiment2()) {
                fillExpiredTime(conversation)

                if (hideExpired) {
                    if (conversation.isSpecialConversation) {
                        continue
                    }
                    if (conversation.expiredTime!! > now) {
                        continue
                    } else {
                        conversation.expiredTimeRatio = 0f
                    }

                } else {
                    if (!conversation.isSpecialConversation && conversation.expiredTime!! < now) {
                        totalUnreadCount += conversation.unread
                        continue
                    }
                    if (!conversation.isSpecialConversation) {
                        conversation.expiredTimeRatio =
                            TimeHelper.minutesBetween(
                                now,
                                conversation.expiredTime
                            ) * 1.0f / ConfigRepository.getInstance().getMatchExMinutes()
                    }
                }
            }

            unreadCount.postValue(totalUnreadCount)

            if (conversation.id == Conversation.MATCH_MAKER_ID) {
                matchmakerConversation = conversation
            } else if (conversation.id == Conversation.SEE_ITEM_ID) {
                seeItemConversation = conversation
            } else if (conversation.isTopping) {
                toppedConversations.add(conversation)
            } else if (conversation.unread > 0 && conversation.isVip && isWithin72Hours(conversation.latestMessage)) {
                unVipMatchedAndHasNewMessageWithin72hours.add(conversation)
            } else {
                commonConversations.add(conversation)
            }

        }


        val result = ArrayList<Conversation>()
        if (!hideExpired) {
            seeItemConversation?.let { conversation ->
                result.add(conversation)
            }
            matchmakerConversation?.let { conversation ->
                result.add(conversation)
            }
        }
        result.addAll(toppedConversations)
        result.addAll(unVipMatchedAndHasNewMessageWithin72hours)
        result.addAll(commonConversations)

        return result
    }


    private fun isWithin72Hours(message: Message?): Boolean {
        return message?.createdTime != null && TimeHelper.hoursBetween(
            message.createdTime!!,
            HeaderInterceptor.getServerTime()
        ) < 72
    }

    private fun fillExpiredTime(conversation: Conversation) {
        if (conversation.expiredTime == null) {
            conversation.expiredTime = matchExpiredTime.get()
        }
    }
}
