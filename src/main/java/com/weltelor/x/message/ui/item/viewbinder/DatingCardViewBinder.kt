/*
 * Binds a chat message carrying a dating card into a list row that shows both users' avatars, the
 * sender's name, the proposed time and reject and confirm buttons. Each bind drops the holder's
 * earlier user observers and push subscription, observes the current user and the sender, then
 * fetches the dating by id and refetches it when a dating push names this sender. The fetched
 * dating and its chosen time range are kept in the holder and read by the button handlers. Those
 * handlers send reject or confirm requests, refresh the buttons from the returned dating and
 * schedule a message sync. Rx subscriptions are also registered with the hosting MessagesAct.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.dating.data.TimeRange
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.ImageUrls
import com.garvolia.common.android.animation.AndroidUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_messages_dating_card.*
import me.drakeet.multitype.ItemViewBinder

/**
 * The lifecycleOwner is handed to every holder and scopes their LiveData observations.
 */
class DatingCardViewBinder(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<Message, DatingCardViewBinder.DatingCardViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DatingCardViewHolder {
        val view = inflater.inflate(R.layout.item_messages_dating_card, parent, false)
        return DatingCardViewHolder(lifecycleOwner, view)
    }

    override fun onBindViewHolder(holder: DatingCardViewHolder, item: Message) {
        holder.bind(item, holder.layoutPosition)
    }

    class DatingCardViewHolder(private val lifecycleOwner: LifecycleOwner, itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        /**
         * Set only by a successful fetch in loadDatingCard, and null until then, so button taps
         * before the fetch completes do nothing.
         */
        private var dating: Dating? = null
        /**
         * The range sent on confirm, picked in loadDatingCard from the dating's time ranges.
         */
        private var timeRange: TimeRange? = null
        /**
         * Each closure removes one observer added by bind, so the next bind can detach them before
         * adding its own.
         */
        private val userObserverRemovals = mutableListOf<() -> Unit>()
        /**
         * Kept so a rebind can dispose the previous push subscription and each holder has at most
         * one.
         */
        private var pushDisposable: Disposable? = null

        override val containerView: View?
            get() = itemView

        /**
         * Order matters: old observers are removed and state is reset before anything new is
         * observed or fetched, so callbacks left over from a previous message cannot write into
         * this row.
         */
        fun bind(message: Message, position: Int) {
            userObserverRemovals.forEach { it() }
            userObserverRemovals.clear()
            dating = null
            timeRange = null
            // Observation is tied to lifecycleOwner's lifecycle, so it ends when that owner is
            // destroyed or when this holder is rebound.
            val currentUserData = UserRepository.getCurrentUserLiveData()
            val currentUserObserver = Observer<User?> { user ->
                if (user != null) {
                    XApp.imageLoader.load(imageMe, UserUtils.getAvatarUrl(user)?.let { ImageUrls.withSizeQuarter(it) })
                }
            }
            currentUserData.observe(LifecycleOwner { lifecycleOwner.lifecycle }, currentUserObserver)
            userObserverRemovals.add { currentUserData.removeObserver(currentUserObserver) }

            // senderID must be non-null here, or the `!!` throws a NullPointerException.
            val senderData = UserRepository.getUserLiveData(message.senderID!!)
            val senderObserver = Observer<User?> { user ->
                if (user != null) {
                    XApp.imageLoader.load(imageOther, UserUtils.getAvatarUrl(user)?.let { ImageUrls.withSizeQuarter(it) })
                    // The label is the display name followed directly by a string resource suffix,
                    // with no separator added.
                    val name = UserUtils.getDisplayName(user) + itemView.context.getString(R.string.dating_card_user_name_video)
                    textName.text = name
                }
            }
            senderData.observe(LifecycleOwner { lifecycleOwner.lifecycle }, senderObserver)
            userObserverRemovals.add { senderData.removeObserver(senderObserver) }

            loadDatingCard(message)
            pushDisposable?.dispose()
            // The push carries a Triple whose third element is compared with the sender's id, and
            // a match triggers a full refetch of the card.
            val pushSubscription = DatingRepository.getInstance().observeDatingPushStatus().subscribe(Consumer<Triple<Long, String, Long>> { triple ->
                val userId = triple.third
                if (message.senderID != null && userId == message.senderID!!) {
                    loadDatingCard(message)
                }
            })
            pushDisposable = pushSubscription
            // Registering with the activity as well lets the subscription end with the activity,
            // not only on rebind.
            act().addDisposable(pushSubscription)
            EventTracker.sendModuleView(act().pageId(), "e_date_confirmdate_reject_button")
            cancel.setOnClickListener {
                EventTracker.sendModuleClick(act().pageId(), "e_date_confirmdate_reject_button")
                if (dating == null) {
                    return@setOnClickListener
                }
                // On success the returned dating, not the cached field, drives the button state,
                // and the message sync runs 1000 ms later on the main thread.
                DatingRepository.getInstance().rejectDating(dating?.id!!)
                    .subscribe(Consumer<Dating> { dating ->
                        ToastUtil.showShortToast(itemView.context.getString(R.string.toast_tip_dating_cancel))
                        updateButtons(dating)
                        DatingRepository.getInstance().showDialog()
                        AndroidUtils.runOnMainThreadDelayed(Runnable {
                            MessagesRepository.getInstance().syncMessagesAsync()
                        }, 1000L)
                    }, Consumer<Throwable> { e ->
                        ErrorHandler2.dispatch(e,
                            { _, message -> ToastUtil.showShortToast(message) },
                            { _, _ ->
                                ToastUtil.showShortToast(itemView.context.getString(R.string.error_network))
                            })
                    })
            }

            confirm.setOnClickListener {
                if (dating == null) {
                    return@setOnClickListener
                }

                // The activity-wide flag makes only the first confirm tap request calendar
                // permissions. get() must not return null, or `!!` throws.
                if (act().messageBar.requestedCalendarPermission.get()!!) {
                    confirmDating(timeRange, dating?.id!!)
                } else {
                    PermissionUtils.requestPermissions(
                        act(),
                        PermissionUtils.CALENDAR_PERMISSIONS,
                        object : PermissionUtils.PermissionResultListener {
                            override fun onPermissionResult(granted: Boolean) {
                                // The result is ignored, so confirmation proceeds whether or not
                                // calendar access was granted.
                                confirmDating(timeRange, dating?.id!!)

                            }
                        },
                        false,
                        false
                    )
                    // The flag is set as soon as the request is made, before the result arrives,
                    // so later taps go straight to confirmDating.
                    act().messageBar.requestedCalendarPermission.set(true)
                }
            }
        }

        /**
         * Does nothing unless the message has a dating card with a datingID. A failed fetch
         * disables both buttons and dims the row to half opacity.
         */
        private fun loadDatingCard(message: Message) {
            if (message.datingCard != null && message.datingCard?.datingID != null) {
                val disposable =
                    DatingRepository.getInstance().getDatingById(message.datingCard?.datingID!!)
                        .subscribe(Consumer<Dating> { dating ->
                            this.dating = dating
                            // Reset before the loop so each load picks its range only from the
                            // newly fetched dating.
                            timeRange = null

                            if (dating?.datingTime != null) {
                                // Keeps the range with the latest start. For starts of 10:00,
                                // 14:00 and 12:00, the 14:00 range wins. timeRange is cleared
                                // first, so a range kept from an earlier load takes no part in
                                // the comparison. Every start must be non-null.
                                for (range in dating?.datingTime!!) {
                                    if (timeRange == null) {
                                        timeRange = range
                                    } else if (range.start!!.after(timeRange!!.start)) {
                                        timeRange = range
                                    }
                                }
                            }

                            // Both start and end of the chosen range must be non-null for
                            // formatting.
                            if (timeRange != null) {
                                textTime.text =
                                    DateUtils2.formatFullDateRange(timeRange!!.start!!, timeRange!!.end!!)
                            }

                            // 重置按钮状态
                            updateButtons(dating)
                        }, Consumer<Throwable> {
                            cancel.isEnabled = false
                            confirm.isEnabled = false
                            itemView.alpha = 0.5f
                        })
                act().addDisposable(disposable)
            }
        }

        /**
         * Only the FirstToConfirm and SecondToConfirm statuses enable the buttons at full opacity.
         * Every other status disables them and dims the row to 0.5.
         */
        private fun updateButtons(dating: Dating) {
            when (DatingHelper.getDatingStatus(dating)) {
                DatingStatus.FirstToConfirm, DatingStatus.SecondToConfirm -> {
                    cancel.isEnabled = true
                    confirm.isEnabled = true
                    itemView.alpha = 1.0f
                }
                else -> {
                    cancel.isEnabled = false
                    confirm.isEnabled = false
                    itemView.alpha = 0.5f
                }
            }
        }

        /**
         * Silently skips the request when no range was chosen, for example when the dating has no
         * time ranges or the fetch has not completed.
         */
        private fun confirmDating(timeRange: TimeRange?, datingId: Long) {
            if (timeRange == null) {
                return
            }

            act().addDisposable(DatingRepository.getInstance().confirmDating(datingId, timeRange)
                .subscribe(Consumer<Dating> { dating ->
                    ToastUtil.showShortToast(act().getString(R.string.toast_tip_dating_confirmed))
                    updateButtons(dating)
                    DatingRepository.getInstance().showDialog()
                    AndroidUtils.runOnMainThreadDelayed(Runnable {
                        MessagesRepository.getInstance().syncMessagesAsync()
                    }, 1000L)
                }, Consumer<Throwable> { e ->
                    ErrorHandler2.dispatch(e,
                        { _, message -> ToastUtil.showShortToast(message) },
                        { _, _ ->
                            ToastUtil.showShortToast(act().getString(R.string.error_network))
                        })
                }))
        }

        /**
         * Throws ClassCastException if the row is inflated in any context other than MessagesAct.
         */
        private fun act(): MessagesAct = itemView.context as MessagesAct
    }


    companion object {
        const val TAG = "DatingCardViewBinder"
    }
}
