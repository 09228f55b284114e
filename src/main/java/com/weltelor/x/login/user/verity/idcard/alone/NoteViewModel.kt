/*
 * Holds the state of a note composer and sends notes through NotificationRepository. The user must
 * be set before sendNote, since it is lateinit. On success the notification is saved, the draft
 * cleared, an event scheduled and the screen finished; failures go to NoteErrorHandler.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import android.annotation.SuppressLint
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.notification.data.NoteMessage
import com.weltelor.x.notification.data.Notification
import com.weltelor.x.notification.data.Reference
import com.weltelor.x.notification.repo.NotificationRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.j.prefs.StringPreference
import io.reactivex.functions.Consumer

class NoteViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    lateinit var user: User
    var userMedia: UserMedia? = null
    var noteType = 0
    /**
     * Draft text kept under a single preference key; saveNoteDraft writes it and a successful send
     * removes it.
     */
    val noteMsgStore = StringPreference("note_2_msg_sp", "")

    @SuppressLint("CheckResult")
    fun sendNote(noteText: String) {
        val reference = Reference(noteType)
        if (noteType == 1) {
            // Media is attached only for noteType 1; other types send a reference carrying just
            // the type.
            reference.userMedia = userMedia
        }
        NotificationRepository.sendNote(NoteMessage(user.id, noteText, reference = reference, source = 1))
                .subscribe(Consumer<Notification> { note ->
                    MessagesRepository.getInstance().saveNotificationMessages(note)
                    noteMsgStore.remove()
                    // The event with the other user's id is scheduled 500 ms later on the main
                    // thread, while finishAct below is called right away.
                    AndroidUtils.runOnMainThreadDelayed(Runnable {
                        LiveEventBus
                                .get("EVENT_NAME_SEND_NOTE_MSG_SUCCESS", Long::class.java)
                                .post(note.otherUserId)
                    }, 500)
                    finishAct()
                }, NoteErrorHandler)
    }

    fun saveNoteDraft(draft: String) {
        noteMsgStore.set(draft)
    }
}
