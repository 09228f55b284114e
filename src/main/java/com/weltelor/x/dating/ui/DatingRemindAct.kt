/*
 * Shows a full-screen reminder that a dating with another user is starting, rings until the
 * ringing stops, and lets the user join the video chat or leave. The start function launches the
 * activity directly while the app is in the foreground, and through a PendingIntent otherwise.
 * onCreate reads the extras and fills in the other user's name and avatar. It then starts ringing
 * through CallRingManager, whose stop listener closes the screen. A push status of "cancel" for
 * this dating also closes it, and onDestroy stops the ringing.
 */
package com.weltelor.x.dating.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.x.app.AppEventBus
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.x.utils.image.observeIgnoringResult
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.dating.service.CallRingManager
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.repository.UserRepository
import io.reactivex.functions.Consumer
import widget.VDraweeView
import widget.VText

class DatingRemindAct: BaseActivity() {

    companion object {
        private const val REQUEST_CODE = 10100
        private const val KEY_OTHER_USER_ID = "DatingRemindAct.otherUserID"
        private const val KEY_DATING_ID = "DatingRemindAct.datingID"
        private const val KEY_START_TIMESTAMP = "DatingRemindAct.startTimeStamp"

        fun start(context: Context, otherUserID: Long, datingID: Long, startTimeStamp: Long) {
            // Both branches build the same intent; only the way it is sent depends on whether the
            // app is in the foreground.
            if (AppEventBus.isForeground()) {
                val intent = Intent(context, DatingRemindAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(KEY_OTHER_USER_ID, otherUserID)
                intent.putExtra(KEY_DATING_ID, datingID)
                intent.putExtra(KEY_START_TIMESTAMP, startTimeStamp)
                context.startActivity(intent)
            }
            else {
                // In the background the activity is launched through a PendingIntent
                val intent = Intent(context, DatingRemindAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(KEY_OTHER_USER_ID, otherUserID)
                intent.putExtra(KEY_DATING_ID, datingID)
                intent.putExtra(KEY_START_TIMESTAMP, startTimeStamp)
                // Launches for different datings share the fixed request code, so the extras of the
                // pending intent are replaced on each launch.
                val pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                try {
                    pendingIntent.send()
                }
                catch (ignore: PendingIntent.CanceledException) { }
            }
        }
    }

    /**
     * These defaults remain when an extra is missing, so a missing user or dating ID shows up as
     * -1 and a missing start time as 0.
     */
    private var otherUserId = -1L
    private var datingId = -1L
    private var startTimeStamp = 0L

    /**
     * This is assigned near the end of onCreate, after the join click listener is set. The
     * listener reads it only on a tap, which comes after onCreate has finished.
     */
    private lateinit var datingLiveData: LiveData<ApiResponse<MutableList<Dating>>>

    /**
     * Makes repeated taps on the join button register only one observer on the datings.
     */
    private var joinObserving = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dating_remind_act)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        StatusBarUtils.setupStatusBar(this)

        otherUserId = intent.getLongExtra(KEY_OTHER_USER_ID, -1)
        datingId = intent.getLongExtra(KEY_DATING_ID, -1)
        startTimeStamp = intent.getLongExtra(KEY_START_TIMESTAMP, 0)

        UserRepository.observeUserLiveData(otherUserId).observe(this, Observer {
            if(it != null){
                it.info?.let {info ->
                    val he = if ("male" == info.gender) "他" else "她"
                    findViewById<VText>(R.id.remind_text).text = getString(R.string.dating_text_remind, info.name, he)
                    // When the user has no avatar, the chain yields null and that null is passed
                    // to the loader.
                    XApp.imageLoader.load(findViewById<VDraweeView>(R.id.image_other), info.avatar?.image?.url?.let {
                        ImageUrls.withSizeQuarter(it)
                    })
                }
            }
        })
        findViewById<ImageView>(R.id.exit).setOnClickListener {
            finish()
        }
        findViewById<VText>(R.id.to_dating).setOnClickListener {
            if (joinObserving) return@setOnClickListener
            joinObserving = true
            // Opens the video chat with the first dating in the list. A null or empty list is
            // ignored and observing continues, so a later non-empty result can still start the
            // chat.
            datingLiveData.observeSuccess(Consumer {
                if (!isFinishing && it != null && it.isNotEmpty()) {
                    VideoChatActivity.start(this, it[0])
                    finish()
                }
            })
        }

        datingLiveData = DatingRepository.getInstance().getDatingsLiveByUser(otherUserId).observeIgnoringResult(this)

        // When the ringing stops on its own, the reminder closes unless it is already finishing.
        CallRingManager.getInstance().setOnStopListener(Runnable {
            if (!isFinishing) {
                finish()
            }
        })

        // Ringing is given the dating start time that was read from the extras.
        CallRingManager.getInstance().startRinging(startTimeStamp)

        observeDatingCancel()
    }

    private fun observeDatingCancel() {
        addDisposable(DatingRepository.getInstance().observeDatingPushStatus().subscribe {
            // Each pushed item pairs a dating ID with a status. Only a "cancel" for this
            // activity's dating closes the screen.
            if (it.first == datingId && "cancel" == it.second && !isFinishing) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Stopping in onDestroy ends the ringing however the activity closes, whether by exit,
        // join, cancel or the system.
        CallRingManager.getInstance().stop()
        super.onDestroy()
    }
}
