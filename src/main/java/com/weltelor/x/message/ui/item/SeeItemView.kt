/*
 * Renders the chat-list row for received, still-pending likes and keeps it in sync with live data.
 * bind sets the unread badge, subscribes to two combined LiveData streams and wires the tap
 * handler; release must later detach those observers. The first stream (pending likes, like count,
 * current user) drives bindRelationship, which hides the row or draws a single-liker banner or a
 * four-avatar summary, then starts the avatar slide. The second stream (a visibility flag plus the
 * pending likes) can also start that slide, and a repository flag limits it to once per load.
 */
package com.weltelor.x.message.ui.item

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.data.ReceiveLikeRelationship
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.like.ui.LikeFragment
import com.weltelor.like.ui.SeeAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.ConversationFragment
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.TaskExecutor
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.app.utils.ifAllNotNull
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.vip.SeeDialog
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import com.garvolia.common.android.graphics.drawable.TextDrawable
import com.garvolia.common.android.util2.TextHelper
import com.garvolia.common.android.j.prefs.BooleanPreference
import kotlinx.android.synthetic.main.conversation_see_item.view.*
import widget.TypefaceUtils
import app.ui.viewutil.DisplayUtil
import java.util.Date

class SeeItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Persisted one-shot flag read by expandContent: while false, the content height animates open
     * and the flag is set; once true, the content is simply made visible.
     */
    private val animatorShownPref = BooleanPreference("see_item_conversation_animator_showed", false)

    init {
        // Full width with wrapped height, so the row grows as expandContent enlarges the content
        // child.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // synthetic properties such as seeItemBadge resolve against it.
        LayoutInflater.from(context).inflate(R.layout.conversation_see_item, this, true)
    }

    /**
     * Kept in a field, with its observer, only so that release can remove exactly this
     * subscription.
     */
    private var relationshipData: LiveData<Triple<List<ReceiveLikeRelationship>?, Int?, User?>>? =
        null
    private var relationshipObserver: Observer<Triple<List<ReceiveLikeRelationship>?, Int?, User?>>? =
        null

    /**
     * Second subscription pair; release detaches it the same way.
     */
    private var seeData: LiveData<Pair<Boolean?, List<ReceiveLikeRelationship>?>>? = null
    private var seeObserver: Observer<Pair<Boolean?, List<ReceiveLikeRelationship>?>>? = null

    /**
     * Call once per row with the owner whose lifecycle bounds the subscriptions; release detaches
     * only the pair stored by the latest call.
     */
    fun bind(
        lifecycleOwner: LifecycleOwner,
        conversation: Conversation
    ) {
        setBadge(seeItemBadge, conversation.unread)

        // Emits a Triple whenever any source changes; its elements are nullable, and a null or
        // empty likes list hides the row in bindRelationship.
        relationshipData = combineLatest(
            RelationshipRepository.getReceivedPendingLikesLive(),
            RelationshipRepository.getReceivedLikeCountLive(),
            UserRepository.getCurrentUserLiveData()
        ) { likes, count, user -> Triple(likes, count, user) }
        relationshipObserver = Observer {
            bindRelationship(it)
        }
        relationshipData?.observe(lifecycleOwner, relationshipObserver!!)

        // The slide runs only when the fragment flag is true, and animateAvatarsList applies its
        // own guards as well.
        seeData = combineLatest(
            ConversationFragment.liveData,
            RelationshipRepository.getReceivedPendingLikesLive()
        ) { visible, likes -> Pair(visible, likes) }
        seeObserver = Observer {
            if (it.first == true) animateAvatarsList(it.second)
        }
        seeData?.observe(lifecycleOwner, seeObserver!!)

        // VIP users go to SeeAct when isNotificationOpen2 is on, otherwise to the main screen's
        // like tab with tab 0 selected; everyone else gets SeeDialog with argument 2.
        seeItemContent.setOnClickListener {
            if (UserUtils.isVip(UserRepository.getCurrentUser())) {
                val currentConfig = ConfigRepository.getInstance()
                if (currentConfig.isNotificationOpen2) {
                    SeeAct.start(context as Activity)
                } else {
                    MainAct.start(getBaseActivityInstance(), MainFragmentFactory.MainTab.LIKE)
                    LikeFragment.selectTab(0, false)
                }
            } else {
                SeeDialog(getBaseActivityInstance(), 2).show()
            }
            // EMPTY_STATE goes up by one (null counts as 0) only if the row had unread items, but
            // the stored unread count is reset to 0 on every tap.
            if (conversation.unread > 0)
                RelationshipRepository.EMPTY_STATE.set((RelationshipRepository.EMPTY_STATE.get() ?: 0) + 1)
            clearConversation()
            EventTracker.sendModuleClick(pageName, "e_chatlist_see_entrance")

        }

    }

    /**
     * A null or empty likes list hides the content and zeroes the stored conversation. Otherwise
     * the content is expanded and, when both users are present, the like count picks the layout.
     * Example: a female viewer with count 3 gets the banner, and a male viewer with count 60 gets
     * the four-avatar summary.
     */
    private fun bindRelationship(relationships: Triple<List<ReceiveLikeRelationship>?, Int?, User?>) {
        if (relationships.first.isNullOrEmpty()) {
            seeItemContent.visibility = View.GONE
            clearConversation()
            return
        }
        expandContent()
        val currentUser = relationships.third
        val otherUser = relationships.first?.get(0)?.otherUser
        if (currentUser != null && otherUser != null) {
            var content: String? = ""
            // Takes the first entrance highlight when there is one; otherwise content stays empty,
            // which the isNullOrEmpty checks below treat as no highlight.
            if (otherUser.highlightSummary?.entranceHighlights?.size ?: 0 > 0) {
                content = otherUser.highlightSummary?.entranceHighlights?.get(0)
            }
            val count = relationships.second ?: 0
            // Threshold depends on the viewer: female below 5, everyone else below 50. Female with
            // 4 gives true, female with 5 gives false, male with 49 gives true.
            val newUserBanner = UserUtils.isFemale(currentUser) && count < 5 ||
                    !UserUtils.isFemale(currentUser) && count < 50
            if (newUserBanner) {
                seeItemTitle.text =
                    relationships.first?.get(0)?.otherUser?.let { UserUtils.getDisplayName(it) }
                seeItemTitle.requestLayout()
                fourAvatarLayout.visibility = View.GONE
                textLikeYou.visibility = View.VISIBLE
                seeItemImageLayout.visibility = View.VISIBLE

                // VIP viewers see the liker's sized avatar; others see a blurred version of the
                // same URL.
                if (UserUtils.isVip(currentUser)) {
                    XApp.imageLoader.load(
                        seeItemImage,
                        UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withSizeEighth(it) })
                } else {
                    XApp.imageLoader.load(
                        seeItemImage,
                        UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withBlur(it) })
                }
                // Liker's age minus viewer's age, with a missing age counted as 0. Example: liker
                // 30 and viewer 27 gives 3.
                val diff =
                    (UserUtils.getAge(otherUser)?.toInt() ?: 0) - (UserUtils.getAge(
                        currentUser
                    )?.toInt() ?: 0)
                // The age window depends on the viewer: -6..2 for female viewers, -2..6 for
                // others. Inside the window the sentence leads with the liker's age, outside it
                // with origin or job. With no highlight, height fills the second slot. With diff
                // 3, a female viewer gets the origin/job form and a male viewer the age form.
                if (UserUtils.isFemale(currentUser)) {
                    if (diff >= -6 && diff <= 2) {
                        val returnText =
                            if (content.isNullOrEmpty()) "我今年${UserUtils.getAge(otherUser)}岁，身高${UserUtils.getHeight(otherUser)}，很想认识你"
                            else "我今年${UserUtils.getAge(otherUser)}岁，$content，很想认识你"
                        seeItemMessage.setText(returnText)
                    } else {
                        val returnText =
                            if (content.isNullOrEmpty()) "我来自${UserUtils.getOrigin(otherUser)}，身高${UserUtils.getHeight(otherUser)}，很想认识你"
                            else "我是${UserUtils.getJob(otherUser)}，$content，很想认识你"
                        seeItemMessage.setText(returnText)
                    }
                } else {
                    if (diff >= -2 && diff <= 6) {
                        val returnText =
                            if (content.isNullOrEmpty()) "我今年${UserUtils.getAge(otherUser)}岁，身高${UserUtils.getHeight(otherUser)}，很想认识你"
                            else "我今年${UserUtils.getAge(otherUser)}岁，$content，很想认识你"
                        seeItemMessage.setText(returnText)
                    } else {
                        val returnText =
                            if (content.isNullOrEmpty()) "我来自${UserUtils.getOrigin(otherUser)}，身高${UserUtils.getHeight(otherUser)}，很想认识你"
                            else "我是${UserUtils.getJob(otherUser)}，$content，很想认识你"
                        seeItemMessage.setText(returnText)
                    }
                }

            } else {
                fourAvatarLayout.visibility = View.VISIBLE
                textLikeYou.visibility = View.GONE
                seeItemImageLayout.visibility = View.GONE
                // The four avatar slots are rebound only when at least four likes exist; with
                // fewer, the slots keep whatever they showed before.
                if ((relationships.first?.size ?: 0) >= 4) {
                    relationships.first?.get(0)?.otherUser?.let { otherUser ->
                        seeAvatar1.bindAvatar(UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withSizeEighth(it) })
                    }
                    relationships.first?.get(1)?.otherUser?.let { otherUser ->
                        seeAvatar2.bindAvatar(UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withSizeEighth(it) })
                    }
                    relationships.first?.get(2)?.otherUser?.let { otherUser ->
                        seeAvatar3.bindAvatar(UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withSizeEighth(it) })
                    }
                    relationships.first?.get(3)?.otherUser?.let { otherUser ->
                        seeAvatar4.bindAvatar(UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withSizeEighth(it) })
                    }
                }
                // Counts above 2000 show a capped phrase. The gender word comes from
                // UserRepository.getCurrentUser(), not from the user in the Triple.
                val title =
                    "有${if (count > 2000) "超过2000" else count.toString()}个${if (UserUtils.isFemale(
                            UserRepository.getCurrentUser()
                        )
                        ) "男生" else "女生"}喜欢了你 "
                seeItemTitle.text = title
                seeItemTitle.requestLayout()
                val message =
                    if (content.isNullOrEmpty()) "其中有人来自${UserUtils.getOrigin(otherUser)}，想和你认识"
                    else "其中有人$content，想和你认识"
                seeItemMessage.setText(message)
            }
            // Fires on every render that has both users, so each emission of the combined stream
            // logs one more view event.
            EventTracker.sendModuleView(pageName, "e_chatlist_see_entrance")
            // The returned list needs at least two entries for the slide to play, and its second
            // entry supplies the incoming image.
            animateAvatarsList(UserUtils.buildLikeRelations(otherUser, 2))

        }
    }

    /**
     * Returns early unless there are at least two relationships and receiveLikesLoaded is set.
     * Clearing the flag right away means this path and the visibility observer together animate at
     * most once per load.
     */
    private fun animateAvatarsList(relationships: List<ReceiveLikeRelationship>?) {
        if (relationships.isNullOrEmpty() || relationships.size < 2 ||
            !RelationshipRepository.receiveLikesLoaded
        ) return
        RelationshipRepository.receiveLikesLoaded = false
        // Index 1 is the incoming avatar; seeItemImage keeps the one bound earlier.
        val otherUser = relationships[1].otherUser
        val isVip = UserUtils.isVip(UserRepository.getCurrentUser())
        if (isVip) {
            XApp.imageLoader
                .load(seeItemImage2, UserUtils.getAvatarUrl(otherUser)?.let {
                    ImageUrls.withSizeEighth(it)
                })
        } else {
            XApp.imageLoader
                .load(
                    seeItemImage2,
                    UserUtils.getAvatarUrl(otherUser)?.let { ImageUrls.withBlur(it) })
        }
        // Made visible before the post so that its width is measured when the posted block reads
        // it.
        seeItemImage2.visibility = View.VISIBLE
        // Widths are read inside the posted block, after the views have been laid out, so the
        // translations use measured sizes.
        seeItemImage2.post {
            // seeItemImage is parked one width to the left and seeItemImage2 sits in place until
            // the 500 ms start delay ends. Then both move right together by one width: the first
            // from -width to 0, the second from 0 to width.
            seeItemImage.translationX = -seeItemImage.width.toFloat()
            seeItemImage2.translationX = 0f
            val animator = AnimationHelper.playTogether(
                AnimationHelper.animateProperty(
                    seeItemImage,
                    "translationX",
                    0,
                    100,
                    LinearInterpolator(),
                    -seeItemImage.width.toFloat(),
                    0f
                ),
                AnimationHelper.animateProperty(
                    seeItemImage2,
                    "translationX",
                    0,
                    100,
                    LinearInterpolator(),
                    0f,
                    seeItemImage2.width.toFloat()
                )
            )
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    // Hidden only on a normal end; a cancelled run leaves seeItemImage2 visible.
                    seeItemImage2.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            animator.startDelay = 500
            animator.start()
        }
    }


    /**
     * Writes a Conversation with SEE_ITEM_ID and unread 0 on TaskExecutor, away from the calling
     * thread, and returns before the write finishes.
     */
    private fun clearConversation() {
        TaskExecutor.execute {
            val conversation = Conversation(Conversation.SEE_ITEM_ID, unread = 0)
            MessagesRepository.getInstance().insertConversation(conversation)
        }
    }

    /**
     * The flag is set before the animation starts, so a cancelled or interrupted expansion never
     * plays again.
     */
    private fun expandContent() {
        if (animatorShownPref.get()!!) seeItemContent.visibility = View.VISIBLE
        else {
            animatorShownPref.set(true)
            // Height runs from 0 to 78 dp over 300 ms after a 150 ms delay; the visibility switch
            // waits for onAnimationStart, so nothing shows during the delay.
            val animator = ValueAnimator.ofInt(0, dpToPx(78))
            animator.interpolator = PolynomialInterpolator()
            animator.duration = 300
            animator.startDelay = 150
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {
                    seeItemContent.visibility = View.VISIBLE
                }

            })
            // Each frame writes the new height and reassigns layoutParams to request a relayout;
            // afterwards the content stays at a fixed 78 dp rather than wrapping.
            animator.addUpdateListener {
                val lp = seeItemContent.layoutParams
                lp.height = animator.animatedValue as Int
                seeItemContent.layoutParams = lp
            }
            animator.start()
        }
    }

    /**
     * Checks run in order: under 60 seconds gives the fixed label, under 60 minutes the minute
     * count plus its suffix, under 24 hours the hour count plus its suffix. A null or older date
     * leaves the text empty. Example: a message 5 minutes old fails the first check and gets the
     * minute form.
     */
    private fun setTimeText(latestMessageTime: Date?) {
        var time = ""
        latestMessageTime?.apply {
            if (TimeHelper.secondsBetween(this, HeaderInterceptor.currentTime()) < 60)
                time = "刚刚"
            else if (TimeHelper.minutesBetween(this, HeaderInterceptor.currentTime()) < 60)
                time = TimeHelper.minutesBetween(
                    this,
                    HeaderInterceptor.currentTime()
                ).toString() + "分钟前"
            else if (TimeHelper.hoursBetween(this, HeaderInterceptor.currentTime()) < 24)
                time = TimeHelper.hoursBetween(
                    this,
                    HeaderInterceptor.currentTime()
                ).toString() + "小时前"
        }
        seeItemTime.setText(time)
    }

    /**
     * A positive count attaches a rounded-square drawable at the text's end, holding
     * TextHelper.formatCount's text. Zero or negative removes it.
     */
    private fun setBadge(text: TextView, count: Int) {
        if (count > 0) {
            val badge = TextDrawable(
                TextHelper.formatCount(count.toLong()),
                dpToPx(18),
                DisplayUtil.spToPx(10),
                TypefaceUtils.getTypeface(1),
                Color.WHITE,
                TextDrawable.SHAPE_ROUNDED_SQUARE,
                resources.getColor(R.color.main)
            )
            // Two-digit counts and above get a 24 dp wide badge; single digits stay an 18 dp
            // square. Example: 9 gives 18x18, 10 gives 24x18.
            if (count >= 10) badge.setBounds(0, 0, dpToPx(24), dpToPx(18))
            else badge.setBounds(0, 0, dpToPx(18), dpToPx(18))
            text.setCompoundDrawables(null, null, badge, null)
        } else text.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Each pair is removed and nulled only when both parts are set, so calling this twice, or
     * before bind, does nothing.
     */
    fun release() {
        ifAllNotNull(relationshipData, relationshipObserver) { data, observer ->
            data.removeObserver(observer)
            relationshipData = null
            relationshipObserver = null
        }
        ifAllNotNull(seeData, seeObserver) { data, observer ->
            data.removeObserver(observer)
            seeData = null
            seeObserver = null
        }
    }

    /**
     * Page identifier shared by the click and view tracking events.
     */
    val pageName: String
        get() = "p_message_list_view"


    /**
     * Requires a BaseActivity context; the click handler relies on it to open the main screen or
     * the dialog.
     */
    private fun getBaseActivityInstance(): BaseActivity {
        return context as BaseActivity
    }
}
