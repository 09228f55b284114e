/*
 * Binds group notification rows in a multitype list: each row shows an optional content image, the
 * text, a relative time and an unread dot, then subscribes to the current user's LiveData to
 * finish the row. On every user emission the holder picks one of two renderings. When
 * UserUtils.isMe reports true it shows the real avatar and name, and a click opens the post
 * detail. Otherwise it shows a star-masked name and an alternate avatar URL, and a click opens a
 * SeeDialog. Both branches log a module view and, on click, a module click with is_see set to 1 or
 * 0. The host context must be a PostNotifyAct, since tracking and navigation cast to it.
 */
package com.weltelor.x.group.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.PostNotifyAct
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.group.data.getAvatarAltUrl
import com.weltelor.x.group.data.getAvatarFormattedUrl
import com.weltelor.x.group.data.getAvatarUrl
import com.weltelor.x.group.data.getHeadImageUrl
import com.weltelor.x.group.data.getNotifyName
import com.weltelor.x.group.data.hasAnyVip
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.view.UserNameView
import com.weltelor.vip.SeeDialog
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * The LifecycleOwner given here is passed to every holder and scopes each current-user
 * subscription the holder makes.
 */
class GroupNotifyAdapter(private val lifecycleOwner: LifecycleOwner) :
    ItemViewBinder<GroupNotify, GroupNotifyAdapter.GroupNotifyHolder>() {
    override fun onBindViewHolder(holder: GroupNotifyHolder, item: GroupNotify) {
        holder.bind(item, holder.adapterPosition)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GroupNotifyHolder {
        return GroupNotifyHolder(
            lifecycleOwner,
            inflater.inflate(R.layout.group_notification_item_noraml, parent, false)
        )
    }

    class GroupNotifyHolder(private val lifecycleOwner: LifecycleOwner, itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        /**
         * Observer registered by the latest bind. It is kept so that a rebind on a recycled holder
         * can detach it before observing again; otherwise an old row's observer would keep
         * redrawing this view with a stale item.
         */
        private var userObserver: Observer<User>? = null

        fun bind(groupNotify: GroupNotify, adapterPosition: Int) {
            // An empty head image URL hides the image with INVISIBLE rather than GONE, so the row
            // keeps the image's space and its layout does not shift.
            if (groupNotify.getHeadImageUrl().isNotEmpty()) {
                itemView.findViewById<VDraweeView>(R.id.contentImage).visibility = View.VISIBLE
                XApp.imageLoader.load(
                    itemView.findViewById(R.id.contentImage),
                    groupNotify.getHeadImageUrl()
                )
            } else {
                itemView.findViewById<VDraweeView>(R.id.contentImage).visibility = View.INVISIBLE
            }
            itemView.findViewById<UserNameView>(R.id.userName).setNameStyle(16f, false, false)
            itemView.findViewById<TextView>(R.id.contentText).text = groupNotify?.content

            groupNotify?.createdTime?.let {
                itemView.findViewById<TextView>(R.id.timeView).text =
                    TimeHelper.formatRecentDate(it)
            }

            // The red dot shows only when unRead is exactly true; false or null hides it and frees
            // its space.
            itemView.findViewById<View>(R.id.notifyRedDot).visibility =
                if (groupNotify?.unRead == true) View.VISIBLE else View.GONE


            // 监听VIP变化
            userObserver?.let { UserRepository.getCurrentUserLiveData().removeObserver(it) }
            // The wrapper owner just forwards to the adapter's lifecycle, so LiveData stops
            // delivering while that lifecycle is inactive and drops the observer once it is
            // destroyed. The observer fires on registration if a user value is already held.
            UserRepository.getCurrentUserLiveData().observe(object : LifecycleOwner {
                override fun getLifecycle(): Lifecycle {
                    return lifecycleOwner.lifecycle
                }
            }, object : Observer<User> {
                override fun onChanged(user: User?) {
                    // A null user, or a false or null result from isMe, falls to the masked
                    // branch. Every emission reruns the whole branch, replacing the click listener
                    // and sending another module view event.
                    if (UserUtils.isMe(user) == true) {
                        XApp.imageLoader.load(
                            itemView.findViewById(R.id.imageOther),
                            groupNotify.getAvatarUrl()
                        )
                        itemView.findViewById<UserNameView>(R.id.userName).setUserInfo(
                            groupNotify.getNotifyName(),
                            groupNotify.hasAnyVip(),
                            false,
                            color = itemView.context.resources.getColor(R.color.group_blue)
                        )

                        itemView.setOnClickListener(object :View.OnClickListener {
                            override fun onClick(v: View) {
                                resolveActivity().startActivity(
                                    (PostDetailAct.createIntent(
                                        itemView.context,
                                        groupNotify.postId!!
                                    ))
                                )

                                EventTracker.sendModuleClick(
                                    resolveActivity().pageId(),
                                    "e_group_inform_like",
                                    arrayMapOf(Pair("is_see", 1))
                                )
                            }
                        })
                        EventTracker.sendModuleView(
                            resolveActivity().pageId(),
                            "e_group_inform_like",
                            arrayMapOf(Pair("is_see", 1))
                        )
                    } else {
                        itemView.findViewById<UserNameView>(R.id.userName).setUserInfo(
                                maskText(groupNotify.getNotifyName()), groupNotify.hasAnyVip(),
                                    false,
                                    color = itemView.context.resources.getColor(R.color.group_blue)
                            )

                        // With the isGaussGlass config flag true the formatted avatar URL is
                        // loaded, otherwise the alt URL; a missing config counts as false.
                        if(ConfigRepository.getInstance().getConfig()?.isGaussGlass == true){
                            XApp.imageLoader.load(
                                itemView.findViewById(R.id.imageOther),
                                groupNotify.getAvatarFormattedUrl()
                            )
                        }else{
                            XApp.imageLoader.load(
                                itemView.findViewById(R.id.imageOther),
                                groupNotify.getAvatarAltUrl()
                            )
                        }
                       itemView.setOnClickListener(object :View.OnClickListener {
                           override fun onClick(v: View) {
                               SeeDialog(resolveActivity(), 0).show()

                               EventTracker.sendModuleClick(
                                   resolveActivity().pageId(),
                                   "e_group_inform_like",
                                   arrayMapOf(Pair("is_see", 0))
                               )
                           }

                       })
                        EventTracker.sendModuleView(
                            resolveActivity().pageId(),
                            "e_group_inform_like",
                            arrayMapOf(Pair("is_see", 0))
                        )
                    }
                }


            }.also { userObserver = it })

        }

        /**
         * Replaces every character with an asterisk so only the name's length shows; for example
         * "Anna" becomes "****". Null or empty input yields an empty string.
         */
        private fun maskText(originalText: String?): String {
            val length = originalText?.length ?: 0
            if (length==0) return ""
            // 创建一个StringBuilder，并使用星号填充它以匹配原始字符串的长度
            val maskedText = StringBuilder()
            for (i in 1..length) {
                maskedText.append("*")
            }

            // 返回掩码后的字符串
            return maskedText.toString()
        }


        /**
         * Casts the row's context to PostNotifyAct; it throws ClassCastException if the list is
         * hosted by any other context.
         */
        private fun resolveActivity(): PostNotifyAct {
            return itemView.context as PostNotifyAct
        }
    }
}
