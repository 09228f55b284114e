/*
 * Shows a party entry card whose content depends on the status of the party info that
 * MaskedPartyViewModel publishes. onViewCreated wires the adapter and click handler, subscribes to
 * the view model's LiveData and requests the first load. Each partyLiveData emission updates the
 * title and count, then status 1 shows the enrollment panel with avatars and an optional
 * countdown, and status 2 shows a scrolling message list. Three CountDownTimer fields drive the
 * periodic work; each is created only while its field is null, and onDestroyView cancels and
 * clears all three. A roomLiveData emission instead requests calendar permission and adds a
 * reminder event.
 */
package com.weltelor.x.main.recommends.maskedparty

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.app.utils.CalendarHelper
import com.weltelor.app.utils.TimeUtils2
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.base.fragment.TaskHost
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.masked_party.data.PartyBaseInfoResp
import com.weltelor.x.masked_party.data.ShowUsers
import com.weltelor.x.masked_party.ui.enter.PartyEnterUserBinder
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.utils.diff.DiffCallback
import com.weltelor.x.view.MaskedPartyView
import com.garvolia.common.android.animation.BaseApplication
import kotlin.random.Random
import me.drakeet.multitype.MultiTypeAdapter

class MaskedPartyFragment : BaseFragment() {

    private lateinit var viewModel: MaskedPartyViewModel

    /**
     * Each timer field also acts as a guard: the code that starts a timer checks for null first,
     * so a repeated emission does not start a second timer of the same kind.
     */
    private var rollingTimer: CountDownTimer? = null
    private var countdownTimer: CountDownTimer? = null
    private var avatarRefreshTimer: CountDownTimer? = null

    /**
     * Feeds the message RecyclerView; the PartyEnterUserBinder.Model binder is registered in
     * setupViews before any items are set.
     */
    private val rollingAdapter = MultiTypeAdapter()

    /**
     * Resolved once, on first use, from the current view. List position matches delayTimes, so
     * slot 1 gets delay 0, slot 2 gets 200 and so on.
     */
    private val avatarViews: ArrayList<MaskedPartyView> by lazy {
        arrayListOf<MaskedPartyView>(
            requireView().findViewById(R.id.star_act_center_avatar_1),
            requireView().findViewById(R.id.star_act_center_avatar_2),
            requireView().findViewById(R.id.star_act_center_avatar_3),
            requireView().findViewById(R.id.star_act_center_avatar_4),
            requireView().findViewById(R.id.star_act_center_avatar_5),
            requireView().findViewById(R.id.star_act_center_avatar_6),
            requireView().findViewById(R.id.star_act_center_avatar_7),
            requireView().findViewById(R.id.star_act_center_avatar_8),
        )
    }

    /**
     * Starts at 7 so that the first pickNextUser call moves to index 8, the first user that
     * bindEnrollState did not place into the eight slots.
     */
    var rollIndex = 7
    /**
     * Per-slot delays handed to showWithDelay; there is one entry for each of the eight avatar
     * views, so bindEnrollState can index it by slot position.
     */
    private val delayTimes: ArrayList<Long> by lazy {
        arrayListOf<Long>(0, 200, 800, 430, 750, 700, 600, 300)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.masted_party_frag, container, false)
    }

    override fun pageId(): String {
        return "p_maskchat"
    }

    /**
     * Order matters: the view model must exist before observers attach, and the adapter must be
     * set before an emission fills it. loadPartyInfo comes last so its result reaches the
     * registered observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        setupViews()
        observeViewModel()
        viewModel.loadPartyInfo()
    }

    private fun observeViewModel() {
        // Every room emission leads straight to the calendar permission request and reminder.
        viewModel.roomLiveData.observe(viewLifecycleOwner, Observer {
            requestPermission(it)
        })
        viewModel.partyLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_title).also { tv ->
                tv.text = it.desc
            }
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_title).also { tv ->
                tv.visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_count).also { tv ->
                tv.visibility = View.VISIBLE
            }
            // A null enrollNum is shown as 0 in the text, but the check below hides the count only
            // when enrollNum is exactly 0, so a null count stays visible as 0.
            val countStr = if (it.partyStatus == 2) {
                getString(R.string.party_star_count, it.enrollNum ?: 0)
            } else {
                getString(R.string.party_enroll_count, it.enrollNum ?: 0)
            }
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_count).also { tv ->
                tv.text = countStr
            }
            if (it.enrollNum == 0) {
                requireView().findViewById<TextView>(R.id.masted_party_enter_act_count).also { tv ->
                    tv.visibility = View.INVISIBLE
                }
            }
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_action).also { tv ->
                tv.text = it.buttonText
            }
            // Status 1 tracks the apply module view and shows the enrollment panel; status 2 below
            // shows the rolling messages instead.
            if (it.partyStatus == 1) {
                EventTracker.sendModuleView(pageId(), "e_maskchat_apply")
                bindEnrollState(it)
            }
            if (it.partyStatus == 2) {
                // Milliseconds until 22:00, counted from the start of today as returned by
                // TimeUtils2. At 21:30 this is 30 minutes, and the event reports 30; after 22:00
                // the value is negative.
                val time = TimeUtils2.todayStart().time + 22 * 60 * 60 * 1000 - System.currentTimeMillis()
                EventTracker.sendModuleView(
                    pageId(), "e_maskchat_enter_chatroom", arrayMapOf(
                        "maskchat_chatroom_user_number" to it?.enrollNum,
                        "maskchat_enter_countdown" to (time / 1000 / 60)
                    )
                )
                showRollingMessages(it)
            }
        })
        // On logout the countdown and rolling timers are cancelled and cleared, so a later
        // emission can create new ones. The avatar refresh timer is left running.
        addDisposable(
            AccountRepository.observeUserLogout()
                .subscribe {
                    countdownTimer?.cancel()
                    countdownTimer = null
                    rollingTimer?.cancel()
                    rollingTimer = null
                }
        )
    }

    /**
     * Called for every roomLiveData emission; the party argument is not read.
     */
    private fun requestPermission(party: PartyBaseInfoResp) {
        PermissionUtils.requestPermissions(context as BaseActivity, PermissionUtils.CALENDAR_PERMISSIONS, { permission ->
            val time = TimeUtils2.todayStart().time + 21 * 60 * 60 * 1000
            CalendarHelper.getInstance()
                .addCalendarEvent(
                    BaseApplication.instance,
                    "[示例应用]今晚的蒙面聚会9点开始",
                    time,
                    time + 60 * 60 * 1000,
                    5
                )
        }, false, false)
    }

    /**
     * Switches the card to the message view and hides the avatar panel and the countdown text.
     */
    private fun showRollingMessages(party: PartyBaseInfoResp) {
        requireView().findViewById<RecyclerView>(R.id.masted_party_enter_act_rv).also { rv ->
            rv.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.masted_party_enter_act_action).also { tv ->
            tv.visibility = View.VISIBLE
        }
        requireView().findViewById<ConstraintLayout>(R.id.masted_party_enter_act_avatar).also { layout ->
            layout.visibility = View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.masted_party_frag_time).also { tv ->
            tv.visibility = View.INVISIBLE
        }
        // Works on a shuffled copy, so each call shows a new order. When rollingMsg is null, the
        // method stops after the visibility changes and the adapter keeps its items.
        val msgs = party.rollingMsg?.shuffled() ?: return
        // index holds the position of the last message put on screen; starting at 10 means the
        // window first holds msgs[0] to msgs[9].
        var index = 10
        val models = arrayListOf<PartyEnterUserBinder.Model>()
        // With ten or fewer messages everything fits, so the list is shown once and no timer runs.
        if (msgs.size <= index) {
            msgs.forEach {
                models.add(
                    PartyEnterUserBinder.Model(
                        it.avatar ?: "",
                        it.barrageContent ?: ""
                    )
                )
            }
            rollingAdapter.items = models
            rollingAdapter.notifyDataSetChanged()
        } else {
            val msgs4Show = msgs.take(index).toMutableList()
            msgs4Show.forEach {
                models.add(
                    PartyEnterUserBinder.Model(
                        it.avatar ?: "",
                        it.barrageContent ?: ""
                    )
                )
            }
            rollingAdapter.items = models
            rollingAdapter.notifyDataSetChanged()
            // Only one rolling timer exists. If it is already running, a later call replaces the
            // adapter items with the new first ten, while the timer keeps cycling the messages and
            // window it captured.
            if (rollingTimer == null) {
                // Long.MAX_VALUE makes the timer tick every two seconds until it is cancelled.
                rollingTimer = object : CountDownTimer(Long.MAX_VALUE, 2000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Each tick moves the window one step and drops the oldest entry at the
                        // head. With 12 messages the first tick appends msgs[10] and the next
                        // msgs[11]; then index wraps to 0 and msgs[0] follows.
                        index++
                        if (index >= msgs.size) {
                            index = 0
                        }
                        msgs4Show.removeAt(0)
                        msgs4Show.add(msgs[index])
                        val newItems = arrayListOf<PartyEnterUserBinder.Model>()
                        msgs4Show.forEach {
                            newItems.add(
                                PartyEnterUserBinder.Model(
                                    it.avatar ?: "",
                                    it.barrageContent ?: ""
                                )
                            )
                        }
                        // The diff between the current items and the new window is dispatched
                        // before the new items are swapped in.
                        val diffCallback = DiffCallback(rollingAdapter.items.filterNotNull(), newItems)
                        DiffUtil.calculateDiff(diffCallback, true)
                            .dispatchUpdatesTo(rollingAdapter)
                        rollingAdapter?.items = newItems
                        rollingAdapter?.notifyDataSetChanged()
                        // Scrolling by a very large distance over 100 ms moves the list to its
                        // end, so the newest appended message comes into view.
                        requireView().findViewById<RecyclerView>(R.id.masted_party_enter_act_rv).smoothScrollBy(
                            0,
                            1000000,
                            null,
                            100
                        )
                    }

                    override fun onFinish() {
                    }
                }
                rollingTimer?.start()
            }
        }
    }

    /**
     * Switches the card to the enrollment view and hides the message list.
     */
    private fun bindEnrollState(party: PartyBaseInfoResp) {
        requireView().findViewById<ConstraintLayout>(R.id.masted_party_enter_act_avatar).also { layout ->
            layout.visibility = View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.masted_party_enter_act_rv).also { rv ->
            rv.visibility = View.INVISIBLE
        }
        // Only a user marked enrolled sees the countdown; isEnrolled false or null shows the
        // action button instead.
        if (party.isEnrolled == true) {
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_action).also { tv ->
                tv.visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.masted_party_frag_time).also { tv ->
                tv.visibility = View.VISIBLE
            }
            if (countdownTimer == null) {
                // The duration passed is the current epoch time in milliseconds, so the timer
                // keeps ticking once per second. It stops through the left check below or through
                // a cancel elsewhere.
                countdownTimer = object : CountDownTimer(System.currentTimeMillis(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // startTime is read as epoch seconds and compared with the current time
                        // divided by 1000. When startTime is null, 10000 is used, which gives a
                        // negative left value and triggers the reload at once.
                        val end = party.startTime?.toLong() ?: 10000L
                        val begin = System.currentTimeMillis() / 1000
                        val left = end - begin
                        requireView().findViewById<TextView>(R.id.masted_party_frag_time)
                            .also { tv ->
                                tv.text = "${party.buttonText} ${formatCountdown(left)}"
                            }
                        // Once the start time is reached, the countdown stops and party info is
                        // reloaded, so the next emission can switch the card to the following
                        // status.
                        if (left <= 0) {
                            countdownTimer?.cancel()
                            viewModel.loadPartyInfo()
                        }
                    }

                    override fun onFinish() {
                    }

                }
                countdownTimer?.start()
            }
        } else {
            requireView().findViewById<TextView>(R.id.masted_party_frag_time).also { tv ->
                tv.visibility = View.INVISIBLE
            }
            requireView().findViewById<TextView>(R.id.masted_party_enter_act_action).also { tv ->
                tv.visibility = View.VISIBLE
            }
        }

        requireView().findViewById<SimpleDraweeView>(R.id.star_act_center_avatar).setImageUrl(UserUtils.avatarUrl(UserRepository.currentUser))

        // The slots are filled only once, while no refresh timer exists yet; after that the
        // refresh timer changes the avatars.
        if (avatarRefreshTimer == null) {
            avatarViews.forEachIndexed { index, maskedPartyView ->
                if (index < (party.showUsers?.size ?: 0)) {
                    val user = party.showUsers?.get(index) ?: return@forEachIndexed
                    maskedPartyView.visibility = View.VISIBLE
                    maskedPartyView.showWithDelay(user.avatar, user.userLabel, delayTimes[index])
                } else {
                    maskedPartyView.visibility = View.INVISIBLE
                }
            }
            // Every two seconds, one randomly chosen slot gets the next user who is not already
            // shown.
            avatarRefreshTimer = object : CountDownTimer(System.currentTimeMillis(), 2000) {
                override fun onTick(millisUntilFinished: Long) {
                    val nextUser = pickNextUser(party)
                    if (nextUser != null) {
                        val index = Random(System.currentTimeMillis()).nextInt(avatarViews.size)
                        avatarViews[index]?.swapContent(nextUser.avatar, nextUser.userLabel)
                    }
                }

                override fun onFinish() {
                }
            }
            // The refresh runs only with at least 9 users, one more than there are slots, so
            // someone not yet on screen is always available to swap in.
            if ((party.showUsers?.size ?: 0) >= 9) {
                avatarRefreshTimer?.start()
            }
        }
    }

    // Cycles through the users, skipping any whose avatar is already shown.
    fun pickNextUser(party: PartyBaseInfoResp): ShowUsers? {
        // Wraps to 0 once past the last index. With 10 users, the order after the initial 7 is 8,
        // 9, 0, 1 and so on.
        rollIndex++
        if (rollIndex >= (party.showUsers?.size ?: 0)) {
            rollIndex = 0
        }
        var nextUser: ShowUsers? = null
        var isOk = true
        // The candidate is rejected when any slot's root layout has a tag equal to the candidate's
        // avatar; the method then tries the following index.
        party.showUsers?.get(rollIndex)?.let { user ->
            avatarViews.forEach { view ->
                if (view.findViewById<RelativeLayout>(R.id.masked_part_view_root).tag == user.avatar) {
                    isOk = false
                }
            }
            nextUser = user
        }
        if (isOk) {
            return nextUser!!
        } else {
            return pickNextUser(party)
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits. 3725 gives
     * 1, 2 and 5, returned as "01:02:05". Hours are not capped, so 100 hours prints "100".
     */
    fun formatCountdown(leftSecs: Long): String {
        var hr = (leftSecs / 3600).toString()
        var min = (leftSecs % 3600 / 60).toString()
        var second = (leftSecs % 3600 % 60).toString()
        if (hr.length == 1) {
            hr = "0" + hr
        }
        if (min.length == 1) {
            min = "0" + min
        }
        if (second.length == 1) {
            second = "0" + second
        }
        return "$hr:$min:$second"
    }

    private fun initViewModel() {
        viewModel = getViewModel(MaskedPartyViewModel::class.java)
    }

    /**
     * The binder is registered before the adapter is attached, so rows can be bound. Tapping the
     * action text hands the next step to handlePartyStatus with the hosting activity.
     */
    private fun setupViews() {
        rollingAdapter.register(
            PartyEnterUserBinder.Model::class.java,
            PartyEnterUserBinder()
        )
        requireView().findViewById<RecyclerView>(R.id.masted_party_enter_act_rv).also { rv ->
            rv.adapter = rollingAdapter
        }
        requireView().findViewById<TextView>(R.id.masted_party_enter_act_action)
            .setOnClickListener {
                viewModel.handlePartyStatus(activity as BaseActivity)
            }
    }

    /**
     * The first visibility after creation skips a reload because onViewCreated already requested
     * one; later returns to the page fetch fresh party info.
     */
    override fun onVisible() {
        super.onVisible()
        (activity as TaskHost).onChildPageShown()

        if (viewModel.firstEnter) {
            viewModel.firstEnter = false
        } else {
            viewModel.loadPartyInfo()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        (activity as TaskHost).onChildPageHidden()
    }

    /**
     * Timers are cancelled before the view goes away because their ticks call requireView, which
     * throws once the view is destroyed. Clearing the fields lets a new view start fresh timers.
     */
    override fun onDestroyView() {
        rollingTimer?.cancel()
        rollingTimer = null
        countdownTimer?.cancel()
        countdownTimer = null
        avatarRefreshTimer?.cancel()
        avatarRefreshTimer = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Both factories return a new fragment with no arguments.
         */
        @JvmStatic
        fun create(): MaskedPartyFragment {
            return MaskedPartyFragment()
        }

        @JvmStatic
        fun newInstance(): MaskedPartyFragment = create()
    }
}
