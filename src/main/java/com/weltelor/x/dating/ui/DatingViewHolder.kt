/*
 * Binds one dating record to a list row: a user observer fills the avatar and name, a match
 * observer toggles the icon_matchmaker image, and the status from DatingHelper chooses the status
 * label, the info text and the screen a tap opens. bind resets the shared label, its color and the
 * button container before applying per-status values, because rows are reused between records.
 * bindPayloads is the lighter path that refreshes only the red dot and the three time-based info
 * texts. The LiveData and Observer pairs are kept in fields so removeObservers can detach them,
 * and each tap also logs a click through TrackDatingClickRunnable.
 */
package com.weltelor.x.dating.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.view.UserNameView
import kotlinx.android.extensions.LayoutContainer
import widget.GradientBgButton
import widget.VDraweeView
import widget.VText

/**
 * fragment is the LifecycleOwner for both observers, so LiveData delivers only while the fragment
 * is at least started and drops the observers when the fragment is destroyed.
 */
class DatingViewHolder(val fragment: Fragment, parent: ViewGroup) : BaseItemViewHolder<Dating>(LayoutInflater.from(parent.context).inflate(R.layout.dating_item, parent, false)),
        LayoutContainer {

    /**
     * Holds the latest user source and its observer together so removeObservers can detach them;
     * each bind overwrites both fields.
     */
    private var userLiveData: LiveData<User>? = null
    private var userObserver: Observer<User>? = null
    /**
     * Same pairing for the match source: bind always sets matchLiveData and matchObserver
     * together, and the !! on the observer in removeObservers relies on that.
     */
    private var matchLiveData: LiveData<Match>? = null
    private var matchObserver: Observer<Match>? = null

    /**
     * The status is derived once and reused by every branch below; new observers are registered on
     * every call, and the fields keep only the newest pair.
     */
    override fun bind(dating: Dating, position: Int) {
        val datingStatus = DatingHelper.getDatingStatus(dating)
        userLiveData = UserRepository.observeUserLiveData(dating.datingUserID)
        userObserver = Observer {
            // Null emissions are ignored, so the previous avatar and name stay on screen; info!!
            // throws if the user has no info.
            it?.let {
                // When an avatar URL exists it is passed through ImageUrls.withSizeEighth before
                // loading; otherwise null is handed to the loader.
                XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.image_other), UserUtils.avatarUrl(it)?.let { u ->
                    ImageUrls.withSizeEighth(u)
                })
                itemView.findViewById<UserNameView>(R.id.name).setNameStyle(size = 16f)
                itemView.findViewById<UserNameView>(R.id.name).setUserInfo(it.info!!.name, UserUtils.isVerified(it), UserUtils.isVip(it))
            }
        }
        userLiveData!!.observe(fragment, userObserver!!)
        matchLiveData = MatchRepository.getInstance().getMatchLiveData(dating.datingUserID)
        matchObserver = Observer {
            it?.let {
                // A match whose source is 2 shows the icon, and any other source makes it
                // INVISIBLE, which keeps its layout space so the name row does not shift.
                if (it.source == 2) {
                    itemView.findViewById<ImageView>(R.id.icon_matchmaker).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.icon_matchmaker).visibility = View.INVISIBLE
                }
            }
        }
        matchLiveData!!.observe(fragment, matchObserver!!)
        // The dot follows dating.updated; bindPayloads repeats this check so a payload-only update
        // can show or clear the dot without a full rebind.
        if (dating.updated) {
            itemView.findViewById<GradientBgButton>(R.id.dot).visibility = View.VISIBLE
        } else {
            itemView.findViewById<GradientBgButton>(R.id.dot).visibility = View.INVISIBLE
        }
        // Reset step: the two ToConfirm branches hide this label and show the button container, so
        // every bind restores the defaults before the when below. Otherwise a reused row would
        // keep the previous record's layout.
        itemView.findViewById<VText>(R.id.dating_status_text).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.dating_status_btn_container).visibility = View.GONE
        // One tracker instance is shared by all four listeners, so every tap logs the same dating.
        val clickRunnable = TrackDatingClickRunnable(dating)
        // Each listener casts the row's context to Activity, which throws ClassCastException for a
        // non-Activity context. It launches its screen first and logs the click afterwards.
        val gotoInvalidAct = View.OnClickListener {
            // 无效约会页
            DatingInvalidAct.start(itemView.context as Activity, dating, false)
            clickRunnable.run()
        }
        val gotoSuccessAct = View.OnClickListener {// 已完成
            DatingSuccessAct.start(itemView.context as Activity, dating)
            clickRunnable.run()
        }
        val gotoToStartAct = View.OnClickListener {// 待开始
            DatingToStartAct.start(itemView.context as Activity, dating)
            clickRunnable.run()
        }
        val gotoUpdateAct = View.OnClickListener {// 待确定
            DatingUpdateAct.start(itemView.context as Activity, dating)
            clickRunnable.run()
        }


        // 重置
        itemView.findViewById<VText>(R.id.dating_status_text).setTextColor(itemView.context.resources.getColor(R.color.text_color_title))
        // The label color was reset to the title color just above because Completed and the
        // invalid branch turn it grey, and a reused row would otherwise keep grey.
        when (datingStatus) {
            // refreshedTime is set only in FirstWaitingToConfirm, FirstToConfirm and
            // WaitingToStart, the three states whose info text embeds a formatted time;
            // bindPayloads handles exactly these three.
            DatingStatus.FirstWaitingToConfirm -> {// 自己发起，待他确定
                val elapsedText = TimeHelper.formatElapsedText(dating.createdTime)
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_FirstWaitingToConfirm, elapsedText)
                itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_WaitingToConfirm)
                itemView.setOnClickListener(gotoUpdateAct)
                dating.refreshedTime = true
            }
            // The second-round states show fixed strings with no time, so they leave refreshedTime
            // unchanged and bindPayloads skips them.
            DatingStatus.SecondWaitingToConfirm -> {
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_updateTime_me)
                itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_WaitingToConfirm)
                itemView.setOnClickListener(gotoUpdateAct)
            }
            // Here the other party must act: the plain label is hidden, the button container shows
            // the to-confirm text, and a tap still opens the update screen.
            DatingStatus.FirstToConfirm -> {// 被约方，需要操作确定
                val elapsedText = TimeHelper.formatElapsedText(dating.createdTime)
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_FirstToConfirm, elapsedText)
                itemView.findViewById<VText>(R.id.dating_status_text).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.dating_status_btn_container).visibility = View.VISIBLE
                itemView.findViewById<VText>(R.id.dating_status_btn_text).text = itemView.context.getString(R.string.dating_status_text_toConfirm)
                itemView.setOnClickListener(gotoUpdateAct)
                dating.refreshedTime = true
            }
            DatingStatus.SecondToConfirm -> {
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_updateTime_other)
                itemView.findViewById<VText>(R.id.dating_status_text).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.dating_status_btn_container).visibility = View.VISIBLE
                itemView.findViewById<VText>(R.id.dating_status_btn_text).text = itemView.context.getString(R.string.dating_status_text_toConfirm)
                itemView.setOnClickListener(gotoUpdateAct)
            }
            DatingStatus.WaitingToStart -> {// 双方确定完毕，待开始
                // If dating.dating is null, null is what reaches formatTimeUntil.
                val datingStart = dating.dating?.datingStart
                val elapsedText = TimeHelper.formatTimeUntil(datingStart)
                itemView.setOnClickListener(gotoToStartAct)
                itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_WaitingToStart)
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_WaitingToStart, elapsedText)
                dating.refreshedTime = true
            }
            DatingStatus.Completed -> {// 已完成
                itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_Completed)
                itemView.findViewById<VText>(R.id.dating_status_text).setTextColor(itemView.context.resources.getColor(R.color.text_color_grey))
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_Completed)
                itemView.setOnClickListener(gotoSuccessAct)
            }
            else -> {// 已失效
                itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_invalid)
                itemView.setOnClickListener(gotoInvalidAct)
                itemView.findViewById<VText>(R.id.dating_status_text).setTextColor(itemView.context.resources.getColor(R.color.text_color_grey))
                when (datingStatus) {
                    DatingStatus.CancelByMe -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_CancelByMe)// 自己取消
                    DatingStatus.CancelByOther -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_CancelByOther)// 他人取消
                    DatingStatus.RevokeByMe -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_RevokeByMe)
                    DatingStatus.RevokeByOther -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_RevokeByOther)
                    // The time-invalid and timeout statuses for the same side share one message.
                    DatingStatus.TimeInvalidByMe,
                    DatingStatus.TimeoutByMe -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_TimeInvalidByMe)// 自己没确定时间
                    DatingStatus.TimeInvalidByOther,
                    DatingStatus.TimeoutByOther -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_TimeInvalidByOther)// 他没确定时间
                    DatingStatus.RejectByMe -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_RejectByMe)// 自己拒绝
                    DatingStatus.RejectByOther -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_RejectByOther)// 他拒绝
                    DatingStatus.AbsenceByMe -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_AbsenceByMe)// 自己爽约
                    DatingStatus.AbsenceByOther -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_AbsenceByOther)// 他爽约
                    DatingStatus.AbsenceByAll -> itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_AbsenceByAll)// 双方爽约
                    // The early-exit statuses override the label to Completed and the tap to the
                    // success screen but keep the grey set above. For example, AccidentExitByOther
                    // shows dating_text_Completed_beforehand and a grey Completed label, and opens
                    // DatingSuccessAct.
                    DatingStatus.AccidentExitByMe -> {// 自己提前结束
                        itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_Completed_beforehand)
                        itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_Completed)
                        itemView.setOnClickListener(gotoSuccessAct)
                    }
                    DatingStatus.AccidentExitByOther -> {// 他提前结束
                        itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_Completed_beforehand)
                        itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_Completed)
                        itemView.setOnClickListener(gotoSuccessAct)
                    }
                    DatingStatus.AccidentExitByAll -> {// 双方提前结束
                        itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_Completed_beforehand)
                        itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_Completed)
                        itemView.setOnClickListener(gotoSuccessAct)
                    }
                    DatingStatus.ExitByMe -> {// 自己提前结束
                        itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_Completed_beforehand)
                        itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_Completed)
                        itemView.setOnClickListener(gotoSuccessAct)
                    }
                    DatingStatus.ExitByOther -> {// 他提前结束
                        itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_Completed_beforehand)
                        itemView.findViewById<VText>(R.id.dating_status_text).text = itemView.context.getString(R.string.dating_status_text_Completed)
                        itemView.setOnClickListener(gotoSuccessAct)
                    }
                    // UnKnown changes only the info text and keeps the invalid label and the
                    // invalid screen.
                    DatingStatus.UnKnown -> {
                        itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_status_unkonown)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Payload path: it registers no observers, sets no listeners and leaves the label alone. It
     * relies on an earlier bind having set the rest of the row for this status.
     */
    override fun bindPayloads(dating: Dating, position: Int) {
        // 更新小红点
        if (dating.updated) {
            itemView.findViewById<GradientBgButton>(R.id.dot).visibility = View.VISIBLE
        } else {
            itemView.findViewById<GradientBgButton>(R.id.dot).visibility = View.INVISIBLE
        }


        val datingStatus = DatingHelper.getDatingStatus(dating)
        // Statuses other than the three time-based ones are left untouched here.
        when (datingStatus) {
            DatingStatus.FirstWaitingToConfirm -> {// 自己发起，待他确定
                val elapsedText = TimeHelper.formatElapsedText(dating.createdTime)
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_FirstWaitingToConfirm, elapsedText)
                dating.refreshedTime = true

            }
            DatingStatus.FirstToConfirm -> {// 被约方，需要操作确定
                val elapsedText = TimeHelper.formatElapsedText(dating.createdTime)
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_FirstToConfirm, elapsedText)
                dating.refreshedTime = true
            }
            DatingStatus.WaitingToStart -> {// 双方确定完毕，待开始
                val datingStart = dating.dating?.datingStart
                val elapsedText = TimeHelper.formatTimeUntil(datingStart)
                itemView.findViewById<VText>(R.id.info).text = itemView.context.getString(R.string.dating_text_WaitingToStart, elapsedText)
                dating.refreshedTime = true
            }
            else -> {}
        }

    }

    /**
     * LayoutContainer uses this view as the root for its synthetic view lookups.
     */
    override val containerView: View?
        get() = itemView


    /**
     * The fields are nulled after removal, so a second call does nothing. Only the pair from the
     * most recent bind can be detached here.
     */
    fun removeObservers() {
        if (userLiveData != null) {
            userLiveData!!.removeObserver(userObserver!!)
            userLiveData = null
            userObserver = null
        }
        if (matchLiveData != null) {
            matchLiveData!!.removeObserver(matchObserver!!)
            matchLiveData = null
            matchObserver = null
        }
    }
}
