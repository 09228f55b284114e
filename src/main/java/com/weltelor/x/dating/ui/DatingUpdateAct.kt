/*
 * Shows one dating proposal between the current user and another user, and lets the current user
 * confirm one of the proposed times, propose new times, reject, or revoke. onCreate reads the
 * Dating from the intent, splits its status into a step and a status, and checks who owns the
 * dating to choose which buttons show. It then shows the times either as read-only pickers or as
 * selectable ones. The timePick and editingTime fields are shared by onSelected, onUnselected and
 * onClick, and updateConfirmButton turns them into the confirm button's state. A successful
 * confirm, reject or revoke opens the main screen on the conversation tab.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingBody
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.TimeRange
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.ImageUrls
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.functions.Consumer
import org.json.JSONObject
import widget.VDraweeView
import widget.VText
import java.util.Date

/**
 * The activity is both the click listener for its four buttons and the select listener for every
 * picker that setupTimePick prepares, so all user input comes back through onClick, onSelected and
 * onUnselected.
 */
class DatingUpdateAct : BaseActivity(), View.OnClickListener, DatingTimePick.OnSelectListener {

    /**
     * Set once in onCreate from the intent extra that start() writes; reading it before onCreate
     * throws because it is lateinit.
     */
    private lateinit var mDating: Dating

    /**
     * The picker the user has currently selected, or null when none is selected; onSelected sets
     * it, onUnselected clears it, and onClick reads its time range when confirming.
     */
    private var timePick: DatingTimePick? = null
    /**
     * Edit mode, toggled by the update_time button; it is left again whenever a picker is
     * selected, so a selection and edit mode do not both persist.
     */
    var editingTime = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dating_update_act)
        // Reloads the current user's avatar each time the live data emits; a null user yields a
        // null URL for the loader.
        UserRepository.getCurrentUserLiveData().observe(this, Observer<User?> { user ->
            XApp.imageLoader.load(findViewById(R.id.image_me), user?.let { UserUtils.avatarUrl(it) }?.let { ImageUrls.withSizeQuarter(it) })
        })

        // The Dating must arrive under KEY_INTENT_DATING, as written by start().
        mDating = intent.getParcelableExtra<Dating>(KEY_INTENT_DATING)
        // The title and the other user's avatar change only when a non-null user arrives; until
        // then the layout defaults stay.
        UserRepository.observeUserLiveData(mDating.datingUserID).observe(this, Observer { user ->
            if (user != null) {
                setActionBarTitle("你与${user.info?.name}的约会")

                XApp.imageLoader.load(findViewById(R.id.image_other), UserUtils.avatarUrl(user)?.let { ImageUrls.withSizeQuarter(it) })
            }
        })

        findViewById<VDraweeView>(R.id.image_other).setOnClickListener {
            ProfileAct.startProfileById(this, mDating.datingUserID, "DatingUpdateAct")
        }
        // The dating's single status value holds both the step and the status; dating must be
        // non-null here.
        val (step, status) = DatingBody.splitStepStatus(mDating.dating!!.status)
        // Four cases are handled: in STEP_FIRST the owner waits and sees read-only times with
        // cancel, while the other user can confirm or update times; in STEP_SECOND the roles swap,
        // the owner confirms without update_time and the other user waits with cancel.
        if (step == DatingBody.STEP_FIRST && status == DatingBody.STATUS_NORMAL) {
            if (DatingHelper.isOwner(mDating)) {
                findViewById<VText>(R.id.dating_time_title).setText(getString(R.string.dating_time_title_send))
                findViewById<VText>(R.id.dating_text).setText(getString(R.string.dating_other_confirm_text))
                findViewById<LinearLayout>(R.id.confirm_container).visibility = View.GONE
                findViewById<VText>(R.id.cancel).visibility = View.VISIBLE
                findViewById<VText>(R.id.update_time).visibility = View.GONE
                showProposedTimes()
            } else {
                findViewById<VText>(R.id.dating_time_title).setText(getString(R.string.dating_time_title_to_confirm))
                findViewById<VText>(R.id.dating_text).setText(getString(R.string.dating_me_confirm_text))
                findViewById<LinearLayout>(R.id.confirm_container).visibility = View.VISIBLE
                findViewById<VText>(R.id.cancel).visibility = View.GONE
                findViewById<VText>(R.id.update_time).visibility = View.VISIBLE
                showSelectableTimes()
            }
        } else if (step == DatingBody.STEP_SECOND && status == DatingBody.STATUS_NORMAL) {
            if (DatingHelper.isOwner(mDating)) {
                findViewById<VText>(R.id.dating_time_title).setText(getString(R.string.dating_time_title_to_confirm))
                findViewById<VText>(R.id.dating_text).setText(getString(R.string.dating_me_confirm_text))
                findViewById<LinearLayout>(R.id.confirm_container).visibility = View.VISIBLE
                findViewById<VText>(R.id.cancel).visibility = View.GONE
                findViewById<VText>(R.id.update_time).visibility = View.GONE
                showSelectableTimes()
            } else {
                findViewById<VText>(R.id.dating_time_title).setText(getString(R.string.dating_time_title_send))
                findViewById<VText>(R.id.dating_text).setText(getString(R.string.dating_other_confirm_text))
                findViewById<LinearLayout>(R.id.confirm_container).visibility = View.GONE
                findViewById<VText>(R.id.cancel).visibility = View.VISIBLE
                findViewById<VText>(R.id.update_time).visibility = View.GONE
                showProposedTimes()
            }
        } else {
            // Any other step/status pair, such as a status other than STATUS_NORMAL, only changes
            // the text; pickers and buttons keep their layout state.
            findViewById<VText>(R.id.dating_text).setText(getString(R.string.dating_text_status_unkonown))
        }

        // All four buttons share one handler, onClick, which tells them apart by view id.
        findViewById<VText>(R.id.confirm).setOnClickListener(this)
        // Starts disabled; updateConfirmButton enables it once a picker is selected or edit mode is
        // on.
        findViewById<VText>(R.id.confirm).isEnabled = false
        findViewById<VText>(R.id.reject).setOnClickListener(this)
        findViewById<VText>(R.id.cancel).setOnClickListener(this)
        findViewById<VText>(R.id.update_time).setOnClickListener(this)

        // Page extras for analytics: the other user's id and the raw status value as a string.
        val ext = JSONObject()
        ext.put("other_uid", mDating.datingUserID)
        ext.put("date_type", mDating.dating!!.status.toString())
        pageHelper.setPageExtras(ext)
    }

    /**
     * Makes the picker visible in select mode with the given range and registers this activity as
     * its listener, so its selection changes reach onSelected and onUnselected.
     */
    private fun setupTimePick(timePick: DatingTimePick, start: Date, end: Date) {
        timePick.visibility = View.VISIBLE
        timePick.setMode(DatingTimePick.MODE_SELECT)
        timePick.setTimeRangeBetween(start, end)
        timePick.setOnSelectListener(this)
    }

    // Shows the proposed times as read-only pickers.
    private fun showProposedTimes() {
        // A null list shows no pickers; indexes 0–3 fill picktime_1 to picktime_4 and any later
        // entries are ignored. Each start and end must be non-null.
        val times = mDating.datingTime ?: return
        for (i in 0 until times.size) {
            when (i) {
                0 -> {
                    setupTimePick(findViewById<DatingTimePick>(R.id.picktime_1), times[i].start!!, times[i].end!!)
                    // Disabling after setupTimePick keeps the times visible without allowing them
                    // to be selected; restoreLayout is called after the picker is disabled.
                    findViewById<DatingTimePick>(R.id.picktime_1).isEnabled = false
                    findViewById<DatingTimePick>(R.id.picktime_1).restoreLayout()
                }
                1 -> {
                    setupTimePick(findViewById<DatingTimePick>(R.id.picktime_2), times[i].start!!, times[i].end!!)
                    findViewById<DatingTimePick>(R.id.picktime_2).isEnabled = false
                    findViewById<DatingTimePick>(R.id.picktime_2).restoreLayout()
                }
                2 -> {
                    setupTimePick(findViewById<DatingTimePick>(R.id.picktime_3), times[i].start!!, times[i].end!!)
                    findViewById<DatingTimePick>(R.id.picktime_3).isEnabled = false
                    findViewById<DatingTimePick>(R.id.picktime_3).restoreLayout()
                }
                3 -> {
                    setupTimePick(findViewById<DatingTimePick>(R.id.picktime_4), times[i].start!!, times[i].end!!)
                    findViewById<DatingTimePick>(R.id.picktime_4).isEnabled = false
                    findViewById<DatingTimePick>(R.id.picktime_4).restoreLayout()
                }
            }
        }
    }

    // Shows the proposed times that are still selectable, leaving out those already confirmed between both users.
    private fun showSelectableTimes() {
        // Collects the times that may still be offered; those for which DateUtils2.isStartingSoon
        // returns true are dropped first.
        val candidates = mutableListOf<TimeRange>()
        // Unlike showProposedTimes, this expects datingTime to be non-null.
        val datingTime = mDating.datingTime!!
        for (item in datingTime) {
            if (!DateUtils2.isStartingSoon(item)) {
                candidates.add(item)
            }
        }

        // Runs only after the confirmed times load, and closes over candidates. Removal relies on
        // TimeRange equality; for example, candidates [A, B, C] with confirmed [B] put A in
        // picktime_1 and C in picktime_2. With no candidates left, no picker is shown.
        fun initPickTime(confirmed: List<TimeRange>?) {
            confirmed?.let {
                for (item in confirmed) {
                    if (candidates.contains(item)) {
                        candidates.remove(item)
                    }
                }
            }
            // Only four pickers exist, so candidates beyond the fourth are not shown. Only the
            // first one gets STATUS_SELECTED.
            for (i in 0 until candidates.size) {
                when (i) {
                    0 -> {
                        setupTimePick(findViewById<DatingTimePick>(R.id.picktime_1), candidates[i].start!!, candidates[i].end!!)
                        // Only picktime_1 is preselected.
                        findViewById<DatingTimePick>(R.id.picktime_1).setSelectStatus(DatingTimePick.STATUS_SELECTED)
                    }
                    1 -> {
                        setupTimePick(findViewById<DatingTimePick>(R.id.picktime_2), candidates[i].start!!, candidates[i].end!!)
                    }
                    2 -> {
                        setupTimePick(findViewById<DatingTimePick>(R.id.picktime_3), candidates[i].start!!, candidates[i].end!!)
                    }
                    3 -> {
                        setupTimePick(findViewById<DatingTimePick>(R.id.picktime_4), candidates[i].start!!, candidates[i].end!!)
                    }
                }
            }
        }

        // The query key is both user ids joined by a comma, with the current user first, e.g.
        // "12,34".
        // Results are delivered on the main thread because initPickTime touches views. On error
        // the message is shown and the pickers are set up without the confirmed times.
        addDisposable(DatingRepository.getInstance().getDatingTimes("${AccountRepository.getUserId()},${mDating.datingUserID}").compose(RxUtils.ioMainTransformer())
                .subscribe(Consumer {
                    // A null result is treated the same as having no confirmed times.
                    initPickTime(it?.confirmed)
                }, Consumer<Throwable> { t ->
                    initPickTime(null)
                    // The first handler receives a message and shows it as a long toast; the
                    // second shows a fixed short toast.
                    ErrorHandler2.dispatch(t,
                            { _, msg -> ToastUtil.showLongToast(msg) }
                    ) { _, _ ->
                        ToastUtil.showShortToast("网络出错了～")
                    }
                }))
    }

    /**
     * Buttons that are hidden for the current case never reach this handler.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // A selected picker takes priority over edit mode; with neither set, the button is
            // disabled by updateConfirmButton and does nothing.
            R.id.confirm -> {
                if (timePick != null) {
                    // The tracking event is sent before the request, so it is recorded whether or
                    // not the confirm succeeds.
                    EventTracker.sendModuleClick(pageId(), "e_datedetail_confirm_confirm_button", hashMapOf("other_uid" to mDating.datingUserID))

                    val datingId = mDating.id
                    // The confirmed range is the one held by the picker the user last selected.
                    val timeRange = timePick?.getTimeRange()!!
                    addDisposable(DatingRepository.getInstance().confirmDating(datingId, timeRange)
                            .subscribe(Consumer {
                                // On success the user is sent to the conversation tab of the main
                                // screen.
                                MainAct.FACTORY.start(this, MainFragmentFactory.MainTab.CONVERSATION, true)
                            }, Consumer<Throwable> { t ->
                                ErrorHandler2.dispatch(t,
                                        { _, msg -> ToastUtil.showLongToast(msg) }
                                ) { _, _ ->
                                    ToastUtil.showShortToast("网络出错了～")
                                }
                            }))
                } else if (editingTime) {
                    // In edit mode confirm opens the time-picking screen for this dating instead
                    // of sending a time.
                    DatingTimePickAct.startWithDating(this, mDating)
                }
            }
            R.id.reject -> {
                // Reject and cancel only open a confirmation dialog; the click is tracked right
                // away, even if the dialog is dismissed.
                showRejectDialog()
                EventTracker.sendModuleClick(pageId(), "e_datedetail_confirm_reject_button", hashMapOf("other_uid" to mDating.datingUserID))
            }
            R.id.cancel -> {
                showRevokeDialog()
                EventTracker.sendModuleClick(pageId(), "e_datedetail_wait_cancel_button", hashMapOf("other_uid" to mDating.datingUserID))
            }
            R.id.update_time -> {
                // Each press toggles edit mode, and the button's background and text color show
                // the current mode before the confirm button is updated.
                if (editingTime) {
                    editingTime = false
                    findViewById<VText>(R.id.update_time).setBackground(resources.getDrawable(R.drawable.rect_rounded_picktime))
                    findViewById<VText>(R.id.update_time).setTextColor(resources.getColor(R.color.text_color_title))
                    updateConfirmButton()
                } else {
                    // Entering edit mode sets any selected picker's status back to unselected.
                    timePick?.setSelectStatus(DatingTimePick.STATUS_UNSELECTED)
                    editingTime = true
                    findViewById<VText>(R.id.update_time).setBackground(resources.getDrawable(R.drawable.rect_rounded_picktime_selected))
                    findViewById<VText>(R.id.update_time).setTextColor(resources.getColor(R.color.text_color_red))
                    updateConfirmButton()
                }
            }
        }
    }

    /**
     * Asks before revoking, using a custom layout in an AlertDialog that also closes on an outside
     * touch. Confirm revokes with an empty second argument; on success it navigates and then
     * dismisses, and on error it dismisses and then reports the failure.
     */
    private fun showRevokeDialog() {
        val dialogContext = this
        val revokeLayout = LayoutInflater
                .from(dialogContext).inflate(R.layout.dating_revoke_dialog_layout, null)
        val confirmText = revokeLayout.findViewById<TextView>(R.id.confirm_to_revoke)
        val cancelText = revokeLayout.findViewById<TextView>(R.id.cancel)
        val alertDialog = AlertDialog.Builder(dialogContext)
                .setView(revokeLayout).create()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()

        cancelText.setOnClickListener {
            alertDialog.dismiss()
        }
        confirmText.setOnClickListener {
            DatingRepository.getInstance().revokeDating(mDating.id, "")
                    .subscribe(Consumer {
                        MainAct.FACTORY.start(this, MainFragmentFactory.MainTab.CONVERSATION, true)
                        alertDialog.dismiss()
                    }, Consumer { t ->
                        alertDialog.dismiss()
                        ErrorHandler2.dispatch(t,
                                { _, msg -> ToastUtil.showLongToast(msg) }
                        ) { _, _ ->
                            ToastUtil.showShortToast("网络出错了～")
                        }
                    })
        }
    }

    /**
     * Same flow as showRevokeDialog, but confirm calls rejectDating with only the dating id.
     */
    private fun showRejectDialog() {
        val dialogContext = this
        val rejectLayout = LayoutInflater
                .from(dialogContext).inflate(R.layout.dating_reject_dialog_layout, null)
        val confirmText = rejectLayout.findViewById<TextView>(R.id.confirm_to_reject)
        val cancelText = rejectLayout.findViewById<TextView>(R.id.cancel)
        val alertDialog = AlertDialog.Builder(dialogContext)
                .setView(rejectLayout).create()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()

        cancelText.setOnClickListener {
            alertDialog.dismiss()
        }
        confirmText.setOnClickListener {
            DatingRepository.getInstance().rejectDating(mDating.id)
                    .subscribe(Consumer {
                        MainAct.FACTORY.start(this, MainFragmentFactory.MainTab.CONVERSATION, true)
                        alertDialog.dismiss()
                    }, Consumer { t ->
                        alertDialog.dismiss()
                        ErrorHandler2.dispatch(t,
                                { _, msg -> ToastUtil.showLongToast(msg) }
                        ) { _, _ ->
                            ToastUtil.showShortToast("网络出错了～")
                        }
                    })

        }
    }

    /**
     * Called by a picker when it becomes selected. It leaves edit mode and resets the update_time
     * styling before storing the new picker.
     */
    override fun onSelected(pick: DatingTimePick?) {
        if (editingTime) {
            editingTime = false
            findViewById<VText>(R.id.update_time).setBackground(resources.getDrawable(R.drawable.rect_rounded_picktime))
            findViewById<VText>(R.id.update_time).setTextColor(resources.getColor(R.color.text_color_title))
        }
        // Only one picker stays selected: the previous one is set back to STATUS_UNSELECTED before the new
        // one is stored. Picking a time also leaves edit mode.
        if (timePick != null && timePick != pick) {
            timePick?.setSelectStatus(DatingTimePick.STATUS_UNSELECTED)
        }
        timePick = pick
        updateConfirmButton()
    }

    /**
     * Clears the selection whichever picker reports it; the confirm button stays enabled only if
     * edit mode is on.
     */
    override fun onUnselected(pick: DatingTimePick?) {
        timePick = null
        updateConfirmButton()
    }

    /**
     * Keeps the rule that confirm is enabled exactly when a picker is selected or edit mode is on.
     * Enabling is skipped when already enabled, while disabling always reapplies the disabled
     * background.
     */
    private fun updateConfirmButton() {
        if (timePick != null || editingTime) {
            if (!findViewById<VText>(R.id.confirm).isEnabled) {
                findViewById<VText>(R.id.confirm).isEnabled = true
                findViewById<VText>(R.id.confirm).setBackground(resources.getDrawable(R.drawable.rect_rounded_confirm))
            }
        } else {
            findViewById<VText>(R.id.confirm).isEnabled = false
            findViewById<VText>(R.id.confirm).setBackground(resources.getDrawable(R.drawable.rect_rounded_confirm_disable))
        }
    }

    /**
     * Page id used for the page's analytics and as the page for every module-click event sent from
     * onClick.
     */
    override fun pageId(): String = "p_dating_detail_view"

    companion object {
        const val TAG = "DatingUpdateAct"

        /**
         * Resolves to "DatingUpdateAct.Dating"; start() writes this key and onCreate reads it.
         */
        private const val KEY_INTENT_DATING = "$TAG.Dating"

        /**
         * Puts the Dating into the intent under KEY_INTENT_DATING, which onCreate requires, and
         * starts the activity.
         */
        fun start(activity: Activity, dating: Dating) {
            val intent = Intent(activity, DatingUpdateAct::class.java)
            intent.putExtra(KEY_INTENT_DATING, dating)
            activity.startActivity(intent)
        }
    }
}
