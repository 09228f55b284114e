package com.weltelor.x.message.ui.item

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.dating.data.TeamAccount
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.ConversationRepo
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.SameCityConversationAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.ifAllNotNull
import com.weltelor.app.utils.withSizeEighth
import com.weltelor.x.view.AvatarRingView
import com.weltelor.x.view.UserNameView
import com.garvolia.common.android.animation.MaterialDialog
import com.garvolia.common.android.util3.CollectionUtil
import com.garvolia.common.android.graphics.drawable.TextDrawable
import com.garvolia.common.android.util2.DateFormatter
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.conversation_item_view.view.*
import widget.TypefaceUtils
import app.ui.viewutil.DisplayUtil
import widget.viewutil.setThrottledClickListener

/**
 * List row for one Conversation. Every LiveData observer it adds is kept in a field so that a
 * later bind or unbind can remove it before the row shows another conversation.
 */
class ConversationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var conversation: Conversation
    private var from: Int = 0
    fun setFrom(from: Int) {
        this.from = from
    }

    private var userLiveData: LiveData<User>? = null
    private var userObserver: Observer<User>? = null
    // team account
    private var teamAccountLiveData: LiveData<TeamAccount>? = null
    private var teamAccountObserver: Observer<TeamAccount>? = null

    private var matchLiveData: LiveData<Match>? = null
    private var matchObserver: Observer<Match>? = null

    private var sameCityCountLiveData: LiveData<Long>? = null
    private var sameCityCountObserver: Observer<Long>? = null

    /**
     * Observers from the previous binding are removed and the views reset before anything new is
     * bound, so nothing from an earlier conversation carries over. The -1002 entry returns early
     * and never gets user, match or team observers.
     */
    fun bind(owner: LifecycleOwner, conversation: Conversation) {
        this.conversation = conversation
        setThrottledClickListener { openConversation() }
        removeObservers()
        resetViews()
        if (conversation.id == Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID) {
            bindSameCity(owner)
            return
        } else if (!isSameCityMatch(conversation)) {
            bindLastMessage(conversation.latestMessage)
        }

        if (conversation.id >= 0L) {
            userLiveData = UserRepository.observeUserLiveData(conversation.id)
            userObserver = Observer { user ->
                user?.let {
                    // The observer compares against the current field, not the captured argument,
                    // so a user update that does not match the conversation bound now is ignored.
                    if (this.conversation.id != user.id) return@Observer
                    val isDeactivated = UserUtils.isDeactivated(user)
                    // A deactivated user gets the shorter long-press menu (isDeactivated =
                    // true drops the pin toggle).
                    setLongClick(isDeactivated)
                    // A deactivated user shows a fixed name and avatar and skips the rest,
                    // including the same-city subtitle.
                    if (isDeactivated) {
                        title.setUserInfo(
                            name = "已注销"
                        )
                        image.bindAvatarResource(R.drawable.avatar_logout, this.conversation.expiredTimeRatio)
                        return@Observer
                    }
                    image.bindAvatar(
                        UserUtils.getAvatarUrl(it)?.withSizeEighth(),
                        this.conversation.expiredTimeRatio
                    )
                    if(conversation.source  == Match.MATCH_SOURCE_CREATEDBY_SINGLES_GROUP){
                        title.setUserInfo(
                            name = "脱单团-" +UserUtils.getDisplayName(it),
                            isVip = UserUtils.isVip(it)
                        )
                    }else{
                        title.setUserInfo(
                            name = UserUtils.getDisplayName(it),
                            isVip = UserUtils.isVip(it)
                        )
                    }
                    // For same-city matches bindLastMessage was skipped in bind, so badge and time
                    // are set here. The preview line is replaced by age·city·job, e.g.
                    // "25岁·<city>·<job>".
                    if (isSameCityMatch(conversation)) {
                        updateBadge(conversation.unread, null)
                        updateTime(conversation.latestMessage)
                        message.text = "${UserUtils.getAge(user)}岁·${UserUtils.getCity(user)}·${UserUtils.getJob(user)}"
                    }
                }
            }
            userLiveData!!.observe(owner, userObserver!!)

            matchLiveData = MatchRepository.getInstance().getMatchLiveData(conversation.id)
            matchObserver = Observer { match ->
                if (match != null) {
                    smallIcon.visibility = View.VISIBLE
                    // Match source picks the small icon. An unknown source hides it, and a null
                    // match leaves it INVISIBLE from resetViews.
                    when (match.source) {
                        Match.MATCH_SOURCE_CREATEDBY_MATCHMAKER -> smallIcon.setImageResource(R.drawable.icon_matchmaker)
                        Match.MATCH_SOURCE_CREATEDBY_SEND_FLOWER -> smallIcon.setImageResource(R.drawable.flower_small_icon)
                        Match.MATCH_SOURCE_CREATEDBY_SAME_CITY -> smallIcon.setImageResource(R.drawable.icon_same_city_small)
                        Match.MATCH_SOURCE_CREATEDBY_GROUP -> smallIcon.setImageResource(R.drawable.group_small_dot)
                        Match.MATCH_SOURCE_CREATEDBY_NOTE -> smallIcon.setImageResource(R.drawable.img_message_from_note)
                        else -> smallIcon.visibility = View.INVISIBLE
                    }
                }
            }
            matchLiveData!!.observe(owner, matchObserver!!)
        } else {
            // Negative ids belong to team accounts
            teamAccountLiveData = ConfigRepository.getInstance().getTeamAccountLive(conversation.id)
            teamAccountObserver = Observer {
                if (it != null){
                    if (conversation.id == it.id){
                        title.setUserInfo(
                            name = it.name,
                            isVip = false
                        )
                        image.bindAvatar(it.image?.url?.withSizeEighth(), conversation.expiredTimeRatio)
                    }
                }
            }
            teamAccountLiveData!!.observe(owner, teamAccountObserver!!)
        }
        if (conversation.isTopping) {
            setBackgroundResource(R.drawable.bg_conversation_item_topping)
        } else {
            setBackgroundResource(R.drawable.bg_conversation_item)
        }
        // Sent on every bind, so a recycled or rebound expired row reports again.
        if (conversation.expiredTimeRatio <= 0) {
            EventTracker.sendModuleView("p_expire_message_list", "e_expire_message_cell")
        }
    }

    /**
     * First item is unmatch when matchingType is 0 and delete otherwise. isDeactivated = true
     * returns only that item; false adds the pin toggle.
     */
    private fun buildMenuItems(conversation: Conversation,isDeactivated: Boolean): List<androidx.core.util.Pair<String, Runnable>> {
        val hasTop = conversation.isTopping
        val id = conversation.id
        val title = if(hasTop) "取消置顶" else "置顶"
        val map = HashMap<String,String>()
        map["user_gender"] = if (UserUtils.isMale(UserRepository.getCurrentUser())) "m" else "f"
        val items = CollectionUtil.item(if (conversation.matchingType != Match.MATCH_TYPE_DEFAULT) act.getString(R.string.delete_conversation) else "解除配对",Runnable {
            DialogHelper.showUnmatchDialog(
                act,
                Pair(conversation.matchingType, conversation.source),
                id
            ) {
                //解除配对
                if (conversation.matchingType == Match.MATCH_TYPE_DEFAULT) {
                    MatchRepository.getInstance().unMatch(
                        act,
                        id,
                        MessagesAct.MessageFrom.FROM_OTHER
                    )
                } else {
                    //删除
                    MatchRepository.getInstance().shield(act, id, MessagesAct.MessageFrom.FROM_OTHER)
                }
            }
            // This and the event below run when the menu item is tapped, from the outer Runnable,
            // not from the dialog's confirm callback.
            map["function_type"] = "4"
            EventTracker.sendModuleClick("p_message_list_view", "e_messagelist_chatstate_change_button", map)
        })
        return  if(isDeactivated){
             CollectionUtil.seq(
                 items
            )
        }else{
            CollectionUtil.seq( items,CollectionUtil.item(title, Runnable {
                // hasTop is captured when the menu is built, so the branch follows the pinned
                // state at long-press time. function_type is "2" for a pinned row and "1"
                // otherwise.
                if(hasTop){
                    map["function_type"] = "2"
                    ConversationRepo.getInstance().unpinConversation(id)
                    EventTracker.sendModuleClick("p_message_list_view", "e_messagelist_chatstate_change_button", map)
                }else{
                    map["function_type"] = "1"
                    ConversationRepo.getInstance().pinConversation(id)
                    EventTracker.sendModuleClick("p_message_list_view", "e_messagelist_chatstate_change_button", map)
                }
            }))
        }
    }

    /**
     * Same-city matches get only a delete option, which shields with FROM_SAME_CITY.
     */
    private fun buildDeleteMenu(conversation: Conversation): List<androidx.core.util.Pair<String, Runnable>> {
        return CollectionUtil.seq(
            CollectionUtil.item(
                act.getString(R.string.delete_conversation),
                Runnable {
                    DialogHelper.showUnmatchDialog(
                        act,
                        Pair(conversation.matchingType, conversation.source),
                        conversation.id
                    ) {
                        MatchRepository.getInstance().shield(
                            act,
                            conversation.id,
                            MessagesAct.MessageFrom.FROM_SAME_CITY
                        )
                    }
                }
            )
        )
    }

    /**
     * Called on tap. The expiry event is sent for any source. The area event is sent only when
     * from is 0 (message list) or 1 (hello view), and nothing more for other values.
     */
    private fun reportAreaExposure() {
        if (conversation.expiredTimeRatio <= 0) {
            EventTracker.sendModuleClick("p_expire_message_list", "e_expire_message_cell")
        }
        when (from) {
            0 -> {
                // Type mapping: id >= 0 gives "0", -1001 gives "1", -1000 gives "2", and every
                // other negative id, including team accounts, gives "3".
                val type = when {
                    conversation.id >= 0L -> "0"
                    conversation.id == Conversation.MATCH_MAKER_ID -> "1"
                    conversation.id == Conversation.LITTLE_HELPER_ID -> "2"
                    else -> "3"
                }
                val map = HashMap<String, String>()
                map["chatlist_people_area_type"] = type
                map["other_uid"] = conversation.id.toString()
                EventTracker.sendModuleClick("p_message_list_view", "e_chatlist_people_area", map)
            }
            1 -> {
                val map = HashMap<String, String>()
                map["other_uid"] = conversation.id.toString()
                EventTracker.sendModuleClick("p_hello_view", "e_hello_people_area", map)
            }
        }
    }

    private fun bindSameCity(owner: LifecycleOwner) {
        this.title.setUserInfo(
            name = act.getString(R.string.title_same_city_act)
        )
        image.bindAvatarResource(R.drawable.icon_same_city, conversation.expiredTimeRatio)
        val lastMessage = conversation.latestMessage
        // With no latest message the same-city entry shows only title and icon, with no count
        // observer, badge or time.
        if (lastMessage != null) {
            updateTime(lastMessage)
            sameCityCountLiveData = MessagesRepository.getInstance().getSameCityUnreadLive()
            sameCityCountObserver = Observer { count ->
                val sameCityCount = count ?: 0L
                if (sameCityCount == 0L) {
                    message.text = context.getString(R.string.tip_empty_sayhello)
                } else {
                    message.text = context.getString(R.string.same_city_sub_text, sameCityCount)
                }
                updateBadge(sameCityCount.toInt(), null)
            }
            sameCityCountLiveData!!.observe(owner, sameCityCountObserver!!)
        }
    }

    fun unbind() {
        removeObservers()
    }

    /**
     * Clears what a recycled row may still show. The message text colour is not reset here;
     * updateBadge sets it on every path that shows a count.
     */
    private fun resetViews() {
        smallIcon.visibility = View.INVISIBLE
        title.setNameStyle(16f, false, false, color = ContextCompat.getColor(context, R.color.text_color_title))
        badge.setCompoundDrawables(null, null, null, null)
        message.text = ""
        time.text = ""
        redTextTag.visibility = View.GONE
    }

    /**
     * A pair is removed only when both parts are set. Nulling them makes a second call, such as
     * unbind after bind, do nothing.
     */
    private fun removeObservers() {
        ifAllNotNull(userLiveData, userObserver) { liveData, observer ->
            liveData.removeObserver(observer)
            userLiveData = null
            userObserver = null
        }
        ifAllNotNull(teamAccountLiveData, teamAccountObserver) { liveData, observer ->
            liveData.removeObserver(observer)
            teamAccountLiveData = null
            teamAccountObserver = null
        }
        ifAllNotNull(matchLiveData, matchObserver) { liveData, observer ->
            liveData.removeObserver(observer)
            matchLiveData = null
            matchObserver = null
        }
        ifAllNotNull(sameCityCountLiveData, sameCityCountObserver) { liveData, observer ->
            liveData.removeObserver(observer)
            sameCityCountLiveData = null
            sameCityCountObserver = null
        }
    }

    private fun bindLastMessage(message: Message?) {
        // The dating tag is set before the null check, so it shows even when there is no message
        // yet.
        if (conversation.hasToConfirmDating) {
            redTextTag.visibility = View.VISIBLE
            redTextTag.text = TextHelper.getString2(R.string.conversion_item_dating_video_tag)
        } else {
            redTextTag.visibility = View.GONE
        }
        // With no message, badge, time and preview stay as resetViews left them.
        if (message == null) {
            return
        }
        updateBadge(conversation.unread, message)
        updateTime(message)
        when (message.msgType) {
            "text" -> {
                this.message.text = message.text?.value
            }
            "audio" -> {
                this.message.text = "[语音]"
            }
            "image" -> {
                this.message.text = "[图片]"
            }
            "promotion" -> {
                this.message.text = "[红娘服务购买]"
            }
            "payReceipt" -> {
                this.message.text = "[红娘服务购买凭证]"
            }
            "userCard" -> {
                this.message.text = "你收到了一个新的推荐"
            }
            "seeCard" ->{
                this.message.text = "[推荐卡片]"
            }
            "mmpromotion" ->{
                this.message.text = "[限时福利]"
            }
            "flower_new" -> {
                // The span runs from index 4 to length 5, so only the last character, 花, is drawn
                // as the flower icon.
                val spanBuilder = SpannableString("送你1朵花")
                spanBuilder.setSpan(
                    ImageSpan(this.message.context, R.drawable.flower_small_string_icon),
                    4,
                    spanBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                this.message.text = spanBuilder
            }
            "questionnaire" -> {
                this.message.text = message.questionnaire?.textContent ?: ""
            }
            else -> {
                // Unknown types show text only if present. Otherwise the preview stays empty from
                // resetViews.
                message.text?.value?.let {
                    this.message.text = it
                }
            }
        }
    }

    private fun updateBadge(count: Int, message: Message?) {
        if (count > 0) {
            // Count text comes from TextHelper.formatCount. The drawable is 20dp tall with white
            // text on the main colour.
            val badgeDrawable = TextDrawable(
                TextHelper.formatCount(count.toLong()),
                DisplayUtil.dpToPx(20f),
                DisplayUtil.spToPx(14),
                TypefaceUtils.getTypeface(1),
                Color.WHITE,
                TextDrawable.SHAPE_ROUNDED_SQUARE,
                ContextCompat.getColor(context, R.color.main)
            )
            // Counts of 10 or more get a 29dp-wide badge instead of the 20dp square, to fit two
            // characters.
            if (count >= 10) {
                badgeDrawable.setBounds(0, 0, DisplayUtil.dpToPx(29f), DisplayUtil.dpToPx(20f))
            } else {
                badgeDrawable.setBounds(0, 0, DisplayUtil.dpToPx(20f), DisplayUtil.dpToPx(20f))
            }
            badge.setCompoundDrawables(null, null, badgeDrawable, null)
            this.message.setTextColor(ContextCompat.getColor(context, R.color.text_color_title))
        } else {
            badge.setCompoundDrawables(null, null, null, null)
            this.message.setTextColor(ContextCompat.getColor(context, R.color.text_color_grey))
        }
        // This runs after the count colour is chosen, so an unplayed audio preview is red whether
        // or not there are unread messages.
        if (message != null && message.msgType == "audio") {
            if (!message.played) {
                this.message.setTextColor(ContextCompat.getColor(context, R.color.text_color_red2))
            }
        }
    }

    private fun updateTime(message: Message?) {
        // A message without createdTime leaves the time blank. Otherwise: today gives "HH:mm"
        // (e.g. "09:05"), then 昨天 or 前天, then "MM-dd" within the year, else "yyyy-MM-dd".
        val timeStr = message!!.createdTime?.let {
            when {
                TimeHelper.isToday(it) -> DateFormatter.formatDate(it, "HH:mm")
                TimeHelper.isYesterday(it) -> "昨天"
                TimeHelper.isDayBeforeYesterday(it) -> "前天"
                TimeHelper.isSameYear(it) -> DateFormatter.formatDate(it, "MM-dd")
                else -> DateFormatter.formatDate(it, "yyyy-MM-dd")
            }
        } ?: ""
        time.text = timeStr
    }

    /**
     * The view must be inflated with a BaseActivity context; any other context makes this cast
     * throw.
     */
    private val act: BaseActivity
        get() = context as BaseActivity

    private fun openConversation() {
        when {
            // Routing order matters: the -1002 entry first, then same-city matches, then
            // everything else as a normal conversation.
            conversation.id == Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID -> SameCityConversationAct.start(act)
            isSameCityMatch(conversation) -> MessagesAct.start(act, conversation.id, MessagesAct.MessageFrom.FROM_SAME_CITY, conversation)
            else -> MessagesAct.start(act, conversation.id, MessagesAct.MessageFrom.FROM_CONVERSATION, conversation)
        }
        // Analytics are sent after the launch call for every tap.
        reportAreaExposure()
    }

    /**
     * A same-city match needs both matchingType 2 and source 5.
     */
    private fun isSameCityMatch(conversation: Conversation) =
        conversation.matchingType == Match.MATCH_TYPE_PASSIVE && conversation.source == Match.MATCH_SOURCE_CREATEDBY_SAME_CITY

    private fun setLongClick(isDeactivated: Boolean) {
        // The listener is set from the user observer, so it reflects that user's deactivated state
        // at the time of the last update.
        setOnLongClickListener {
            // Reads the conversation bound at press time, not at the time the listener was set.
            val conversation = this.conversation
            // The reserved ids -1000, -1001 and -1002 return false, so the press is not consumed
            // and no menu appears.
            if (conversation.id == Conversation.MATCH_MAKER_ID || conversation.id == Conversation.LITTLE_HELPER_ID || conversation.id == Conversation.RECEIVE_SAME_CITY_CONVERSATION_ID) {
                return@setOnLongClickListener false
            }
            val menuItems = if (isSameCityMatch(conversation)) buildDeleteMenu(conversation) else buildMenuItems(conversation,isDeactivated)
            // Labels keep the order of menuItems, so the sheet position indexes straight back into
            // menuItems.
            val items = CollectionUtil.map(menuItems) { item -> item.first }
            if (items.isNotEmpty()) {
                act.dialogBuilder()
                    .setItemsList(items)
                    .setItemCallback(MaterialDialog.ListCallback { _, _, position, _ ->
                        menuItems[position].second?.run()
                    })
                    .show()
                EventTracker.sendModuleView("p_message_list_view", "e_messagelist_chatstate_change_button", null)
            }
            true
        }
    }
}
