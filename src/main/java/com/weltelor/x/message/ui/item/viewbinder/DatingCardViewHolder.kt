/*
 * Binds one dating card in the message list. bind() watches the partner's user LiveData to load
 * the avatar and a blurred background, then sets texts, buttons and a click handler from the
 * dating status. In the countdown case it runs a one-second CountDownTimer and registers a
 * lifecycle observer that cancels the timer on ON_DESTROY. bind() and unbind() share the LiveData,
 * observer, timer and lifecycle-observer fields, so unbind() must run before the view is reused to
 * detach them and clear the click listener and event name.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.dating.ui.VideoChatActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.withSizeQuarter
import com.garvolia.common.android.animation.App
import kotlinx.android.extensions.LayoutContainer
import widget.VDraweeView

class DatingCardViewHolder(
    override val containerView: View?,
    val lifecycleOwner: LifecycleOwner
) : LayoutContainer {

    /**
     * Module-click key sent when the card is clicked; bind sets it per status and leaves it null
     * when nothing is tracked.
     */
    var eventName: String? = null
    private var liveData: LiveData<User>? = null
    private var observer: Observer<User>? = null
    private var countDownTimer: CountDownTimer? = null
    private var lifecycleObserver: LifecycleObserver? = null

    fun bind(dating: Dating) {
        liveData = UserRepository.observeUserLiveData(dating.datingUserID).apply {

            observer = Observer<User> {
                // Only a non-null user updates the images: the avatar gets the quarter-size URL
                // and the background gets the full avatar URL, blurred.
                if (it != null) {
                    XApp.imageLoader.load(containerView!!.findViewById<VDraweeView>(R.id.dateCardAvatar), UserUtils.getAvatarUrl(it)?.withSizeQuarter())
                    XApp.imageLoader.loadBlurred(containerView!!.findViewById<VDraweeView>(R.id.background), UserUtils.getAvatarUrl(it), 1, 200)
                }
            }
                .apply {
                    // Observing with lifecycleOwner also stops delivery when that owner is
                    // destroyed, not only in unbind().
                    observe(lifecycleOwner, this)
                }
        }

        // The view context is cast to Activity to launch the video chat.
        val clickListener = View.OnClickListener {
            containerView?.let {
                VideoChatActivity.start(it.context as Activity, dating)
                // eventName is read at click time, so it holds the value bind assigns further
                // down.
                eventName?.let {
                    EventTracker.sendModuleClick("p_message_list_view", it)
                }
            }
        }

        // Only WaitingToStart and VideoCalling change the card; every other status just clears the
        // event name and leaves views and click listener untouched.
        when (DatingHelper.getDatingStatus(dating)) {
            DatingStatus.WaitingToStart -> {
                //还可以开始，但是还没有开始
                if (dating.isNeedCountDown) {
                    //还没有开始，但是可以开始
                    containerView!!.findViewById<TextView>(R.id.redTextBtn).visibility = View.VISIBLE
                    containerView!!.findViewById<TextView>(R.id.grayTextBtn).visibility = View.GONE
                    containerView!!.findViewById<TextView>(R.id.redTextBtn).text = App.me.getText(R.string.dating_card_red_prepare_btn_text)
                    containerView!!.findViewById<TextView>(R.id.subTitle).text = App.me.getString(R.string.dating_card_sub_title_text_dating)
                    containerView?.setOnClickListener(clickListener)
                    // Counts from the current time taken from the header interceptor to
                    // datingStart, ticking every second; onFinish swaps the button text to the
                    // start label.
                    countDownTimer = object : CountDownTimer(TimeHelper.millisBetween(HeaderInterceptor.currentTime(),
                            dating.dating?.datingStart), 1000) {
                        override fun onFinish() {
                            containerView!!.findViewById<TextView>(R.id.redTextBtn).text = App.me.getText(R.string.dating_card_red_start_btn_text)
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            var left = millisUntilFinished
                            // Example: 125,400 ms gives minute 2, remainder 5,400 and second 5,
                            // shown as 02:05. Minutes are not wrapped into hours, so 3,725,000 ms
                            // shows 62:05.
                            val minute = left / (1000 * 60)
                            left %= (1000 * 60)
                            val second = left / (1000)
                            containerView!!.findViewById<TextView>(R.id.cardTitle).setText(
                                StringBuilder("还有 ").
                                    append( if (minute < 10) "0$minute" else "$minute" ).
                                    append(":").
                                    append(if (second < 10) "0$second" else "$second").
                                    append(" 开始").toString()
                            )
                        }

                    }.apply {
                        // After starting, any destroy hook from an earlier bind is removed, so
                        // only one hook per holder stays registered on the lifecycle.
                        start()
                            //手动监听生命周期，游客如果推出聊天界面避免timer泄漏直接在destory的时候cancel
                            lifecycleObserver?.let { lifecycleOwner.lifecycle.removeObserver(it) }
                            lifecycleObserver = object : LifecycleObserver {
                                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                                fun onDestory() {
                                    // Reads the field at destroy time, so it cancels whichever
                                    // timer is current then.
                                    countDownTimer?.cancel()
                                }
                            }.also { lifecycleOwner.lifecycle.addObserver(it) }
                    }

                    eventName = EVENT_START_DATE
                } else {
                    //伪的心动开启状态，受倒计时限制
                    containerView!!.findViewById<TextView>(R.id.redTextBtn).visibility = View.GONE
                    containerView!!.findViewById<TextView>(R.id.grayTextBtn).visibility = View.VISIBLE
                    // Title and subtitle change only when both start and end are present;
                    // otherwise they keep their earlier text.
                    dating.dating?.datingStart?.let { start ->
                        dating.dating?.datingEnd?.let { end ->
                            containerView!!.findViewById<TextView>(R.id.cardTitle).text = DateUtils2.formatTimeRange(start, end)
                            containerView!!.findViewById<TextView>(R.id.subTitle).text = DateUtils2.formatDayLabel(start)
                        }
                    }
                    // Clicking here only shows a wait toast, and no event is tracked.
                    containerView?.setOnClickListener(WaitToastClickListener)
                    eventName = null
                }
            }

            // An ongoing call shows the red return button and reuses the same click listener,
            // tracked as a restart.
            DatingStatus.VideoCalling -> {
                containerView!!.findViewById<TextView>(R.id.redTextBtn).visibility = View.VISIBLE
                containerView!!.findViewById<TextView>(R.id.grayTextBtn).visibility = View.GONE
                containerView!!.findViewById<TextView>(R.id.redTextBtn).text = App.me.getText(R.string.dating_card_reb_btn_back)
                containerView!!.findViewById<TextView>(R.id.cardTitle).text = App.me.getString(R.string.dating_card_title_text_dating)
                containerView!!.findViewById<TextView>(R.id.subTitle).text = App.me.getString(R.string.dating_card_sub_title_text_dating)
                containerView?.setOnClickListener(clickListener)
                eventName = EVENT_RESTART_DATE
            }

            else -> eventName = null
        }

    }

    fun unbind() {
        liveData?.let {
            // bind sets observer in the same step as liveData, so it is non-null whenever liveData
            // is.
            it.removeObserver(observer!!)
            liveData = null
            observer = null
        }
        // Cancelling stops ticks from writing into a recycled view.
        countDownTimer?.cancel()
        lifecycleObserver?.let { lifecycleOwner.lifecycle.removeObserver(it) }
        lifecycleObserver = null
        containerView?.let { it.setOnClickListener(null) }
        eventName = null
    }

    /**
     * Keys passed to EventTracker as the module-click name.
     */
    companion object {
        const val EVENT_START_DATE = "e_date_chatlist_datecard_startdate"
        const val EVENT_RESTART_DATE = "e_date_chatlist_datecard_restartdate"
    }

}
