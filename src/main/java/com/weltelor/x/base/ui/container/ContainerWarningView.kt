/*
 * Shows one of three mutually exclusive panels inside this container: a standard warning panel
 * (image, title, content and one button), a recommend-end panel, or a view supplied by the caller.
 * Each public setup method makes its own panel visible and hides the other two. The standard panel
 * is filled with different texts for network errors, no matches, no picks and the life-upload
 * limit. showRecommendEnd ties the end panel to the current-user LiveData and to an event-bus key,
 * both scoped to the given fragment. It also starts a countdown to the end of the day that calls
 * the caller's refresh callback when it finishes; detaching cancels it.
 */
package com.weltelor.x.base.ui.container

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.dpToPx
import com.weltelor.like.ui.LikeFragment
import com.weltelor.vip.VipPurchaseDialog
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory
import com.weltelor.x.main.recommends.recommend.FeedbackDialog
import com.weltelor.x.main.recommends.recommend.SuggestFragment
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.repository.RecommendRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.DatePreference
import java.util.Date

/**
 * The context must be an Activity, and an XAct wherever a dialog is opened, because the click
 * handlers below cast it.
 */
class ContainerWarningView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the day on which the feedback hint was dismissed. The UPDATE_WARNING_VIEW_TEXT handler
     * writes it, and updateNoLikeTextVisibility compares it with the current date.
     */
    private val noLikeTextDate = DatePreference(
        "WarningView_updateNoLikeTextDate",
        Date(0)
    )

    init {
        // Attaches the inflated layout directly under this FrameLayout, so every findViewById call
        // below resolves against it.
        LayoutInflater.from(context).inflate(R.layout.container_waring, this, true)
    }

    /**
     * Shows the standard panel for a network failure. Each call replaces the button's previous
     * listener with the given lambda.
     */
    fun setupWaringIsNetwork(listener: (View) -> Unit) {
        findViewById<FrameLayout>(R.id.waringNormal).visibility = View.VISIBLE
        findViewById<View>(R.id.waringEmpty).visibility = View.GONE
        findViewById<FrameLayout>(R.id.waringCustom).visibility = View.GONE

        findViewById<TextView>(R.id.containerWaringBtn).setOnClickListener(InvokeClickListener(listener))

        findViewById<ImageView>(R.id.containerWaringBg).setImageResource(R.drawable.network_error)
        findViewById<TextView>(R.id.containerWaringTitle).setText(R.string.container_netwrok_error_title)
        findViewById<TextView>(R.id.containerWaringContent).setText(R.string.container_netwrok_error_content)
        findViewById<TextView>(R.id.containerWaringBtn).setText(R.string.container_netwrok_error_btn)
    }

    /**
     * Same standard panel as the network case, with the no-match image and texts.
     */
    fun setupWaringIsEmpty(listener: (View) -> Unit) {
        findViewById<FrameLayout>(R.id.waringNormal).visibility = View.VISIBLE
        findViewById<View>(R.id.waringEmpty).visibility = View.GONE
        findViewById<FrameLayout>(R.id.waringCustom).visibility = View.GONE

        findViewById<TextView>(R.id.containerWaringBtn).setOnClickListener(InvokeClickListener(listener))

        findViewById<ImageView>(R.id.containerWaringBg).setImageResource(R.drawable.recommend_empty)
        findViewById<TextView>(R.id.containerWaringTitle).setText(R.string.container_empty_no_match_title)
        findViewById<TextView>(R.id.containerWaringContent).setText(R.string.container_empty_no_match_content)
        findViewById<TextView>(R.id.containerWaringBtn).setText(R.string.container_empty_no_match_btn)
    }

    /**
     * Shows the end panel, whose content depends on today's like count and on the current user's
     * VIP status and media count. A repeated call replaces both observers but keeps a countdown
     * that is already running, along with that countdown's original refreshSuggest callback.
     */
    @SuppressLint("CheckResult")
    fun showRecommendEnd(
        fragment: SuggestFragment,
        showType: (Int) -> Unit,
        refreshSuggest: () -> Unit
    ) {
        findViewById<View>(R.id.waringEmpty).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.waringNormal).visibility = View.GONE
        findViewById<FrameLayout>(R.id.waringCustom).visibility = View.GONE

        // With no likes left, the buy-VIP button is hidden and a feedback link is offered instead.
        // Otherwise the count is shown in red and the hint is hidden.
        var likeCount = RelationshipRepository.getTodayLikeCount()

        if (likeCount <= 0) {
            findViewById<TextView>(R.id.likeCountContent).text = context.getString(
                R.string.container_waring_no_like_count_content
            )
            findViewById<RelativeLayout>(R.id.containerBuyVipBtn).visibility = View.GONE
            var text = context.getString(R.string.container_waring_like_no_like_text)
            var spannableString = SpannableString(text)
            // The clickable region runs from character 14 to the end of the string, so the
            // resource text must be at least 14 characters long or setSpan throws.
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        FeedbackDialog(context as XAct).show()
                        EventTracker.sendModuleClick(pageName, "e_recommend_feedback_button")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = resources.getColor(R.color.alone_idcard_verity)
                    }
                },
                14,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // LinkMovementMethod routes touches to the ClickableSpan; without it the link is drawn
            // but cannot be clicked.
            findViewById<TextView>(R.id.noLikeText).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.noLikeText).text = spannableString
            // Visibility depends on whether the hint was dismissed today, so it is not simply made
            // visible here.
            updateNoLikeTextVisibility()
        } else {
            val text = context.getString(
                R.string.container_waring_like_count_content, likeCount.toString(), UserUtils.getDisplayName(UserRepository.getCurrentUser())
            )

            val spannableString = SpannableString(text)
            val colorRed = context.resources.getColor(R.color.text_color_red);
            val span = ForegroundColorSpan(colorRed);
            // Colors as many characters as the count has digits, starting at index 6. For
            // likeCount 12 the span covers indices 6 and 7.
            spannableString.setSpan(span, 6, (likeCount.toString()).length + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            findViewById<TextView>(R.id.likeCountContent).text = spannableString

            findViewById<RelativeLayout>(R.id.containerBuyVipBtn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noLikeText).visibility = View.GONE
        }

        startCountDown(refreshSuggest)

        // Each call replaces the previous observer, bound to the fragment's lifecycle.
        userObserver?.let { UserRepository.getCurrentUserLiveData().removeObserver(it) }
        // Runs on each emission of the current user while the fragment is at least started, and
        // updates the buy-VIP button and the upload entry.
        userObserver = Observer { user ->
            if (UserUtils.isVip(user)) {
                findViewById<TextView>(R.id.containerBuyVipText).setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.containerBuyVipText).text = context.getString(R.string.container_waring_see_like)
                findViewById<RelativeLayout>(R.id.containerBuyVipBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        MainAct.start(context as Activity, MainFragmentFactory.MainTab.LIKE)

                        LikeFragment.selectTab(1, true)

                        EventTracker.sendModuleClick(pageName, "e_recommend_see_button")
                    }

                })
            } else {
                // setCompoundDrawables uses the drawable's own bounds, so they are set here to 22
                // by 17 dp; without bounds the icon would not be drawn.
                val drawable = context.getDrawable(R.drawable.vip_icon_white)!!
                drawable.setBounds(0, 0, 22.dpToPx(), 17.dpToPx())
                findViewById<TextView>(R.id.containerBuyVipText).setCompoundDrawables(drawable, null, null, null)
                findViewById<TextView>(R.id.containerBuyVipText).text = context.getString(R.string.container_waring_get_vip_infinte)

                findViewById<RelativeLayout>(R.id.containerBuyVipBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        VipPurchaseDialog(
                            context as XAct, 0,
                            0
                        ).show()
                        EventTracker.sendModuleClick(pageName, "e_recommend_get_vip_button")
                    }

                })
            }

            val medias = user.medias
            // With three or more media, the upload entry becomes INVISIBLE rather than GONE, so it
            // keeps its space in the layout, and it is disabled so it takes no clicks.
            if (!medias.isNullOrEmpty() && medias.size >= 3) {
                findViewById<View>(R.id.uploadMyLife).visibility = View.INVISIBLE
                findViewById<View>(R.id.uploadMyLife).isEnabled = false
            } else {
                findViewById<View>(R.id.uploadMyLife).visibility = View.VISIBLE
                findViewById<View>(R.id.uploadMyLife).isEnabled = true
            }
        }
        // The observer is removed automatically when the fragment's lifecycle is destroyed.
        UserRepository.getCurrentUserLiveData().observe(fragment, userObserver!!)

        findViewById<View>(R.id.uploadMyLife).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.startActivity(
                    MyProfileAct.createIntent(
                        context as Activity,
                        "SUGGEST_DEPLETE", null,
                        true
                    )
                )
                EventTracker.sendModuleClick(pageName, "e_recommend_mylife_banner_area")
            }
        })

        // Reports the value 7 through the caller's showType callback once the end panel is set up.
        showType(7)


        // Removing the previous handler first keeps repeated calls from stacking handlers on the
        // same event key.
        warningTextObserver?.let { LiveEventBus.get("UPDATE_WARNING_VIEW_TEXT", Unit::class.java).removeObserver(it) }
        // When the event fires, stores the current header date so the hint stays hidden until the
        // day changes, and hides it at once.
        warningTextObserver = Observer {
            noLikeTextDate.set(HeaderInterceptor.currentDate)
            findViewById<TextView>(R.id.noLikeText).visibility = View.GONE
        }
        (LiveEventBus.get("UPDATE_WARNING_VIEW_TEXT", Unit::class.java)).observe(fragment, warningTextObserver!!)

        EventTracker.sendModuleView(pageName, "e_recommend_end_view")
    }

    /**
     * Kept so that the next showRecommendEnd call can unregister the previous observer.
     */
    private var userObserver: Observer<User>? = null

    private var warningTextObserver: Observer<Unit>? = null

    /**
     * Non-null while a countdown is running. It is cleared in onFinish and in
     * onDetachedFromWindow, which lets a later call start a new countdown.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Only one timer runs per view. Later calls return early while a countdown is running.
     */
    private fun startCountDown(finishBlock: () -> Unit) {
        // The return inside also exits startCountDown itself, not just the lambda.
        countDownTimer?.also {
            return
        }
        // The duration runs from the date held by HeaderInterceptor to the end of that same day.
        val diffTomorrowTime = TimeHelper.millisUntilEndOfDay(HeaderInterceptor.currentDate)

        countDownTimer = object : CountDownTimer(diffTomorrowTime, 1000) {
            override fun onFinish() {
                // Cleared before the callback runs, so a callback that calls showRecommendEnd
                // again can start a new countdown.
                countDownTimer = null
                finishBlock.invoke()
            }
            override fun onTick(millisUntilFinished: Long) {

                // 计算出时分秒
                val hours = (millisUntilFinished / (1000 * 60 * 60))
                val minutes = ((millisUntilFinished) / (1000 * 60)) % 60
                val seconds = (millisUntilFinished / 1000) % 60
                // Example: 3,723,500 ms left gives hours 1, minutes 2 and seconds 3, shown as
                // 01:02:03. Hours are not wrapped, so 100 or more prints with three digits.
                val diffTime =
                    "${if (hours < 10) "0$hours" else "$hours"}:${if (minutes < 10) "0$minutes" else "$minutes"}:${if (seconds < 10) "0$seconds" else "$seconds"}"
                findViewById<TextView>(R.id.diffTomorrowTime).text = diffTime
            }
        }
        countDownTimer?.start()
    }

    /**
     * Hides the feedback hint if it was dismissed on the same day as the current header date, and
     * shows it otherwise.
     */
    private fun updateNoLikeTextVisibility() {
        val currentDate = HeaderInterceptor.currentDate
        if (TimeHelper.isSameDay(
                noLikeTextDate.get(),
                currentDate
            )
        ) {
            findViewById<TextView>(R.id.noLikeText).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.noLikeText).visibility = View.VISIBLE
        }
    }

    /**
     * Standard panel with the empty image and the no-picks texts.
     */
    fun setupPicksIsEmpty(listener: (View) -> Unit) {
        findViewById<FrameLayout>(R.id.waringNormal).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.waringCustom).visibility = View.GONE
        findViewById<View>(R.id.waringEmpty).visibility = View.GONE

        findViewById<TextView>(R.id.containerWaringBtn).setOnClickListener(InvokeClickListener(listener))

        findViewById<ImageView>(R.id.containerWaringBg).setImageResource(R.drawable.recommend_empty)
        findViewById<TextView>(R.id.containerWaringTitle).setText(R.string.container_empty_no_picks_title)
        findViewById<TextView>(R.id.containerWaringContent).setText(R.string.container_empty_no_picks_content)
        findViewById<TextView>(R.id.containerWaringBtn).setText(R.string.container_empty_no_picks_btn)
    }

    /**
     * Standard panel for the life-upload limit. Its content string is formatted with 3 and with
     * RecommendRepo.loadSize as read at the time of the call.
     */
    fun setupWaringIsMyLifeLimit(listener: (View) -> Unit) {
        findViewById<FrameLayout>(R.id.waringNormal).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.waringCustom).visibility = View.GONE
        findViewById<View>(R.id.waringEmpty).visibility = View.GONE

        findViewById<TextView>(R.id.containerWaringBtn).setOnClickListener(InvokeClickListener(listener))

        findViewById<ImageView>(R.id.containerWaringBg).setImageResource(R.drawable.recommend_bg)
        findViewById<TextView>(R.id.containerWaringTitle).setText(R.string.container_my_life_limit_title)
        findViewById<TextView>(R.id.containerWaringContent).text = BaseApplication.instance.getString(R.string.container_my_life_limit_content, 3, RecommendRepo.loadSize)
        findViewById<TextView>(R.id.containerWaringBtn).setText(R.string.suggest_empty_upload_my_life_btn)
    }

    /**
     * Removes any earlier custom view first, so only the latest one is shown.
     */
    fun setupCustom(view: View) {
        findViewById<FrameLayout>(R.id.waringCustom).removeAllViews()
        findViewById<FrameLayout>(R.id.waringCustom).addView(view)

        findViewById<FrameLayout>(R.id.waringCustom).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.waringNormal).visibility = View.GONE
        findViewById<View>(R.id.waringEmpty).visibility = View.GONE
    }

    /**
     * Stops ticks on a detached view and clears the timer, so refreshSuggest is not called after
     * detaching and the next showRecommendEnd starts a fresh countdown.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    companion object {
        /**
         * Page name sent with every module click and view event from the end panel.
         */
        const val pageName = "p_recommend_end_view"
    }
}
