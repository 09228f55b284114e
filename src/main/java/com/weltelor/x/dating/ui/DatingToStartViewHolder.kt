/*
 * Binds one dating card in a list. It shows both avatars, the other user's name and a matchmaker
 * badge, plus either an in-progress state or a per-second countdown to the start. bind subscribes
 * to the user, current-user and match LiveData. While the dating is waiting to start, bind also
 * runs a StartCountdownTimer that TimerCancelObserver ties to the fragment's lifecycle. unbind
 * removes the LiveData subscriptions. The tag on the time text holds the bound Dating, so a
 * running timer can tell that the holder was rebound.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import kotlinx.android.extensions.LayoutContainer
import widget.VDraweeView
import widget.VText

class DatingToStartViewHolder(val fragment: Fragment, parent: ViewGroup) : BaseItemViewHolder<Dating>(
    LayoutInflater.from(parent.context).inflate(
        R.layout.dating_to_start_item,
        parent, false
    )
), LayoutContainer {
    /**
     * Subscriptions are kept so unbind can remove exactly the observers bind attached. Without
     * unbind, each rebind adds another observer to the repository LiveData.
     */
    private var userLiveData: LiveData<User>? = null
    private var userObserver: Observer<User>? = null
    private var matchLiveData: LiveData<Match>? = null
    private var matchObserver: Observer<Match>? = null
    private var currentUserObserver: Observer<User>? = null
    /**
     * These hold the timer from the latest WaitingToStart bind and its lifecycle hook. bind
     * cancels the old timer and detaches the old hook before doing anything else.
     */
    private var countdownTimer: StartCountdownTimer? = null
    private var timerCancelObserver: TimerCancelObserver? = null

    override val containerView: View?
        get() = itemView

    override fun bind(item: Dating, position: Int) {
        // Stops the previous card's countdown so two timers never write to the same time text
        // after the view is recycled.
        countdownTimer?.cancel()
        timerCancelObserver?.let { fragment.lifecycle.removeObserver(it) }
        userLiveData = UserRepository.observeUserLiveData(item.datingUserID)
        userObserver = object : Observer<User> {
            override fun onChanged(user: User?) {
                // Null users are ignored, so the avatar and name keep whatever the previous bind
                // showed until data arrives.
                user ?: return
                XApp.imageLoader.load(
                    itemView.findViewById<VDraweeView>(R.id.image_other),
                    UserUtils.getAvatarUrl(user)
                        ?.let { ImageUrls.withSizeQuarter(it) }
                )
                itemView.findViewById<VText>(R.id.dating_to_start_text)
                    .text = "你与${user.info?.name}的约会"
            }
        }
        userLiveData!!.observe(fragment, userObserver!!)
        currentUserObserver = Observer {
            XApp.imageLoader
                .load(
                    itemView.findViewById<VDraweeView>(R.id.image_me)
                    , it
                        ?.let { UserUtils.getAvatarUrl(it) }
                        ?.let { ImageUrls.withSizeQuarter(it) }
                )
        }
        // The observer is tied to the fragment's lifecycle. A null current user passes a null URL
        // to the avatar loader.
        UserRepository.getCurrentUserLiveData().observe(LifecycleOwner { fragment.lifecycle }, currentUserObserver!!)
        val timeText = itemView.findViewById<VText>(R.id.dating_to_start_time)
        // The tag marks which Dating this view now shows. StartCountdownTimer.onTick compares it
        // by identity to stop stale timers.
        timeText.tag = item

        val status = DatingHelper.getDatingStatus(item)
        val statListener = View.OnClickListener {
            DatingToStartAct.open(itemView.context as Activity, item)
            // This requires item.dating to be non-null at click time, because status is read
            // through !!.
            val eventMap = hashMapOf(
                "date_type" to item.dating!!.status.toString()
            )
            eventMap["other_uid"] = item.datingUserID.toString()
            EventTracker.sendModuleClick(
                "p_dating_list_view",
                "e_datelist_datecard_area", eventMap
            )
        }
        val enterVideoChat = View.OnClickListener {
            VideoChatActivity.start(itemView.context as Activity, item)
        }
        matchLiveData = MatchRepository.getInstance().getMatchLiveData(item.datingUserID)
        matchObserver = Observer {
            it?.let {
                // A source equal to 2 shows the matchmaker icon and any other value hides it. A
                // null match leaves the icon's visibility unchanged.
                if (it.source == 2) {
                    itemView.findViewById<ImageView>(R.id.icon_matchmaker).visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.icon_matchmaker).visibility =
                        View.INVISIBLE
                }
            }
        }
        matchLiveData!!.observe(fragment, matchObserver!!)
        // Any other status changes no visibility, text or click listener, so the card keeps what
        // the previous bind set.
        when (status) {
            DatingStatus.VideoCalling -> {
                itemView.findViewById<RelativeLayout>(R.id.dating_to_start_btn_container).visibility = View.GONE
                itemView.findViewById<VText>(R.id.back_to_dating).visibility = View.VISIBLE
                itemView.findViewById<VText>(R.id.dating_to_start_time).text = "正在进行..."
                itemView.findViewById<VText>(R.id.dating_to_start_time).setTextColor(
                    itemView.context.resources.getColor(R.color.text_color_red)
                )
                itemView.setOnClickListener(enterVideoChat)
            }
            DatingStatus.WaitingToStart -> {
                itemView.setOnClickListener(statListener)
                itemView.findViewById<RelativeLayout>(R.id.dating_to_start_btn_container).visibility = View.VISIBLE
                itemView.findViewById<VText>(R.id.back_to_dating).visibility = View.GONE
                //添加倒计时
                val millis = TimeHelper.millisBetween(HeaderInterceptor.currentDate, item.dating?.datingStart)
                itemView.findViewById<VText>(R.id.dating_to_start).setOnClickListener {
                    VideoChatActivity.start(itemView.context as Activity, item)
                    val remain = TimeHelper.millisBetween(
                        HeaderInterceptor.currentDate,
                        item.dating?.datingStart
                    )
                    // Remaining time is read again at click time and sent in whole seconds. For
                    // example, 90500 ms gives "90".
                    val enterEventMap = hashMapOf(
                        "remain_time" to (remain/1000).toString()
                    )
                    enterEventMap["other_uid"] = item.datingUserID.toString()
                    EventTracker.sendModuleClick("p_dating_list_view",
                        "e_datelist_start_button", enterEventMap)
                }
                //启动倒计时
                val timer = StartCountdownTimer(item, millis, millis, 1000)
                // millis is passed as both the total and the remaining time. If it is zero or
                // negative, CountDownTimer calls onFinish at once and the card switches to the
                // in-progress look.
                countdownTimer = timer
                timer.start()
                timerCancelObserver = TimerCancelObserver(timer)
                // The fragment's ON_DESTROY cancels this timer, so it stops touching views once
                // the fragment is gone.
                fragment.lifecycle.addObserver(timerCancelObserver!!)
            }
            else -> {
            }
        }

    }

    /**
     * Removes only the LiveData observers. The countdown is stopped by the next bind, by its own
     * tag check, or by the fragment's destroy. Call this before the holder is bound again, or the
     * old observers stay attached.
     */
    fun unbind() {
        userLiveData?.removeObserver(userObserver!!)
        userLiveData = null
        userObserver = null
        matchLiveData?.removeObserver(matchObserver!!)
        matchLiveData = null
        matchObserver = null
        currentUserObserver?.let { UserRepository.getCurrentUserLiveData().removeObserver(it) }
        currentUserObserver = null
    }


    /**
     * Counts down once per preInterval. Each tick first checks that the view still shows the same
     * Dating instance with the same status.
     */
    inner class StartCountdownTimer(private val dating: Dating, private val remainMillis:Long,
                                    millis:Long, preInterval:Long)
        : CountDownTimer(millis, preInterval) {
        private var currentDating : Dating? = null


        override fun onTick(millisUntilFinished: Long) {
            if (currentDating == null) {
                currentDating = dating
            }
            val shownDating = currentDating
            val tag = itemView.findViewById<VText>(R.id.dating_to_start_time).tag as Dating
            // Stop once the view has been rebound to another dating or its status changed
            if (shownDating !== tag || currentDating!!.dating!!.status != tag.dating!!.status) {
                cancel()
                return
            }
            // Minutes are total minutes, not capped at 59. For example, 125000 ms gives min 2 and
            // sec 5, rendered as "02:05".
            val min = millisUntilFinished / DateUtils.MINUTE_IN_MILLIS
            val sec = millisUntilFinished / 1000 % 60
            var minStr = "$min"
            if (min < 10) {
                minStr = "0$minStr"
            }
            var secStr = "$sec"
            if (sec < 10) {
                secStr = "0$secStr"
            }
            itemView.findViewById<VText>(R.id.dating_to_start_time).setTextColor(
                itemView.context.resources.getColor(R.color.text_color_title)
            )
            val text = "还有$minStr:$secStr" + "开始"
            val ss = SpannableString(text)
            val foregroundColorSpan = ForegroundColorSpan(
                itemView.context.resources
                    .getColor(R.color.text_color_red)
            )
            // Colours indices 2 through 6, which are the five characters of "MM:SS" after the
            // two-character prefix; the end index 7 is exclusive.
            ss.setSpan(foregroundColorSpan, 2, 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            itemView.findViewById<VText>(R.id.dating_to_start_time).text = ss

        }

        /**
         * Switches the card to the in-progress look. back_to_dating then opens the video chat for
         * the dating this timer was created with.
         */
        override fun onFinish() {
            itemView.findViewById<RelativeLayout>(R.id.dating_to_start_btn_container).visibility = View.GONE
            itemView.findViewById<VText>(R.id.back_to_dating).visibility = View.VISIBLE
            itemView.findViewById<VText>(R.id.dating_to_start_time).setTextColor(
                itemView.context.resources.getColor(R.color.text_color_red)
            )
            itemView.findViewById<VText>(R.id.dating_to_start_time).text = "正在进行..."
            itemView.findViewById<VText>(R.id.back_to_dating).setOnClickListener(
                VideoChatClickListener()
            )
        }

        inner class VideoChatClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // Uses the constructor's dating, not whatever the view is bound to later.
                VideoChatActivity.start(itemView.context as Activity, dating)
            }
        }
    }
}
