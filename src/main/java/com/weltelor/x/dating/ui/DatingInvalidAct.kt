/*
 * Shows an ended or failed dating record: both users' avatars, a status message, the relevant time
 * text and, for cancellations, the comment. start puts a Dating and a feedback flag into the
 * Intent, and onCreate reads them back, picks a branch from getDatingStatus and fills the views.
 * The helpers showProposedTimes, showAgreedTime and showReason all write into the shared time and
 * reason views. Inside onCreate, setContentView must come before any findViewById, and dating must
 * be assigned before the other-user observer, the click handlers and the helpers read it.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.dating.data.DatingHelper.getDatingStatus
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.DateUtils2.formatTimeRange
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.withSizeQuarter
import org.json.JSONObject
import widget.VDraweeView
import widget.VText

/**
 *
 *  失效约会详情：展示约会状态、约会时间和取消原因
 */
class DatingInvalidAct : BaseActivity() {
    /**
     * Assigned only in onCreate from the Intent extra; the helpers and click lambdas read it
     * afterwards.
     */
    private lateinit var dating: Dating
    /**
     * When true, onCreate opens the feedback dialog for this dating after the views are filled.
     */
    private var feedBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dating_invalid_act)

        // Bound to this activity's lifecycle, so the avatar reloads whenever the current user's
        // data changes.
        UserRepository.getCurrentUserLiveData().observe(this, Observer {
            XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_me), it?.avatarUrl()?.withSizeQuarter())
        })

        // Both extras are written by start under the same private keys.
        dating = intent.getParcelableExtra(datingKey)
        feedBack = intent.getBooleanExtra(feedBackKey,false)

        // The title and avatar are set only once a non-null user arrives; until then the layout
        // defaults stay.
        UserRepository.observeUserLiveData(dating.datingUserID).observe(this, Observer {
            it?.let {
                setActionBarTitle("你与${it.info?.name}的约会")
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_other), it.avatarUrl()?.withSizeQuarter())
            }
        })

        findViewById<VDraweeView>(R.id.image_other).setOnClickListener {
            // Opens the other user's profile, passing TAG as the source.
            ProfileAct.startProfileById(this, dating.datingUserID, TAG)
        }

        // Timeout and TimeInvalid share one string, and AccidentExitByAll reuses the ExitByAll
        // string. Revoke, timeout, invalid and reject states list dating.datingTime, while cancel,
        // absence and exit states show the single range from dating.dating.
        val status = getDatingStatus(dating)

        when (status) {
            DatingStatus.RevokeByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_RevokeByMe))
                showProposedTimes()
            }
            DatingStatus.RevokeByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_RevokeByOther))
                showProposedTimes()
            }
            DatingStatus.TimeoutByMe,DatingStatus.TimeInvalidByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_TimeInvalidByMe))
                showProposedTimes()
            }
            DatingStatus.TimeoutByOther,DatingStatus.TimeInvalidByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_TimeInvalidByOther))
                showProposedTimes()
            }
            DatingStatus.RejectByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_RejectByMe))
                showProposedTimes()
            }
            DatingStatus.RejectByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_RejectByOther))
                showProposedTimes()
            }
            // Only the two cancel states reveal the reason views and fill them with
            // dating.comment.
            DatingStatus.CancelByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_CancelByMe))
                showAgreedTime()
                showReason(status)
            }
            DatingStatus.CancelByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_CancelByOther))
                showAgreedTime()
                showReason(status)
            }
            DatingStatus.AbsenceByAll -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_AbsenceByAll))
                showAgreedTime()
            }
            DatingStatus.AbsenceByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_AbsenceByMe))
                showAgreedTime()
            }
            DatingStatus.AbsenceByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_AbsenceByOther))
                showAgreedTime()
            }
            DatingStatus.AccidentExitByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_AccidentExitByMe))
                showAgreedTime()
            }
            DatingStatus.AccidentExitByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_AccidentExitByOther))
                showAgreedTime()
            }
            DatingStatus.ExitByMe -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_ExitByMe))
                showAgreedTime()
            }
            DatingStatus.ExitByOther -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_ExitByOther))
                showAgreedTime()
            }
            DatingStatus.AccidentExitByAll -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_ExitByAll))
                showAgreedTime()
            }
            // Unknown sets only the status text, so time_text keeps its layout content; any other
            // status leaves every view untouched.
            DatingStatus.UnKnown -> {
                findViewById<TextView>(R.id.dating_status_text).setText(getString(R.string.dating_text_status_unkonown))
            }
            else -> {
            }
        }

        findViewById<VText>(R.id.to_dating).setOnClickListener {
            // Starts a new time pick with the same user.
            DatingTimePickAct.start(this,dating.datingUserID)
        }

        if (feedBack){
            DialogHelper.showDatingFeedbackDialog(dating.id,this)
        }

        // Reads dating.dating with !!, so the nested record must be non-null for every status, not
        // only the agreed-time ones.
        val param = JSONObject()
        param.put("other_uid", dating.datingUserID)
        param.put("date_type", dating.dating!!.status.toString())
        pageHelper.setPageExtras(param)
    }

    /**
     * Each proposed range needs non-null start and end. The ranges are formatted one per line, and
     * a newline follows any element that is not, by reference, the last; for example, three ranges
     * give two newlines. A null list leaves the text empty.
     */
    private fun showProposedTimes() {
        val timeList = dating.datingTime
        val timeFormat = StringBuilder()

        timeList?.forEach {
            val startTime = it.start!!
            val endTime = it.end!!

            timeFormat.append(formatTimeRange(startTime, endTime))

            if (it!==timeList.last()){
                timeFormat.append("\n")
            }
        }

        findViewById<VText>(R.id.time_text).text = timeFormat.toString()
    }

    private fun showAgreedTime() {
        // Needs dating.dating and both of its bounds to be non-null.
        findViewById<VText>(R.id.time_text).text = formatTimeRange(dating.dating?.datingStart!!,dating.dating?.datingEnd!!)
    }

    /**
     * The status argument is not read; the title and the text are made visible together.
     */
    private fun showReason(status: DatingStatus) {
        findViewById<VText>(R.id.reason_title).visibility = View.VISIBLE
        findViewById<VText>(R.id.reason_text).visibility = View.VISIBLE
        findViewById<VText>(R.id.reason_text).text = dating.comment

    }

    /**
     * The message says the user's whole fee is deducted and paid to the other user.
     */
    private fun showWarning(status: DatingStatus) {
        findViewById<VText>(R.id.reason_waring).visibility = View.VISIBLE
        findViewById<VText>(R.id.reason_waring).text = "本次约会扣除您的全部费用并补偿给对方"
    }

    /**
     * Constant page id for this screen.
     */
    override fun pageId(): String {
        return "p_dating_detail_view"
    }

    companion object {
        const val TAG = "DatingInvalidAct"
        private const val feedBackKey = "DatingInvalidAct.FeedBack"
        private const val datingKey = "DatingInvalidAct.Dating"

        /**
         * Dating goes in through the Parcelable putExtra overload, and the activity is started
         * from the given activity.
         */
        fun start(activity: Activity,dating: Dating,feedBack:Boolean) {
            val intent = Intent(activity, DatingInvalidAct::class.java)
            intent.putExtra(datingKey,dating)
            intent.putExtra(feedBackKey,feedBack)
            activity.startActivity(intent)
        }
    }
}
