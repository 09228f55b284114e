/*
 * Binds a list of users to card views in a RecyclerView. setUsers stores the list and getItemCount
 * reports its size. Each PicksViewHolder fills its card from one user and opens that user's
 * profile when the card is tapped.
 */
package com.weltelor.x.main.recommends.picks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.ImageUrls
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.picks_card_item2.*

class PicksAdapter : RecyclerView.Adapter<PicksAdapter.PicksViewHolder>() {
    /**
     * 要展示的用户列表
     */
    private var users : List<User>? = null

    // Only stores the reference; it doesn't notify the adapter, so in PicksAdLayout it is called
    // before the adapter is attached.
    fun setUsers(users: List<User>) {
        this.users = users
    }


    // LayoutContainer lets the synthetic view properties (name, image and so on) be looked up on
    // itemView.
    class PicksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(position: Int, user: User) {
            ad_item2_layout.setOnClickListener {
                EventTracker.sendModuleClick("p_selected_view", "e_selectedpage_adusercard")
                (itemView.context as XAct).startActivity(ProfileAct.createIntent(itemView.context, user, from = "PICKS_AD_USER"))
            }
            ad_label.text = user.highlightSummary?.specialQuality
            UserUtils.getAvatarUrl(user)?.let {
                // The avatar is loaded only when both the URL and its quarter-size form are
                // non-null; otherwise the image view keeps its earlier content.
                ImageUrls.withSizeQuarter(it)?.let { it1 ->
                    image.bindAvatar(it1)
                }
            }
            // For example, age 25 and height 170 give "25·170cm·来自" followed by the origin text.
            info.text = "${user.info?.age}·${user.info?.height}cm·来自${UserUtils.getOrigin(user)}"
            job.text = user.info?.job?.position
            name.text = user.info?.name

            // Joins the highlights with single spaces, so ["a", "b", "c"] becomes "a b c"; a null
            // or empty list leaves an empty string.
            var highlightStr = ""
            user.highlightSummary?.highlights?.let {
                for (i in it.indices) {
                    highlightStr = if (i == 0) {
                        it[0]
                    } else {
                        "${highlightStr} ${it[i]}"
                    }
                }
            }
            highlights.text = highlightStr
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicksViewHolder {
        val layoutId = R.layout.picks_card_item2
        val inflater = LayoutInflater.from(parent.context)
        val shouldAttachToParentImmediately = false
        val view = inflater.inflate(layoutId, parent, shouldAttachToParentImmediately)
        return PicksViewHolder(view)
    }

    /**
     * bindViewHolder()方法一般作用显示数据。一般情况下是通过该方法对ViewHolder所服务的View内容进行实时更改。
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: PicksViewHolder, position: Int) {
        // Needs setUsers to have been called first; with no list, getItemCount returns 0, so this
        // isn't reached.
        holder.bind(position, users!![position])
    }
    /**
     * 返回展示的item view的总数量
     * @return
     */
    override fun getItemCount(): Int {
        return this.users?.size ?: 0
    }

    // All cards share one layout, so every position uses view type 0.
    override fun getItemViewType(position: Int): Int {
        return 0
    }

}
