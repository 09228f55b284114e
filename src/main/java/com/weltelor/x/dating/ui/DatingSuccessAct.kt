/*
 * Shows the details of a dating that has succeeded: both avatars, the time range and the page
 * title with the other user's name. Its buttons invite the same user to another dating, open the
 * chat, or open that user's profile. startWithFeedBack also sets a flag that opens a feedback
 * dialog. onSaveInstanceState records whether that dialog is showing, so a recreated activity
 * reopens it only if it was still open.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import org.json.JSONObject
import widget.VDraweeView
import widget.VText

class DatingSuccessAct: BaseActivity() {

    companion object {
        private const val KEY_DATING = "DatingSuccessAct.Dating"
        private const val KEY_FEEDBACK = "DatingSuccessAct.FeedBack"

        fun start(activity: Activity, dating: Dating) {
            val intent = Intent(activity, DatingSuccessAct::class.java)
            intent.putExtra(KEY_DATING, dating)
            activity.startActivity(intent)
        }

        fun startWithFeedBack(activity: Activity, dating: Dating, feedBack: Boolean) {
            val intent = Intent(activity, DatingSuccessAct::class.java)
            intent.putExtra(KEY_DATING, dating)
            intent.putExtra(KEY_FEEDBACK, feedBack)
            activity.startActivity(intent)
        }
    }

    /**
     * Read from the intent in onCreate before any listener or observer that uses datingUserID is
     * set up.
     */
    private lateinit var mDating: Dating
    private var feedBack = false
    private var feedbackDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dating_success_act)

        UserRepository.getCurrentUserLiveData().observe(this, Observer<User> {
            // If the current user or their avatar URL is null, the loader receives null.
            XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_me), it?.let { UserUtils.avatarUrl(it)?.let {
                quarter -> ImageUrls.withSizeQuarter(quarter)
            } })
        })
        // This has to come before the observer below, which needs datingUserID to choose which
        // user to watch.
        mDating = intent.getParcelableExtra(KEY_DATING)
        this.feedBack = intent.getBooleanExtra(KEY_FEEDBACK, false)
        UserRepository.observeUserLiveData(mDating.datingUserID).observe(this, Observer {
            if(it != null) {
                setActionBarTitle("你与${it.info?.name}的约会")
                XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_other), UserUtils.avatarUrl(it)?.let { ImageUrls.withSizeQuarter(it) })
            }
        })

        findViewById<VDraweeView>(R.id.image_other).setOnClickListener {
            ProfileAct.startProfileById(this, mDating.datingUserID)
        }

        // The inner dating and both of its timestamps must be non-null here, or the !! operators
        // throw and onCreate fails.
        findViewById<VText>(R.id.time_text).text = DateUtils2.formatTimeRange(mDating.dating!!.datingStart!!, mDating.dating!!.datingEnd!!)
        findViewById<VText>(R.id.to_dating).setOnClickListener {
            // Each button records a click event tagged with the other user's ID under this page's
            // ID before it navigates.
            EventTracker.sendModuleClick(pageId(), "e_datedetail_success_invitedate_button", hashMapOf(Pair("other_uid", mDating.datingUserID)))
            DatingTimePickAct.start(this, mDating.datingUserID)
        }
        findViewById<VText>(R.id.to_chat).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_datedetail_success_chat_button", hashMapOf(Pair("other_uid", mDating.datingUserID)))
            MessagesAct.start(this, mDating.datingUserID)
        }
        // This runs on the first onCreate with the flag set, and on a recreation only while the
        // dialog was still open, since the dialog itself is not restored.
        if (feedBack && savedInstanceState?.getBoolean(KEY_FEEDBACK) != false) {
            feedbackDialog = DialogHelper.showDatingFeedbackDialog(mDating.id, this)
        }
        val extras = JSONObject()
        extras.put("other_uid", mDating.datingUserID)
        // The dating status goes into the page extras as a string, next to the other user's ID.
        extras.put("date_type", mDating.dating!!.status.toString())
        pageHelper.pageExtras = extras
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves false when there is no dialog or it was dismissed. For example, if the dialog is
        // dismissed and the screen is then rotated, false is restored, the condition in onCreate
        // fails and no dialog appears.
        outState.putBoolean(KEY_FEEDBACK, feedbackDialog?.isShowing == true)
    }

    override fun pageId(): String {
        // The same page ID is sent with both button click events.
        return "p_dating_detail_view"
    }

}
