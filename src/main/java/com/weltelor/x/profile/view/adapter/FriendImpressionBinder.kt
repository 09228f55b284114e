/*
 * Shows the group leader's recommendation for a user as a list row, or a prompt to remind the
 * leader when there is none. bind reads the user's singles data and loads the leader avatar. It
 * then switches the text, the action label and the click target between the two cases. In the
 * empty case it observes the leader's user LiveData against the hosting activity to pick the
 * pronoun. The holder stores a removal callback, so each rebind detaches the earlier observer
 * before it attaches another.
 */
package com.weltelor.x.profile.view.adapter

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.isMale
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.singles_group.act.SingleGroupAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.withSizeEighth
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * 详情-组长印象
 */
class FriendImpressionBinder : ItemViewBinder<FriendImpressionBinder.Model, FriendImpressionBinder.FriendImpressionHolder>() {

    override fun onBindViewHolder(holder: FriendImpressionHolder, item: Model) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FriendImpressionHolder {
        val rootView = inflater.inflate(R.layout.rv_item_profile_friend_mm_impression, parent, false)
        return FriendImpressionHolder(rootView)
    }

    /**
     * 组长印象数据
     */
    data class Model(val user: User)

    /**
     * 组长印象Holder
     */
    class FriendImpressionHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View = itemView

        /**
         * Captured at creation so the filled case can restore the colour and gravity that the
         * empty case overwrote on a recycled row.
         */
        private val defaultImpressionColors = itemView.findViewById<TextView>(R.id.impression_content).textColors
        private val defaultImpressionGravity = itemView.findViewById<TextView>(R.id.impression_content).gravity
        /**
         * Holds the detach action for the one observer now registered, or null.
         */
        private var removeChiefObserver: (() -> Unit)? = null

        private fun <T> observeChief(liveData: LiveData<T>, observer: Observer<T>) {
            // Requires the row's context to be an XAct. The observer lasts until that activity is
            // destroyed or until removeChiefObserver runs.
            liveData.observe(itemView.context as XAct, observer)
            removeChiefObserver = { liveData.removeObserver(observer) }
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: Model) {
            item.user.singles.let { friendShipUser ->
                val impression = friendShipUser?.evaluation
                val chiefAvatarUrl = friendShipUser?.chiefAva?.image?.url?.withSizeEighth()

                XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.friend_avatar), chiefAvatarUrl)
                // A missing singles record or leader id falls back to 0L, which is still passed to
                // the repository and the message screen.
                val chiefID = friendShipUser?.chiefID ?: 0L
                // Detaching first stops an observer from an earlier item writing its pronoun into
                // this recycled row.
                removeChiefObserver?.invoke()
                removeChiefObserver = null

                // Null and empty impressions both take the reminder branch.
                if (impression.isNullOrEmpty()) {
                    observeChief(UserRepository.getUserLiveData(chiefID), Observer {
                        // The label becomes visible only when the LiveData delivers a user, and
                        // isMale picks which pronoun it shows.
                        itemView.findViewById<TextView>(R.id.action).apply {
                            visibility = View.VISIBLE
                            text = "提醒" + if (it.isMale()) "他" else "她"
                        }
                    })
                    itemView.findViewById<TextView>(R.id.impression_content).apply {
                        text = "你的团长还没帮你写推荐语"
                        setTextColor(itemView.context.resources.getColor(R.color.text_color_grey))
                        gravity = Gravity.CENTER
                    }
                    itemView.setOnClickListener {
                        MessagesAct.launch(itemView.context as XAct, chiefID)
                        EventTracker.sendModuleClick("p_profile_view", "e_profile_leader_remark")
                    }
                } else {
                    // Hidden here because the empty branch may have shown it on this recycled row.
                    itemView.findViewById<TextView>(R.id.action).apply {
                        visibility = View.GONE
                    }
                    itemView.findViewById<TextView>(R.id.impression_content).apply {
                        text = "“${impression}”"
                        setTextColor(defaultImpressionColors)
                        gravity = defaultImpressionGravity
                    }
                    // Each bind replaces the listener, so only the current branch's target opens.
                    itemView.setOnClickListener {
                        itemView.context.startActivity(SingleGroupAct.createIntent(itemView.context))
                        EventTracker.sendModuleClick("p_profile_view", "e_profile_leader_remark")
                    }
                }
            }

            //埋点
            EventTracker.sendModuleView("p_profile_view", "e_profile_leader_remark")
        }
    }
}
