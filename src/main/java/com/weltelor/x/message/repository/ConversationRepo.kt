/*
 * Singleton that keeps local conversation rows and the device calendar in step with a list of
 * datings. Both batch methods run on AndroidUtils.runInBackground. One adds a calendar reminder
 * for each dating waiting to start that has no event at its start time, and the other sets each
 * conversation's hasToConfirmDating flag from the dating status. Pin and unpin go straight to the
 * DAO in the background, and observation returns the DAO's result directly.
 */
package com.weltelor.x.message.repository

import androidx.lifecycle.LiveData
import com.weltelor.app.R
import com.weltelor.app.utils.CalendarHelper
import com.weltelor.x.db.XDb
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.message.dao.ConversationDao
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication

class ConversationRepo private constructor() {

    private val dao: ConversationDao
        get() = XDb.getDatabase(BaseApplication.me).conversationDao()

    companion object {
        const val TAG = "ConversationRepository"

        fun getInstance(): ConversationRepo {
            return SingletonHolder.INSTANCE
        }
    }


    /**
     * The holder object delays creating the instance until getInstance first reads INSTANCE, and
     * JVM class initialization does that exactly once.
     */
    private object SingletonHolder {
        @JvmField
        val INSTANCE = ConversationRepo()
    }

    fun scheduleDatingReminders(list: List<Dating>) {
        AndroidUtils.runInBackground {
            scheduleReminders(list)
        }
    }


    private fun scheduleReminders(list: List<Dating>) {
        for (dating in list) {
            if (DatingHelper.getDatingStatus(dating) != DatingStatus.WaitingToStart) {
                continue
            }
            // Datings with no start or end time are skipped instead of failing the whole batch.
            val start = dating.dating?.datingStart?.time ?: continue
            val end = dating.dating?.datingEnd?.time ?: continue

            val title = getDisplayName(dating)
            val reminderTitle = BaseApplication.me.getString(R.string.conversion_calendar_reminder_title, title)
            // The event lookup uses the start time only, so any existing event at that exact
            // millisecond blocks a new reminder, and running the same list again adds no
            // duplicates.
            val hasEvent = CalendarHelper.getInstance().findEventId(BaseApplication.me, start) >= 0
            if (!hasEvent) {
                CalendarHelper.getInstance().addCalendarEvent(BaseApplication.me, reminderTitle, start, end)
            }
        }
    }


    fun updateDatingConfirm(list: List<Dating>) {
        AndroidUtils.runInBackground {
            updateConfirmStatus(list)
        }
    }

    private fun updateConfirmStatus(list: List<Dating>) {
        for (dating in list) {
            // The first and second confirmation states set the flag true and every other status
            // clears it. Datings with no stored conversation are skipped.
            when (DatingHelper.getDatingStatus(dating)) {
                DatingStatus.FirstToConfirm, DatingStatus.SecondToConfirm -> {
                    // 修改确认状态
                    dao.getConversation(dating.datingUserID)?.let {
                        it.hasToConfirmDating = true
                        dao.updateConversation(it)
                    }
                }
                else -> {
                    // 修改确认状态
                    dao.getConversation(dating.datingUserID)?.let {
                        it.hasToConfirmDating = false
                        dao.updateConversation(it)
                    }
                }
            }
        }
    }

    /**
     * Name shown in the calendar reminder title: the user's name, or its
     * first three characters plus "…" when it is longer than three.
     */
    private fun getDisplayName(dating: Dating): String {
        var name = UserUtils.getDisplayName(UserRepository.getLocalUser(dating.datingUserID))

        // Example: "Alexander" becomes "Ale…", while a name of three characters or fewer is
        // returned unchanged.
        if (name.length > 3) {
            name = name.substring(0, 3)
            name = StringBuilder().append(name).append("…").toString()
        }

        return name
    }


    fun pinConversation(conversationId: Long) {
        AndroidUtils.runInBackground {
            dao.pinConversation(conversationId)
        }
    }


    fun unpinConversation(conversationId: Long) {
        AndroidUtils.runInBackground {
            dao.unpinConversation(conversationId)
        }
    }

    /**
     * Returns the DAO's LiveData directly, without the background hop that pin and unpin use.
     */
    fun getConversation(conversationId: Long): LiveData<Conversation> {
        return dao.observeConversation(conversationId)
    }


}
