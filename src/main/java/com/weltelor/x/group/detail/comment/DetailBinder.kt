/*
 * Renders the body of a post as one row of a multi-type RecyclerView list: the author's avatar,
 * name, gender, age and province, the text, and an optional title. onCreateViewHolder inflates the
 * row. Each holder's init wires the avatar area to open the author's profile, and bind fills the
 * views from the Post in its Model. Whenever a holder is attached to the window, the binder waits
 * until the avatar is laid out. It then calls showAvatarTips, which after a 300 ms delay asks the
 * guide library to highlight the avatar.
 */
package com.weltelor.x.group.detail.comment

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.weltelor.app.R
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.isSelfPost
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.openProfile
import com.weltelor.x.utils.diff.IdItem
import com.weltelor.x.utils.image.resolveProvinceName
import com.weltelor.x.view.AvatarView
import com.weltelor.x.view.UserNameView
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class DetailBinder(private val onClickLook: (DetailBinder.DetailViewHolder) -> Unit):ItemViewBinder<DetailBinder.Model, DetailBinder.DetailViewHolder>() {
    private val name = "DetailBinder"
    /**
     * The string handed to IdItem is computed once, from post.id, when the Model is built;
     * reassigning post afterwards does not recompute it.
     */
    data class Model(var  post: Post):IdItem("DetailModel_"+post.id)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DetailViewHolder {
        //return a new holder instance
        return DetailViewHolder(
            inflater.inflate(
                R.layout.rv_item_post_detail,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: DetailViewHolder, item: Model) {
        //bind the data in this item to the given holder
        holder.bind(item)
    }

    /**
     * itemRoot is nullable but forced with !! for the ViewHolder constructor, so a null root
     * throws at construction; containerView hands the same root to LayoutContainer.
     */
    inner class DetailViewHolder(private val itemRoot: View?) : RecyclerView.ViewHolder(itemRoot!!), LayoutContainer {
        override val containerView: View?
            get() = itemRoot

        /**
         * Set by bind and read by the avatar click listener and by showAvatarTips, so both require
         * bind to have run, or the lateinit access throws.
         */
        lateinit var model: Model

        init {

          // The listener is attached once per holder, not per bind, and reads model only when
          // clicked, so it always opens the profile of the post most recently bound to this
          // holder.
          itemView
              .findViewById<LinearLayout>(R.id.rv_item_post_detail_avatar_root)
              .setOnClickListener {
                  // itemView.context is cast to Activity; a context that is not an Activity throws
                  // ClassCastException here.
                  openProfile(itemView.context as Activity, true, model.post)
                  EventTracker.sendModuleClick("p_group_moment_detail", "e_group_detail_post_user")
              }

        }

        fun bind(model: Model) {
            this.model = model
            val post = model.post
            // The safe call keeps the URL null when UserUtils.avatarUrl returns null, and applies
            // withSizeEighth only to a non-null URL.
            itemView.findViewById<AvatarView>(R.id.postDetailAvatar).bindAvatar(
                UserUtils.avatarUrl(post.userInfo)?.let { ImageUrls.withSizeEighth(it) },
                false,
                false,
                false
            )
            itemView.findViewById<TextView>(R.id.content).text = post.textContent
            itemView.findViewById<UserNameView>(R.id.user_name_view)
                .setUserInfo(
                    post.userInfo?.name,
                    UserUtils.isVip(post.userInfo),
                    UserUtils.isVerified(post.userInfo),
                    false,
                    false,
                    itemView.context.resources.getColor(R.color.group_blue),
                    false)
            itemView.findViewById<UserNameView>(R.id.user_name_view).setNameStyle(16f)
            itemView.findViewById<TextView>(R.id.gender).text =
                if (UserUtils.isMale(post.userInfo)) "♂" else "♀"
            // With a null userInfo the template prints the age as "null" and passes a null
            // residence to resolveProvinceName, which therefore takes a nullable receiver; age 25
            // gives "25 · " followed by the resolved province.
            itemView.findViewById<TextView>(R.id.age_and_address)
                .text =
                "${post.userInfo?.age} · ${post.userInfo?.residence.resolveProvinceName()}"
            if (UserUtils.isMale(post.userInfo)) {
                itemView.findViewById<TextView>(R.id.gender).text = "♂"
            } else {
                itemView.findViewById<TextView>(R.id.gender).text = "♀"
            }
            // isNullOrEmpty treats null and "" alike and hides the title; otherwise the title is
            // shown again, which a recycled holder needs after an earlier post hid it.
            if (post.title.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.rv_item_post_detail_title).visibility =
                    View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.rv_item_post_detail_title).text = post.title
                itemView.findViewById<TextView>(R.id.rv_item_post_detail_title).visibility =
                    View.VISIBLE
            }
        }
    }

    // Shows a one-time guide tip anchored on the avatar, unless the post is the user's own
    private fun showAvatarTips(view: View, holder: DetailBinder.DetailViewHolder) {
        // The tip runs on the main thread 300 ms later; if the row has been detached by then, its
        // parent is null and the callback returns without showing anything.
        AndroidUtils.runOnMainThreadDelayed({
            if (holder.itemView.parent == null) {
                return@runOnMainThreadDelayed
            }
            // holder.model is read when the delay ends, so the check applies to whatever post the
            // holder shows at that moment.
            if (!holder.model.post.isSelfPost()) {
                val config = HighlightOptions.Builder().build()

                // The tip layout is placed with Gravity.BOTTOM relative to the highlighted avatar;
                // onLayoutInflated is empty, so the inflated tip view is left as inflated.
                config.relativeGuide = object : RelativeGuide(R.layout.click_avatar_goto_profile_tips, Gravity.BOTTOM, 0) {
                    override fun onLayoutInflated(tipsView: View?, controller: Controller?) {
                    }
                }
                // A tap anywhere dismisses the page; the background color is read from the
                // application's resources, not from the view's context.
                val hl = GuidePage.newInstance().setEverywhereCancelable(true).addHighLight(view, config)
                val newHl = hl.setBackgroundColor(BaseApplication.me.resources.getColor(R.color.transparent_vip_tip))
                // The guide is registered under this label with a show count of 1, so changing the
                // label string alters which stored count applies; view.context is cast to Activity
                // to host it.
                NewbieGuide
                    .with(view.context as Activity)
                    .setLabel("PostDetailClickAvatarGotoProfile.tips")
                    .setShowCounts(1)
                    .addGuidePage(newHl)
                    .setOnGuideChangedListener(object : OnGuideChangedListener {
                        // Both callbacks are empty, so nothing extra happens when the guide
                        // appears or is removed.
                        override fun onShowed(controller: Controller?) {
                        }

                        override fun onRemoved(controller: Controller?) {
                        }

                    })
                    .show()


            }

        }, 300)
    }

    /**
     * Runs on every attach, so a row scrolled off and back on schedules the tip again; only the
     * guide library's show count keeps it from repeating.
     */
    override fun onViewAttachedToWindow(holder: DetailBinder.DetailViewHolder) {
        super.onViewAttachedToWindow(holder)
        val avatar = holder.itemView.findViewById<AvatarView>(R.id.postDetailAvatar)
        // The tip needs the avatar's position, so wait for layout if it is not done yet
        if (ViewCompat.isLaidOut(avatar) && !avatar.isLayoutRequested) {
            // The avatar is laid out with no pending layout, so its bounds can be used at once.
            showAvatarTips(avatar, holder)

        } else {
            // Otherwise a one-shot listener waits for the avatar's next layout pass.
            avatar.addOnLayoutChangeListener(object :
                View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed before the tip is scheduled, so later layout passes of the avatar do
                    // not schedule it again.
                    v.removeOnLayoutChangeListener(this)
                    // v is the avatar, because the listener was added to it.
                    showAvatarTips(v, holder)
                }
            })
        }
    }
}
