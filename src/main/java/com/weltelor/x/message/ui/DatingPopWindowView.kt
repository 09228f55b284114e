/*
 * Shows a collapsible dating panel at the top of a chat screen, driven by the dating record shared
 * with one other user. loadDating observes the repository and derives a DatingStatus from the
 * record. updateViews then rebinds the title bar through bindTitle and the expandable content
 * through bindContent. bindContent measures the content after layout, builds the expand and
 * collapse animators once, and then either auto-expands the panel or leaves it collapsed. Pick,
 * confirm and reject actions go through DatingRepository, replace the held dating, rebind the
 * views and schedule a message sync; the host context must be a MessagesAct.
 */
package com.weltelor.x.message.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.app.utils.DateUtils2
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.x.utils.image.observeError
import com.weltelor.x.utils.image.observeSuccess
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.dating.data.TimeRange
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.dating.ui.DatingToStartAct
import com.weltelor.x.dating.ui.VideoChatActivity
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import com.garvolia.common.android.j.prefs.BooleanPreference
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dating_popwindow_layout.view.*
import app.ui.viewutil.DisplayUtil

/**
 * A FrameLayout that inflates its own layout into itself; the JvmOverloads constructor lets it be
 * created both from XML and from code.
 */
class DatingPopWindowView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Becomes true only when the expand animation ends, and false when a collapse ends or
     * bindContent forces the collapsed state; expand and collapse check it so neither runs twice.
     */
    private var expanded = false
    /**
     * Holds one of the STATE_ constants, set by bindContent; it decides which tracking events the
     * title click, trackExpand and trackMinimize send.
     */
    private var statusType = STATE_NONE
    /**
     * Set in each animator's start callback and cleared in its end callback, so title clicks,
     * expand and collapse are ignored while an animation is running.
     */
    private var animating = false
    /**
     * Both animators are built once by buildAnimators and reused by every later bind.
     */
    private var expandAnimator:Animator ?= null
    private var collapseAnimator:Animator ?= null
    /**
     * Ensures the push and status subscriptions are made only on the first successful load,
     * because loadDating calls itself again to refresh.
     */
    private var dataLoaded = false
    /**
     * Holds the offered range shown for confirmation, which is the one with the latest start; it
     * is reset on each confirm bind and read by confirmSelectedTime.
     */
    private var selectedRange:TimeRange ?= null
    /**
     * Non-null while a countdown is running; startCountdown returns early while it is set, and
     * cancelCountdown clears it.
     */
    private var countDownTimer :CountDownTimer ?= null

    /**
     * A value of -1 means the content has not been measured yet; expand, collapse and the title
     * click do nothing until it is set.
     */
    private var contentHeight = -1
    /**
     * The top margin that hides the content, equal to expandedMargin minus contentHeight. For
     * example, 162 px with 400 px of content gives -238.
     */
    private var collapsedMargin = -1
    /**
     * 54dp converted to pixels; it is the content's top margin when expanded and also the top
     * padding given to the message list.
     */
    private var expandedMargin = DisplayUtil.dpToPx(54f)

    /**
     * Stays -1 until loadDating stores the user whose dating is shown.
     */
    private var otherUserId = -1L

    /**
     * Keeps the two avatar observers from being registered again on every rebind.
     */
    private var avatarsObserved = false

    /**
     * Assigned only from a non-empty load result or from an action response; reading it before the
     * first assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var dating :Dating

    /**
     * Casts the context on every access, so any host that is not a MessagesAct throws
     * ClassCastException.
     */
    private val messagesAct :MessagesAct
        get() = context as MessagesAct

    init {
        // Attaching to this view makes the layout's children direct children, which the synthetic
        // view accessors rely on.
        LayoutInflater.from(context).inflate(R.layout.dating_popwindow_layout,this, true)
    }

    private fun updateViews(dating:Dating?, status:DatingStatus) {
        // Any status other than WaitingToStart stops a running countdown, so a stale timer cannot
        // overwrite the new title.
        if (status!= DatingStatus.WaitingToStart)
            cancelCountdown()

        bindTitle(dating,status)
        bindContent(dating,status)
    }

    /**
     * Stores the user id and observes that user's datings; the push and status observers below
     * call this again to refresh.
     */
    fun loadDating(id: Long) {
        otherUserId = id
        DatingRepository.getInstance().getDatingsLiveByUser(otherUserId).observeSuccess(context as XAct, Consumer {
            // A null or empty list binds UnKnown, which falls into the else branches: the generic
            // title and the pick-time content.
            if(it.isNullOrEmpty()) {
                updateViews(null, DatingStatus.UnKnown)
                return@Consumer
            }

            // Only the first dating in the list is shown.
            dating = it[0]

            val status = DatingHelper.getDatingStatus(dating)

            updateViews(it[0],status)

            if(!dataLoaded) {
                dataLoaded = true
                messagesAct.addDisposable(DatingRepository.getInstance().observeDatingPushStatus()
                        .subscribe(Consumer {
                            // Push events count only when their third component matches the user
                            // shown here.
                            if(it.third == otherUserId) {
                                loadDating(otherUserId)
                            }
                        }))

                // Wraps the activity's lifecycle so the observer stops along with the activity.
                DatingRepository.getInstance().getDatingStatusLive().observe(object :LifecycleOwner{
                    override fun getLifecycle(): Lifecycle {
                        return (context as XAct).lifecycle
                    }
                },Observer<androidx.core.util.Pair<Long ,DatingStatus>>{
                    // Reloads only when the stream reports VideoCalling for this dating while the
                    // local copy is not yet VideoCalling, so a dating already in a call does not
                    // trigger repeated reloads.
                    if(it.first== dating.datingID && it.second == DatingStatus.VideoCalling && DatingHelper.getDatingStatus(dating)!=DatingStatus.VideoCalling)
                        loadDating(otherUserId)
                })

            }

        }).observeError(context as XAct, Consumer {
            // On a load error the view keeps its space but is hidden, and the list loses its top
            // padding.
            visibility = View.INVISIBLE
            messagesAct.setListPadding(0,0,0,0)
        })
    }

    /**
     * Sets the title text and colour, decides whether tapping the title toggles the panel, and
     * controls the action button. clickable defaults to true; isShowBt shows dating_to_ready;
     * isStartDate picks which click event is tracked.
     */
    private fun bindTitle(dating:Dating?, status: DatingStatus) {
        var clickable = true
        var isShowBt = false
        var isStartDate = false
        when(status) {
            DatingStatus.FirstWaitingToConfirm,
            DatingStatus.SecondWaitingToConfirm -> {
                // While waiting for the other side to confirm, the title cannot toggle the panel.
                clickable = false
                dating_title_text.text = context.getString(R.string.dating_text_wait_to_confirm)
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_title))
            }
            DatingStatus.FirstToConfirm,
            DatingStatus.SecondToConfirm -> {
                dating_title_text.text = context.getString(R.string.dating_text_confirm_time)
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_red))
            }
            DatingStatus.WaitingToStart -> {
                // Milliseconds from HeaderInterceptor.currentTime() until the dating starts.
                val millis  = TimeHelper.millisBetween(HeaderInterceptor.currentTime(),dating?.dating?.datingStart)

                // The threshold is advanceMinutes in milliseconds. If advanceMinutes were 5, the
                // limit would be 300000: 600000 ms left shows the time range, and 240000 ms left
                // shows the countdown and the start button.
                if(millis> DatingToStartAct.advanceMinutes*60*1000) {
                    clickable = false
                    // The non-null assertions throw if the dating lacks a start or an end.
                    dating_title_text.text = context.getString(R.string.dating_title_text_time, DateUtils2.formatTimeRange(dating?.dating?.datingStart!!,dating?.dating?.datingEnd!!))
                    dating_title_text.setTextColor(resources.getColor(R.color.text_color_title))
                }
                else {
                    isShowBt = true
                    isStartDate = true
                    dating_to_ready.text = context.getString(R.string.text_dating_to_ready)
                    EventTracker.sendModuleView(pageName, "e_date_chatpage_startdate_button")

                    clickable = false
                    // startCountdown returns early if a timer is already running, so repeated
                    // rebinds keep a single timer.
                    startCountdown(millis)
                }
            }
            DatingStatus.Completed -> {
                dating_title_text.text = context.getString(R.string.dating_text_videochat)
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_title))
            }
            // During a call the title cannot toggle the panel, and the button offers to return to
            // the video call.
            DatingStatus.VideoCalling -> {
                isShowBt = true
                isStartDate = false
                clickable = false
                dating_title_text.text = context.getString(R.string.dating_text_video_calling)
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_red))

                dating_to_ready.text = context.getString(R.string.dating_text_return_video)
                EventTracker.sendModuleView(pageName, "e_date_chatpage_restart_button")
            }
            else -> {
                dating_title_text.text = context.getString(R.string.dating_text_videochat)
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_title))
            }
        }
        // Only clickable statuses toggle; the click also needs the view idle and measured.
        if(clickable) {
            // The listener is set again on each bind; when it fires, it reads the current
            // statusType. The minimize event reports 1 for pick-time and 2 for confirm.
            dating_title.setOnClickListener {
                if(!animating && contentHeight != -1) {
                    if(expanded) {
                        collapse()
                        when(statusType) {
                            STATE_PICK_TIME -> {
                                EventTracker.sendModuleClick(pageName,
                                        "e_date_minimize_button",
                                        HashMap<String,Any>().apply {
                                            put("minimize_date_status",1)
                                        })
                            }
                            STATE_CONFIRM -> {
                                EventTracker.sendModuleClick(pageName,
                                        "e_date_minimize_button",
                                        HashMap<String,Any>().apply {
                                            put("minimize_date_status",2)
                                        })
                            }
                        }
                    }
                    else {
                        expand()
                        when(statusType) {
                            STATE_PICK_TIME -> {
                                EventTracker.sendModuleClick(pageName,
                                        "e_date_picktime_ministatus")
                            }
                            STATE_CONFIRM -> {
                                EventTracker.sendModuleClick(pageName,
                                        "e_date_confirmdate_ministatus")
                            }
                        }
                    }
                }
            }
            // The arrow is visible only when the title can toggle the panel.
            pack_or_open.visibility = View.VISIBLE
        }
        else {
            dating_title.setOnClickListener(null)
            pack_or_open.visibility = View.GONE
        }

        // isStartDate is captured when the title is bound, but the dating is read from the
        // property at click time.
        val click = View.OnClickListener {
            if(isStartDate)
                EventTracker.sendModuleClick(pageName, "e_date_chatpage_startdate_button")
            else
                EventTracker.sendModuleClick(pageName, "e_date_chatpage_restart_button")
            VideoChatActivity.start(context as XAct, this@DatingPopWindowView.dating)
        }
        dating_to_ready.setOnClickListener(click)

        // The button appears only for the start-date and return-to-call cases.
        if(isShowBt)
            dating_to_ready.visibility = View.VISIBLE
        else
            dating_to_ready.visibility = View.GONE
    }

    /**
     * Shows the view, pads the list below the panel, fills the content for the status and wires
     * its buttons, then measures the content and positions it expanded or collapsed.
     */
    private fun bindContent(dating:Dating?, status: DatingStatus) {

        setVisibility(View.VISIBLE)
        // The top padding equals expandedMargin so the first messages start below the panel.
        messagesAct.setListPadding(0,expandedMargin,0,0)

        var hasContent = true

        val pickTimeClick = View.OnClickListener {
            EventTracker.sendModuleClick(pageName,
                    "e_date_picktime_button")
            // The first tap requests calendar permission, and the callback calls pickAndSendTime
            // whatever isAllGranted is; later taps skip the request because the preference is
            // true.
            if(calendarRequestPermission.get()!!)
                pickAndSendTime()
            else {
                PermissionUtils.requestPermissions(context as XAct,
                        PermissionUtils.CALENDAR_PERMISSIONS,
                        object : PermissionUtils.PermissionResultListener {
                            override fun onPermissionResult(isAllGranted: Boolean) {
                                pickAndSendTime()
                            }
                        },false,false)
                // The preference is set straight after the request, so no later tap asks again.
                calendarRequestPermission.set(true)
            }

        }

        val confirmTimeClick = View.OnClickListener {
            EventTracker.sendModuleClick(pageName,
                    "e_date_confirmdate_confirm_button")
            if(calendarRequestPermission.get()!!)
                confirmSelectedTime()
            else {
                PermissionUtils.requestPermissions(context as XAct,
                        PermissionUtils.CALENDAR_PERMISSIONS,
                        object : PermissionUtils.PermissionResultListener {
                            override fun onPermissionResult(isAllGranted: Boolean) {
                               confirmSelectedTime()
                            }
                        },false,false)
                calendarRequestPermission.set(true)
            }

        }

        // Rejects the current dating by id. On success it rebinds with the returned dating, shows
        // the repository dialog and syncs messages after 1000 ms.
        val cancelClick = View.OnClickListener {
            EventTracker.sendModuleClick(pageName,
                    "e_date_confirmdate_reject_button")
            messagesAct.addDisposable(DatingRepository.getInstance().rejectDating(this@DatingPopWindowView.dating.id)
                    .subscribe(Consumer {
                        ToastUtil.showShortToast(context.getString(R.string.toast_tip_dating_cancel))

                        this@DatingPopWindowView.dating = it
                        val state = DatingHelper.getDatingStatus(it)
                        updateViews(it,state)
                        DatingRepository.getInstance().showDialog()
                        AndroidUtils.runOnMainThreadDelayed({
                            MessagesRepository.getInstance().syncMessagesAsync()
                        }, 1000)

                    }, Consumer {
                        // The first handler shows the error's own message in a long toast; the
                        // second shows the generic network-error string.
                        ErrorHandler2.dispatch(it,{code,message->
                            ToastUtil.showLongToast(message)
                        }){type,message->
                            ToastUtil.showShortToast(context.getString(R.string.error_network))
                        }
                    }))
        }

        when(status) {
            DatingStatus.FirstWaitingToConfirm,
            DatingStatus.SecondWaitingToConfirm,
            DatingStatus.VideoCalling ,DatingStatus.WaitingToStart -> {

                // Without a content panel no buttons are wired, and the measuring step below
                // always leaves the view collapsed.
                hasContent = false
                // Statuses with no content panel use STATE_NONE, which sends no expand or
                // minimize tracking.
                statusType = STATE_NONE
            }
            DatingStatus.FirstToConfirm,
            DatingStatus.SecondToConfirm -> {

                // Reset so that a range chosen in an earlier bind is not kept.
                selectedRange = null

                dating_to_confirm_time.visibility = View.VISIBLE
                dating_to_pick_time.visibility = View.GONE

                // Keeps the range with the latest start. For example, ranges starting 10:00 and
                // 14:00 keep 14:00, and equal starts keep the earlier one because after is strict.
                // A null list leaves selectedRange null, so dating_time is unchanged and
                // confirming does nothing.
                for(range in dating?.datingTime?: listOf<TimeRange>()) {
                    if (selectedRange == null)
                        selectedRange =range
                    else {
                        // Throws if any range has a null start.
                        if(range.start!!.after(selectedRange!!.start))
                            selectedRange = range
                    }
                }

                selectedRange?.apply {
                    dating_time.text = DateUtils2.formatTimeRange(start!!,end!!)
                }

                dating_info.text = context.getString(R.string.dating_content_text)
                statusType = STATE_CONFIRM
            }

            // A completed dating offers to pick a new time, with the completion text.
            DatingStatus.Completed -> {

                dating_to_confirm_time.visibility = View.GONE
                dating_to_pick_time.visibility = View.VISIBLE

                dating_info.text = context.getString(R.string.dating_content_text_complete)
                statusType = STATE_PICK_TIME
            }
            else -> {

                dating_to_confirm_time.visibility = View.GONE
                dating_to_pick_time.visibility = View.VISIBLE

                dating_info.text = context.getString(R.string.dating_content_text)
                statusType = STATE_PICK_TIME
            }
        }

        if(hasContent) {
            // The avatar observers are registered once, tied to the activity's lifecycle, and load
            // quarter-size avatars into the two image views.
            if(!avatarsObserved) {
            avatarsObserved = true
            UserRepository.getCurrentUserLiveData().observe(object :LifecycleOwner {
                override fun getLifecycle(): Lifecycle {
                    return messagesAct.lifecycle
                }
            }, Observer{
                if(it!=null)
                    XApp.imageLoader.load(image_me, it.avatarUrl()?.withSizeQuarter())
            })

            UserRepository.observeUserLiveData(otherUserId).observe(object :LifecycleOwner{
                override fun getLifecycle(): Lifecycle {
                    return messagesAct.lifecycle
                }
            },Observer{
                if(it!=null)
                    XApp.imageLoader.load(image_other, it.avatarUrl()?.withSizeQuarter())
            })
            }

            // The click listeners are set again on each bind that has content.
            image_me.setOnClickListener {
                (context as XAct).startActivity(MyProfileAct.createIntent(context as XAct))
            }

            image_other.setOnClickListener {
                ProfileAct.startProfileById(context as XAct,otherUserId,"TITLE_AVATAR")
            }

            // Only one of the pick and confirm groups is visible, as set by the when block above.
            dating_to_pick_time.setOnClickListener(pickTimeClick)

            dating_to_cancel.setOnClickListener(cancelClick)

            dating_to_confirm.setOnClickListener(confirmTimeClick)
        }

        // The content height is only known after layout; measure it then collapse or auto-expand
        if(!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            // Waits for the next layout pass and removes itself at once, so the measurement runs
            // only once per bind.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)

                    contentHeight = dating_content.height
                    // Recomputed on each measurement; the animators read these fields on every
                    // frame, so the reused animators follow the new height.
                    collapsedMargin = expandedMargin - contentHeight

                    buildAnimators()

                    val contentParams = (dating_content.layoutParams as ViewGroup.MarginLayoutParams)
                    // autoExpand lives in the companion object, so it is shared by every instance:
                    // it turns false when a collapse ends and true when an expand ends. After a
                    // user collapses the panel, later binds therefore start it collapsed.
                    if(autoExpand && hasContent) {
                        if (!expanded) {
                            // The content starts at the collapsed margin, and expand runs 200 ms
                            // later so the animation is visible.
                            contentParams.topMargin = collapsedMargin
                            pack_or_open.rotation = 0f
                            messagesAct.runDelayed(Action{
                                expand()
                            }, 200)
                        }
                    }
                    else {
                        // The forced collapsed state hides the content, shows the divider, tracks
                        // the minimize view, and shows the pick-time tip only for pick-time
                        // content.
                        pack_or_open.rotation = 0f
                        expanded = false
                        contentParams.topMargin = collapsedMargin
                        dating_content.visibility = View.INVISIBLE
                        dating_title_divider.visibility = View.VISIBLE
                        trackMinimize()

                        if(hasContent && statusType==STATE_PICK_TIME)
                            dating_picktime_tip.visibility = View.VISIBLE
                        else
                            dating_picktime_tip.visibility = View.GONE
                        // The posted requestLayout makes the new margin take effect after the
                        // current layout pass.
                        messagesAct.post {
                            requestLayout()
                        }
                    }
                }
            })
        }
        else {
            // The view is already laid out, so the same steps run immediately instead of waiting
            // for a layout.
            contentHeight = dating_content.height
            collapsedMargin = expandedMargin - contentHeight

            buildAnimators()

            val contentParams = (dating_content.layoutParams as ViewGroup.MarginLayoutParams)
            if(autoExpand && hasContent) {
                if (!expanded) {
                    contentParams.topMargin = collapsedMargin
                    pack_or_open.rotation = 0f
                    messagesAct.runDelayed(Action{
                        expand()
                    }, 200)
                }
            }
            else {
                pack_or_open.rotation = 0f
                expanded = false
                contentParams.topMargin = collapsedMargin
                dating_content.visibility = View.INVISIBLE
                dating_title_divider.visibility = View.VISIBLE
                trackMinimize()

                if(hasContent && statusType==STATE_PICK_TIME)
                    dating_picktime_tip.visibility = View.VISIBLE
                else
                    dating_picktime_tip.visibility = View.GONE
                messagesAct.post {
                    requestLayout()
                }
            }
        }
    }

    /**
     * Builds the animators only on the first call; they read contentHeight and the margins on each
     * frame rather than copying them.
     */
    private fun buildAnimators() {
        if(expandAnimator == null && collapseAnimator==null) {
            val expandMarginAnimator = ValueAnimator.ofFloat(0f,1f)
            expandMarginAnimator.addUpdateListener{
                val fraction = it.animatedValue as Float
                // Moves the margin from collapsedMargin up to collapsedMargin plus contentHeight,
                // which equals expandedMargin. For example, -238 at 0, -38 at 0.5 and 162 at 1.
                val margin = collapsedMargin+fraction*contentHeight
                (dating_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = margin.toInt()
                requestLayout()
            }
            // The arrow turns from 0 to 180 degrees while the panel expands.
            val expandRotate = ObjectAnimator.ofFloat(pack_or_open,"rotation",0f,180f)
            expandAnimator = AnimationHelper.playTogether(true,
                    PolynomialInterpolator(),
                    300,
                    expandMarginAnimator,
                    expandRotate)
            expandAnimator?.addListener(object :Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // A finished expand also re-enables autoExpand for later binds.
                    expanded =  true

                    autoExpand = true
                    animating = false
                }

                override fun onAnimationCancel(animation: Animator?) {}
                // The content is made visible before it slides down, and the divider and the
                // pick-time tip are hidden.
                override fun onAnimationStart(animation: Animator?) {
                    animating = true
                    dating_content.visibility = View.VISIBLE
                    dating_title_divider.visibility = View.INVISIBLE
                    dating_picktime_tip.visibility = View.GONE
                }

            })


            val collapseMarginAnimator = ValueAnimator.ofFloat(0f,1f)
            collapseMarginAnimator.addUpdateListener{
                val fraction = it.animatedValue as Float
                // Moves the margin down from expandedMargin by contentHeight, for example from 162
                // to -238.
                val margin = expandedMargin-fraction*contentHeight
                (dating_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = margin.toInt()
                requestLayout()
            }
            val collapseRotate = ObjectAnimator.ofFloat(pack_or_open,"rotation",180f,0f)
            collapseAnimator = AnimationHelper.playTogether(true,
                    PolynomialInterpolator(),
                    300,
                    collapseMarginAnimator,
                    collapseRotate)

            collapseAnimator?.addListener(object :Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // Once the collapse ends, the divider returns, and the pick-time tip appears
                    // again only for pick-time content.
                    expanded =  false
                    autoExpand = false
                    animating = false
                    dating_title_divider.visibility = View.VISIBLE
                    if(statusType==STATE_PICK_TIME)
                        dating_picktime_tip.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {
                    animating = true
                }

            })
        }
    }

    /**
     * Does nothing unless the panel is expanded, idle and measured; it also sends the minimize
     * view event.
     */
    fun collapse() {
        if(expanded && !animating && contentHeight!=-1) {
            collapseAnimator?.start()
            trackMinimize()
        }
    }

    /**
     * Uses the same guards as collapse, and also tells the activity that the panel expanded.
     */
    private fun expand() {
        if(!expanded && !animating && contentHeight!=-1) {
            expandAnimator?.start()
            messagesAct.onDatingPopExpand()
            trackExpand()
        }
    }

    /**
     * Sends the minimized-state view event for the current content type; STATE_NONE sends nothing.
     */
    private fun trackMinimize() {
        when(statusType) {
            STATE_PICK_TIME -> {
                EventTracker.sendModuleView(pageName,
                        "e_date_picktime_ministatus")
            }
            STATE_CONFIRM -> {
                EventTracker.sendModuleView(pageName,
                        "e_date_confirmdate_ministatus")
            }
        }
    }

    /**
     * Sends view events for the buttons that the expanded content shows, plus the minimize button
     * in every state.
     */
    private fun trackExpand() {
        when(statusType) {
            STATE_PICK_TIME -> {
                EventTracker.sendModuleView(pageName,
                        "e_date_picktime_button")
            }
            STATE_CONFIRM -> {
                EventTracker.sendModuleView(pageName,
                        "e_date_confirmdate_confirm_button")
                EventTracker.sendModuleView(pageName,
                        "e_date_confirmdate_reject_button")
            }
        }

        EventTracker.sendModuleView(pageName,
                "e_date_minimize_button")
    }

    /**
     * Ticks once per second for the given duration; a second call while a timer is running has no
     * effect.
     */
    private fun startCountdown(millis:Long) {
        if(countDownTimer!=null)
            return
        countDownTimer = object : CountDownTimer(millis, 1000L) {
            override fun onFinish() {
                // When the countdown ends, the title shows the start text in red and the field is
                // cleared, so a later WaitingToStart bind can start a new timer.
                dating_title_text.text = context.getString(R.string.dating_text_to_start)
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_red))
                cancelCountdown()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Minutes are not reduced modulo 60. For example, 125000 ms gives minute 2 and
                // second 5, shown as "02:05".
                var minute = millisUntilFinished/60000
                var second = millisUntilFinished/1000%60
                var minuteStr = minute.toString()
                minuteStr = if(minute<10) "0$minuteStr" else minuteStr
                var secondStr = second.toString()
                secondStr = if(second<10) "0$secondStr" else secondStr
                dating_title_text.setTextColor(resources.getColor(R.color.text_color_title))
                val text = "${minuteStr}:${secondStr}"
                val spannableString = SpannableString("视频约会还有${text}开始")
                // The prefix before the time is six characters long, so the range 6 to 11 colours
                // the five characters of a two-digit mm:ss value.
                spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.text_color_red)),
                        6,
                        11,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                dating_title_text.text = spannableString
            }
        }
        countDownTimer?.start()
    }

    /**
     * Cancels the timer if one exists and always clears the field.
     */
    fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Shows the time picker; a chosen time becomes a single range sent to createDating. dialog is
     * declared first so the success callback can dismiss it, and it is dismissed only on success.
     */
    private fun pickAndSendTime() {
        var dialog :com.bigkoo.pickerview.view.TimePickerView?=null
        dialog = DialogHelper.showDatingTimePicker(context as XAct, otherUserId) {
            messagesAct.addDisposable(DatingRepository.getInstance().createDating(otherUserId, arrayListOf(DateUtils2.createDatingTimeRange(it)))
                    .subscribe(Consumer {
                        ToastUtil.showLongToast(context.getString(R.string.toast_tip_dating_send))

                        dialog?.dismiss()

                        // The response replaces the held dating, and the views are rebound from
                        // its status.
                        dating = it
                        val state = DatingHelper.getDatingStatus(dating)
                        updateViews(dating,state)

                        AndroidUtils.runOnMainThreadDelayed({
                            MessagesRepository.getInstance().syncMessagesAsync()
                        }, 1000)
                    }, Consumer {
                        ErrorHandler2.dispatch(it,{ code, message->
                            ToastUtil.showLongToast(message)
                        }){type,message->
                            ToastUtil.showShortToast(context.getString(R.string.error_network))
                        }
                    }))
        }
    }

    /**
     * Does nothing when no range is selected. Inside apply, this is the range, while dating.id
     * comes from the view's property.
     */
    private fun confirmSelectedTime() {
        selectedRange?.apply {
            messagesAct.addDisposable(DatingRepository.getInstance().confirmDating(dating.id,this)
                    .subscribe(Consumer {
                        ToastUtil.showShortToast(context.getString(R.string.toast_tip_dating_confirmed))

                        dating = it
                        val state = DatingHelper.getDatingStatus(dating)

                        updateViews(dating,state)
                        // Like a rejection, a confirmation shows the repository dialog and syncs
                        // messages after 1000 ms.
                        DatingRepository.getInstance().showDialog()
                        AndroidUtils.runOnMainThreadDelayed({
                            MessagesRepository.getInstance().syncMessagesAsync()
                        },1000)
                    },Consumer {
                        ErrorHandler2.dispatch(it,{ code, message->
                            ToastUtil.showLongToast(message)
                        }){type,message-> ToastUtil.showShortToast(context.getString(R.string.error_network)) }
                    }))
        }
    }

    /**
     * A persisted flag recording whether the calendar permission has already been requested.
     */
    private val calendarRequestPermission = BooleanPreference("requested_calendar_permission", false)

    private val pageName:String
        get() {
            return "p_chatroom_view"
        }

    /**
     * autoExpand is shared by all instances and keeps its value for the life of the process.
     */
    companion object {
        const val STATE_NONE = 0
        const val STATE_PICK_TIME = 1
        const val STATE_CONFIRM = 2
        private var autoExpand = true
        private const val TAG = "DatingPopWindowView"
    }
}
