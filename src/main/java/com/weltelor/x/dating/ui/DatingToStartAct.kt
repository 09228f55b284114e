/*
 * Shows a confirmed video dating before and while it runs: the peer's and the current user's
 * avatars, the time range, and buttons to chat, to cancel or to join the video. The Dating comes
 * from the starting intent, and each avatar reloads whenever its user's live data changes.
 * showStatus measures the time left until the start against the server-side current date and picks
 * one of three states. The single timer chains them: a waiting timer re-runs showStatus at the
 * advance point, and a per-second countdown then ends in showRunning.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.View
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import org.json.JSONObject
import widget.VDraweeView
import widget.VText

/**
 * A confirmed dating that has not started yet (or is running): both avatars and the time range.
 * More than [advanceMinutes] before the start only the time shows; within it a countdown and the
 * button into the video dating; once started (or in VideoCalling) the button leads back into it.
 * The dating can be cancelled (DatingCancelAct) until it starts.
 */
class DatingToStartAct : BaseActivity() {

    companion object {
        /**
         * start writes the Dating under this key and onCreate reads it back, so both must use the
         * same key.
         */
        private const val KEY_DATING = "DatingToStartAct.Dating"

        /** How many minutes before its start a dating can be entered. */
        const val advanceMinutes = 15

        fun start(activity: Activity, dating: Dating) {
            val intent = Intent(activity, DatingToStartAct::class.java)
            intent.putExtra(KEY_DATING, dating)
            activity.startActivity(intent)
        }

        fun open(activity: Activity, dating: Dating) {
            start(activity, dating)
        }
    }

    private lateinit var mDating: Dating
    /**
     * At most one timer runs at a time. showStatus replaces it and onDestroy cancels it, so no
     * callback touches views after the screen is gone.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dating_to_start_act)
        // Without the extra the screen finishes and returns before any view is wired, because
        // every later step reads the lateinit mDating.
        mDating = intent.getParcelableExtra(KEY_DATING) ?: run {
            finish()
            return
        }

        // With no current user the loader is given a null url.
        UserRepository.getCurrentUserLiveData().observe(this, Observer<User> {
            XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_me),
                it?.let { UserUtils.avatarUrl(it)?.let { url -> ImageUrls.withSizeQuarter(url) } })
        })
        UserRepository.observeUserLiveData(mDating.datingUserID).observe(this, Observer {
            if (it != null) {
                setActionBarTitle("你与${it.info?.name}的约会")
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_other),
                    UserUtils.avatarUrl(it)?.let { url -> ImageUrls.withSizeQuarter(url) })
            }
        })
        findViewById<VDraweeView>(R.id.image_other).setOnClickListener {
            ProfileAct.startProfileById(this, mDating.datingUserID)
        }
        val body = mDating.dating
        // The time text is set only when both ends are known; otherwise the layout's own text
        // stays.
        if (body?.datingStart != null && body.datingEnd != null) {
            findViewById<VText>(R.id.time_text).text = DateUtils2.formatTimeRange(body.datingStart!!, body.datingEnd!!)
        }
        findViewById<VText>(R.id.dating_to_start).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_datedetail_start_button", hashMapOf(Pair("other_uid", mDating.datingUserID)))
            VideoChatActivity.start(this, mDating)
        }
        findViewById<VText>(R.id.to_chat).setOnClickListener {
            MessagesAct.start(this, mDating.datingUserID)
        }
        findViewById<VText>(R.id.to_cancel).setOnClickListener {
            DatingCancelAct.start(this, mDating)
            // Cancelling hands the dating to DatingCancelAct and closes this screen, so it does
            // not stay behind the cancel screen.
            finish()
        }
        showStatus()

        val extras = JSONObject()
        extras.put("other_uid", mDating.datingUserID)
        // A null body gives the text "null" as date_type.
        extras.put("date_type", body?.status.toString())
        pageHelper.pageExtras = extras
    }

    private fun showStatus() {
        // The old timer is cancelled first, so repeated calls never leave two timers updating the
        // same views.
        timer?.cancel()
        timer = null
        val startBtn = findViewById<VText>(R.id.dating_to_start)
        val timeText = findViewById<VText>(R.id.dating_to_start_time)
        val cancel = findViewById<VText>(R.id.to_cancel)
        if (DatingHelper.getDatingStatus(mDating) == DatingStatus.VideoCalling) {
            showRunning()
            return
        }
        // With no start time, the start falls back to the current date, so the distance is taken
        // from a date to itself.
        val millis = TimeHelper.millisBetween(HeaderInterceptor.currentDate, mDating.dating?.datingStart ?: HeaderInterceptor.currentDate)
        if (millis <= 0) {
            showRunning()
            return
        }
        cancel.visibility = View.VISIBLE
        // The threshold is 15 × 60 × 1000 = 900,000 ms. For a start 40 minutes away (2,400,000
        // ms), the waiting timer runs 1,500,000 ms. showStatus then finds about 900,000 ms left
        // and starts the countdown.
        if (millis > advanceMinutes * 60 * 1000L) {
            // Too early: only the time; the button appears once the start is advanceMinutes away.
            startBtn.visibility = View.GONE
            timeText.visibility = View.GONE
            // The tick interval equals the whole span, so only onFinish does any work.
            timer = object : CountDownTimer(millis - advanceMinutes * 60 * 1000L, millis) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    showStatus()
                }
            }.start()
            return
        }
        startBtn.visibility = View.VISIBLE
        startBtn.setText(R.string.r4dating_start_video)
        timeText.visibility = View.VISIBLE
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Because this branch has at most 900,000 ms left, min is at most 15. For example,
                // 754,000 ms gives min 12 and sec 754 % 60 = 34, shown as "还有12:34开始".
                val min = millisUntilFinished / DateUtils.MINUTE_IN_MILLIS
                val sec = millisUntilFinished / 1000 % 60
                timeText.text = String.format("还有%02d:%02d开始", min, sec)
            }

            override fun onFinish() {
                showRunning()
            }
        }.start()
    }

    /**
     * Cancelling is hidden once the dating is running, and the start button switches to the text
     * for going back into the video.
     */
    private fun showRunning() {
        findViewById<VText>(R.id.dating_to_start).apply {
            visibility = View.VISIBLE
            setText(R.string.r4dating_back_to_video)
        }
        findViewById<VText>(R.id.dating_to_start_time).apply {
            visibility = View.VISIBLE
            text = "正在进行..."
        }
        findViewById<VText>(R.id.to_cancel).visibility = View.GONE
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * This id tags the click events sent from this screen.
     */
    override fun pageId(): String {
        return "p_dating_detail_view"
    }
}
