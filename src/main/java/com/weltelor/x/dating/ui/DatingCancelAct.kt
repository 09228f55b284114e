/*
 * Screen where the user picks one of four cancellation reasons and then confirms cancelling a
 * date. The Dating arrives as an intent extra written by start. The confirm button stays disabled
 * until selectReason records a choice in selectedReason, which holds at most one highlighted
 * reason. On confirm, the chosen reason's text goes to DatingRepository.cancelDating. On success,
 * emitLastMatch is called with the date's id and the main screen opens on the conversation tab.
 * Errors go to ErrorHandler2.dispatch with two toast callbacks: one shows the message it passes,
 * the other a fixed network text.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import io.reactivex.functions.Consumer
import org.json.JSONObject
import widget.VText

class DatingCancelAct : BaseActivity(), View.OnClickListener {
    /**
     * Filled only from the extra that start writes.
     */
    private lateinit var mDating: Dating
    /**
     * The highlighted reason view, or null when none is picked; its text becomes the cancel
     * reason.
     */
    var selectedReason: TextView? = null

    override fun pageId(): String {
        return "p_cancel_dateing_view"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dating_cancel_act)
        setActionBarTitle(getString(R.string.dating_cancel_act_title))
        mDating = intent.getParcelableExtra(KEY_INTENT_DATING)


        findViewById<VText>(R.id.reason_1).setOnClickListener(this)
        findViewById<VText>(R.id.reason_2).setOnClickListener(this)
        findViewById<VText>(R.id.reason_3).setOnClickListener(this)
        findViewById<VText>(R.id.reason_4).setOnClickListener(this)
        findViewById<VText>(R.id.cancel).setOnClickListener(this)
        // Disabled until selectReason records a choice.
        findViewById<VText>(R.id.cancel).isEnabled = false

        // Attaches the other user's id as page extras, the same id the confirm click is tracked
        // with.
        pageHelper.pageExtras = JSONObject().apply {
            put("other_uid", mDating.datingUserID)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The cast relies on the four reason views being TextViews; onCreate looks them up as
            // VText.
            R.id.reason_1, R.id.reason_2, R.id.reason_3, R.id.reason_4 -> selectReason(v as TextView)
            R.id.cancel -> {
                // The click is tracked before the request starts, so it is counted even if
                // cancelling fails.
                EventTracker.sendModuleClick(pageId(), "e_datedetail_cancel_confirm_button", hashMapOf("other_uid" to mDating.datingUserID))
                showProgressDialog()
                val repository = DatingRepository.getInstance()
                // The button is enabled only while a reason is selected, so the text sent is the
                // label of the chosen reason view.
                addDisposable(repository.cancelDating(mDating.id, selectedReason?.text.toString())
                        .subscribe(Consumer<Dating> {
                            hideProgressDialog()
                            DatingRepository.getInstance().emitLastMatch(mDating.id)


                            // The next screen is opened from here instead of this activity being
                            // finished.
                            MainAct.FACTORY.start(this@DatingCancelAct, MainFragmentFactory.MainTab.CONVERSATION, true)

                        }, Consumer<Throwable> {
                            // The progress dialog is hidden on both paths so it never stays up
                            // after the request ends.
                            hideProgressDialog()
                            ErrorHandler2.dispatch(it,
                                    { _, message -> ToastUtil.showLongToast(message) },
                                    { _, _ -> ToastUtil.showShortToast("网络出错了～") })

                        }))
            }
        }
    }

    /**
     * Handles three cases. With nothing selected, the tapped view is highlighted. Tapping the
     * selected view again clears the selection. Tapping another view moves the highlight. For
     * example, with reason_1 selected, tapping reason_3 resets reason_1 to the plain drawable and
     * title color and marks reason_3 red.
     */
    private fun selectReason(textView: TextView) {
        when (selectedReason) {
            null -> {
                textView.background = resources.getDrawable(R.drawable.rect_rounded_picktime_selected)
                textView.setTextColor(resources.getColor(R.color.text_color_red))
                selectedReason = textView
            }
            // Views do not override equals, so this branch matches only when the same view
            // instance was tapped again.
            textView -> {
                textView.background = resources.getDrawable(R.drawable.rect_rounded_picktime)
                textView.setTextColor(resources.getColor(R.color.text_color_title))
                selectedReason = null
            }
            else -> {
                selectedReason?.background = resources.getDrawable(R.drawable.rect_rounded_picktime)
                selectedReason?.setTextColor(resources.getColor(R.color.text_color_title))
                textView.background = resources.getDrawable(R.drawable.rect_rounded_picktime_selected)
                textView.setTextColor(resources.getColor(R.color.text_color_red))
                selectedReason = textView
            }
        }

        // After every tap, the button's enabled state and color follow selectedReason, grey when
        // it is null.
        findViewById<VText>(R.id.cancel).isEnabled = selectedReason != null
        if (selectedReason == null) {
            findViewById<VText>(R.id.cancel).setTextColor(resources.getColor(R.color.text_color_grey))
        } else {
            findViewById<VText>(R.id.cancel).setTextColor(resources.getColor(R.color.text_color_title))
        }
    }

    companion object {
        private const val TAG = "DatingCancelAct"
        /**
         * Shared by start and onCreate so the extra written is the one read back.
         */
        private const val KEY_INTENT_DATING = "DatingCancelAct.dating"

        /**
         * The Dating is read back with getParcelableExtra in onCreate, so it travels as a
         * Parcelable.
         */
        fun start(activity: Activity, dating: Dating) {
            val intent = Intent(activity, DatingCancelAct::class.java)
            intent.putExtra(KEY_INTENT_DATING, dating)
            activity.startActivity(intent)
        }
    }
}
