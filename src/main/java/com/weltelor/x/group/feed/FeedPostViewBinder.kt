/*
 * Binds group posts into a multitype RecyclerView list, with one inflated group_post_item row per
 * holder. Each bind fills a header, text, up to three images, an optional group entry, a praise
 * row and up to three comment previews. showAvatar decides whether the header shows the author's
 * avatar block or the group header. Clicks go to the three constructor callbacks, and the bind and
 * several clicks send tracking events whose page name comes from `from`. When a holder is attached
 * to the window, a one-time guide highlighting the avatar can appear, gated by a shared boolean
 * preference that is cleared before the guide is scheduled.
 */
package com.weltelor.x.group.feed

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.data.quarterSizeUrl
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.post.group.GroupAct
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.openProfile
import com.weltelor.x.utils.image.applyBoldSpan
import com.weltelor.x.utils.image.applyColorSpan
import com.weltelor.x.utils.image.resolveProvinceName
import com.weltelor.x.utils.image.setImageUrl as setWebImages
import com.weltelor.app.utils.withSizeEighth
import com.weltelor.x.view.AvatarView
import com.weltelor.x.view.UserNameView
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.BooleanPreference
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

/**
 * showGroupInfo turns on the small-group entry when the post has group info. onClickItem gets the
 * holder and a flag that is true only when the click came from a comment area. onClickMenu is
 * reached from two different menu icons. from picks the tracking page name and whether the top tag
 * can show.
 */
class FeedPostViewBinder( // 是否显示头部用户头像
    val showAvatar: Boolean = false,
    val showGroupInfo: Boolean = false,
    val onClickItem: (FeedPostViewBinder.PostViewHolder, Boolean) -> Unit,
    val onClickPraise: (FeedPostViewBinder.PostViewHolder) -> Unit,
    val onClickMenu: (FeedPostViewBinder.PostViewHolder) -> Unit,
    val from: Int = FROM_UNKNOWN
)
    : ItemViewBinder<FeedPostViewBinder.Model, FeedPostViewBinder.PostViewHolder>() {

    /**
     * The holder copies post out of this model at bind time. Replacing model.post later is seen by
     * the avatar-block click, which reads model.post, but not by anything that reads the holder's
     * own post until the next bind.
     */
    data class Model(var post: Post)

    /**
     * showAvatarTipPref is shared by every binder instance, so once it is cleared the avatar guide
     * is not offered again in any list.
     */
    companion object{
        const val TAG = "FeedPostViewBinder"

        /**
         * getPageName maps only HOMEPAGE, MY_POST and THEME_PAGE to names, so HOT and UNKNOWN
         * report an empty page name. HOT and THEME_PAGE are the two values that let the top tag
         * show.
         */
        const val FROM_UNKNOWN = 0
        const val FROM_HOMEPAGE = 1
        const val FROM_MY_POST = 2
        const val FROM_THEME_PAGE = 3
        const val FROM_HOT = 4

        // 是否还需要显示头像的点击提示
        val showAvatarTipPref = BooleanPreference("ENABLE_SHOW_AVATAR_CLICK_TIP", true)
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PostViewHolder {
        val viewRoot = inflater.inflate(R.layout.group_post_item, parent, false)
        return PostViewHolder(viewRoot)
    }
    override fun onBindViewHolder(holder: PostViewHolder, item: Model) {
        holder.bind(item)
    }


    override fun onViewAttachedToWindow(holder: PostViewHolder) {
        // bind avatar tips
        super.onViewAttachedToWindow(holder)
        val avatar = holder.itemView.findViewById<AvatarView>(R.id.post_avatar)
        // Until the avatar has been laid out its bounds are not final, so the guide would
        // highlight the wrong area. In that case the check waits for the next layout pass.
        if (!ViewCompat.isLaidOut(avatar) || avatar.isLayoutRequested) {
            // wait the view layout out
            avatar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes it run for one layout only. Without this,
                    // every later relayout of the recycled row would repeat the preference check.
                    view.removeOnLayoutChangeListener(this)
                    // The preference value is compared with true, so a null value counts as false.
                    if (showAvatarTipPref.get() == true) {
                        // The flag is cleared synchronously, before the delayed show. Any holder
                        // attached after this one therefore skips the tip, even though the guide
                        // itself only appears 300 ms later.
                        showAvatarTipPref.set( false)
                        showClickTipDelayed(view,holder.itemView)
                    }
                }
            })
        } else if (showAvatarTipPref.get() == true) {
            // tips
            showAvatarTipPref.set( false)
            showClickTipDelayed(avatar,holder.itemView)
        }

    }

    /**
     * guideView is the view to highlight, and its context must be an Activity. view is the row,
     * used only to check that it is still in a parent when the delay ends.
     */
    private fun showClickTipDelayed(guideView:View,view:View){
        // 延迟 300ms 在主线程显示头像点击引导
        AndroidUtils.runOnMainThreadDelayed({
            // If the row left the RecyclerView during the delay, nothing is shown. The preference
            // was already cleared, so the tip is not tried again.
            if(view.parent==null){
                return@runOnMainThreadDelayed
            }else{
                val config = HighlightOptions.Builder().build()
                // The tips layout is placed below the highlighted avatar (Gravity.BOTTOM) with
                // zero padding. The inflate hook does nothing.
                config.relativeGuide = object : RelativeGuide(
                    com.weltelor.app.R.layout.click_avatar_goto_profile_tips,
                    Gravity.BOTTOM,
                    0
                ) {
                    override fun onLayoutInflated(view: View?, controller: Controller?) {

                    }
                }
                // Tapping anywhere dismisses the page, and the backdrop uses the
                // transparent_vip_tip colour.
                val highlight = GuidePage.newInstance()
                    .setEverywhereCancelable(true).addHighLight(guideView, config)
                    .setBackgroundColor(BaseApplication.me.resources.getColor(com.weltelor.app.R.color.transparent_vip_tip))
                val builder = NewbieGuide.with(guideView.context as Activity)
                // The label with setShowCounts(1) lets the guide library keep its own show-once
                // limit on top of the preference. Both listener callbacks do nothing.
                builder.setLabel("ClickAvatarGotoProfile.tips").setShowCounts(1).addGuidePage(highlight).setOnGuideChangedListener(object : OnGuideChangedListener {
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
     * Inner so it can read the binder's flags, callbacks and from. The itemView is the non-null
     * containerView passed by onCreateViewHolder.
     */
    inner class PostViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

        /**
         * Both are set only in bind. Click handlers and getEventParams read them, so a click
         * before the first bind would find them uninitialized.
         */
        lateinit var post: Post
        lateinit var model: Model

        init {
            // A tap on the whole row opens the post without focusing the comments.
            itemView.setOnClickListener { invokeClick(this, false) }

        }

        /**
         * Each bind step sets visibility on both of its branches, so a recycled holder keeps
         * nothing from the post it showed before. The view event and the read mark come last, once
         * all views are filled.
         */
        fun bind(item: Model) {
            this.model = item
            post = item.post
            if (showAvatar) {
                bindAvatarUser()
            } else {
                bindGroupHeader()
            }

            bindContent()
            bindImages()
            bindSmallGroup()
            bindPraise()


            bindComments()

            // This runs on every bind, so scrolling an item back into view reports it again.
            EventTracker.sendModuleView(getPageName(), "e_group_homepage_moment", getEventParams())
            GroupPostRepository.addReadPostId(item.post.id)
        }

        private fun bindImages() {
            // A null list hides the image area, the same as an empty one.
            if (post.images.isNullOrEmpty()) {
                val roothree = itemView.findViewById(R.id.post_image_root) as RelativeLayout
                roothree.visibility = View.GONE
            } else {
                // The image layout is inflated fresh on each bind. Clearing the container first
                // stops a recycled row from stacking copies of it.
                itemView.findViewById<RelativeLayout>(R.id.post_image_root).removeAllViews()
                val roothree = itemView.findViewById(R.id.post_image_root) as RelativeLayout
                roothree.visibility = View.VISIBLE
                // Inflating with a root attaches the layout to post_image_root and returns that
                // root. The lookups below then search its children.
                val viewA = LayoutInflater.from(BaseApplication.me).inflate(
                        R.layout.group_item_image_three,
                        itemView.findViewById<RelativeLayout>(R.id.post_image_root)
                )
                // All three slots start INVISIBLE, so hidden ones keep their space, and are then
                // shown by count. For example, two images show the first two slots and leave the
                // third blank. Images beyond the third are not shown.
                viewA.findViewById<SimpleDraweeView>(R.id.threeOfOne).visibility = View.INVISIBLE
                viewA.findViewById<SimpleDraweeView>(R.id.threeOfTwo).visibility = View.INVISIBLE
                viewA.findViewById<SimpleDraweeView>(R.id.threeOfTree).visibility = View.INVISIBLE
                if (post.images?.isNotEmpty() == true) {
                    viewA.findViewById<SimpleDraweeView>(R.id.threeOfOne).visibility = View.VISIBLE
                    viewA.findViewById<SimpleDraweeView>(R.id.threeOfOne).setWebImages(post.images!![0].quarterSizeUrl())
                }
                // In this branch images is non-null and non-empty, so size is read directly.
                if (post.images?.size!! > 1) {
                    viewA.findViewById<SimpleDraweeView>(R.id.threeOfTwo).visibility = View.VISIBLE
                    viewA.findViewById<SimpleDraweeView>(R.id.threeOfTwo).setWebImages(post.images!![1].quarterSizeUrl())
                }
                if (post.images?.size!! > 2) {
                    viewA.findViewById<SimpleDraweeView>(R.id.threeOfTree).visibility = View.VISIBLE
                    viewA.findViewById<SimpleDraweeView>(R.id.threeOfTree).setWebImages(post.images!![2].quarterSizeUrl())
                }
            }
        }

        /**
         * This is the mirror of bindGroupHeader: it hides the group header and shows the avatar
         * block.
         */
        private fun bindAvatarUser() {
            val root = itemView.findViewById(R.id.post_group_root) as LinearLayout
            root.visibility = View.GONE
            val uroot = itemView.findViewById(R.id.post_avatar_root) as LinearLayout
            uroot.visibility = View.VISIBLE
            itemView.findViewById<AvatarView>(R.id.post_avatar).bindAvatar(
                    UserUtils.avatarUrl(post.userInfo)?.withSizeEighth(),
                    normal = false
            )
            itemView.findViewById<UserNameView>(R.id.post_avatar_username).setUserInfo(
                    post.userInfo?.name,
                    UserUtils.isVip(post.userInfo),
                    UserUtils.isCertified(post.userInfo),
                    color = itemView.context.resources.getColor(R.color.group_blue)
            )
            itemView.findViewById<UserNameView>(R.id.post_avatar_username).setNameStyle(16f)
            // Every case where isMale returns false gets the female sign. Both branches use the
            // same grey colour.
            if (UserUtils.isMale(post.userInfo)) {
                itemView.findViewById<TextView>(R.id.post_avatar_gender).text = "♂"
                itemView.findViewById<TextView>(R.id.post_avatar_gender).setTextColor(itemView.context.resources.getColor(R.color.text_color_grey))
            } else {
                itemView.findViewById<TextView>(R.id.post_avatar_gender).text = "♀"
                itemView.findViewById<TextView>(R.id.post_avatar_gender).setTextColor(itemView.context.resources.getColor(R.color.text_color_grey))
            }
            // Builds "age · province", where the province name is resolved from the residence
            // value.
            itemView.findViewById<TextView>(R.id.post_avatar_address).text = "${post.userInfo?.age} · ${post.userInfo?.residence.resolveProvinceName()}"
            // Opens the profile with model.post, not the holder's post field.
            itemView.findViewById<LinearLayout>(R.id.post_avatar_root).setOnClickListener {
                openProfile(itemView.context as Activity, true, model.post)
            }
            // isTop is nullable, so only an explicit true, on a HOT or THEME_PAGE list, shows the
            // tag.
            if (post.isTop == true
                    && (from == FROM_HOT || from == FROM_THEME_PAGE)
            ) {
                val root = itemView.findViewById(R.id.item_group_feed_post_hot) as LinearLayout
                root.visibility = View.VISIBLE
            }else{
                val root = itemView.findViewById(R.id.item_group_feed_post_hot) as LinearLayout
                root.visibility = View.GONE
            }
            // This header menu icon calls onClickMenu without sending a tracking event, unlike
            // post_menu_icon in bindPraise.
            itemView.findViewById<ImageView>(R.id.item_group_feed_post_menu).setOnClickListener {
                onClickMenu.invoke(this@PostViewHolder)
            }

        }

        /**
         * Hides the avatar block and fills the group header with the group's icon and name and the
         * author's name.
         */
        private fun bindGroupHeader() {
            val root = itemView.findViewById(R.id.post_avatar_root) as LinearLayout
            root.visibility = View.GONE
            val groot = itemView.findViewById(R.id.post_group_root) as LinearLayout
            groot.visibility = View.VISIBLE
            itemView.findViewById<VDraweeView>(R.id.post_group_icon).setWebImages(post.groupInfo?.icon?.withSizeEighth())
            itemView.findViewById<TextView>(R.id.post_group_name).text = post.groupInfo?.name
            itemView.findViewById<TextView>(R.id.post_group_username).text = post.userInfo?.name
            // The click event uses the fixed page name "p_group_homepage", whatever `from` is.
            itemView.findViewById<LinearLayout>(R.id.post_group_root).setOnClickListener {
                itemView.context.startActivity(GroupAct.createIntent(itemView.context, post.groupInfo!!))
                EventTracker.sendModuleClick("p_group_homepage", "e_group_homepage_avatar")
            }
        }

        private fun bindContent() {
            // Newlines become spaces so the preview flows as one paragraph.
            val shortContent = post.textContent.replace("\n", " ")
            // The title, followed by a space, is placed before the text and bolded. For title "A"
            // and text "b\nc", the view shows "A b c" with "A" bold. With no title there is no
            // prefix, and an empty string is passed as the bold part.
            itemView.findViewById<AppCompatTextView>(R.id.post_content).applyBoldSpan("${post.title?.let { "$it " } ?: ""}$shortContent", post.title ?: "")
            // 设置查看全部的ui
            itemView.findViewById<AppCompatTextView>(R.id.post_content).let {
                // The listener fires once, just before the next draw, when the TextView has a
                // Layout to measure. It then removes itself.
                OneShotPreDrawListener.add(it) {
                    it?.let {
                        val layout = it.layout
                        // Without a layout the tip keeps whatever visibility it had from an
                        // earlier bind.
                        if (layout==null){
                            return@let
                        }
                        val lineCount = layout.lineCount
                        if (lineCount > 0) {
                            // The tip shows if the last visible line is cut off with an ellipsis
                            // or if there are more than five lines. For example, six lines with no
                            // ellipsis still show it, while three lines that fit hide it.
                            val ellipsis: Int = layout.getEllipsisCount(lineCount - 1)
                            if (ellipsis > 0 || lineCount > 5) {
                                itemView.findViewById<TextView>(R.id.tip_all_text).visibility = View.VISIBLE
                            } else {
                                itemView.findViewById<TextView>(R.id.tip_all_text).visibility = View.GONE
                            }
                        } else {
                            itemView.findViewById<TextView>(R.id.tip_all_text).visibility = View.GONE
                        }
                    }
                }
            }

        }


        /**
         * Shows up to three comment previews. Each one is "name：text" with only the name and colon
         * coloured.
         */
        private fun bindComments() {
            val comments = post.comments
            if (comments.isNullOrEmpty()) {
                itemView.findViewById<RelativeLayout>(R.id.groupRvCommentRoot).visibility = GONE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.groupRvCommentRoot).visibility = VISIBLE

                // Inside this branch comments has at least one item. The second and third rows are
                // checked against its size.
                val pre1 = comments[0]
                var commentLine = pre1.commentUserInfo.name + "："+pre1.textContent
                itemView.findViewById<TextView>(R.id.groupRvCommentOne).applyColorSpan(commentLine, pre1.commentUserInfo.name + "：", R.color.post_comment_user_name)
                if(comments.size>1){
                    itemView.findViewById<TextView>(R.id.groupRvCommentTwo).visibility = VISIBLE
                    val pre2 = comments[1]
                    commentLine = pre2.commentUserInfo.name + "："+pre2.textContent
                    itemView.findViewById<TextView>(R.id.groupRvCommentTwo).applyColorSpan(commentLine, pre2.commentUserInfo.name + "：", R.color.post_comment_user_name)
                }else{
                    itemView.findViewById<TextView>(R.id.groupRvCommentTwo).visibility = GONE
                }

                if(comments.size>2){
                    itemView.findViewById<TextView>(R.id.groupRvCommentThree).visibility = VISIBLE
                    val pre3 = comments[2]
                    commentLine = pre3.commentUserInfo.name + "："+pre3.textContent
                    itemView.findViewById<TextView>(R.id.groupRvCommentThree).applyColorSpan(commentLine, pre3.commentUserInfo.name + "：", R.color.post_comment_user_name)
                }else{
                    itemView.findViewById<TextView>(R.id.groupRvCommentThree).visibility = GONE
                }
            }


            // The bright area follows the same rule as the comment block: it is hidden exactly
            // when there are no comments.
            if (comments.isNullOrEmpty()) {
                itemView.findViewById<RelativeLayout>(R.id.groupRvBrightRoot).visibility = GONE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.groupRvBrightRoot).visibility = VISIBLE
            }

            // The listener is set even when the area is hidden. The click opens the post with
            // focusComment = true.
            itemView.findViewById<RelativeLayout>(R.id.groupRvBrightRoot).setOnClickListener {
                invokeClick(this, true)
                EventTracker.sendModuleClick(getPageName(), "e_group_homepage_comment_detail")
            }


        }


        @SuppressLint("SetTextI18n")
        private fun bindPraise() {
            // 点众赞
            if(post.thumbUpUsers.isNullOrEmpty()){
                itemView.findViewById<RelativeLayout>(R.id.item_group_feed_post_praise_root).visibility = GONE
            }else{
                itemView.findViewById<RelativeLayout>(R.id.item_group_feed_post_praise_root).visibility = VISIBLE
                itemView.findViewById<TextView>(R.id.item_group_feed_post_praise_count).text = "${post.thumbsUpNum}人觉得赞"
                // The first avatar view is never hidden here, because the non-empty branch
                // guarantees a first user. Only the second and third depend on the list size.
                val pre1 = post.thumbUpUsers?.firstOrNull()
                itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_one).setWebImages(pre1?.avatar?.url)
                // Elvis binds tighter than the comparison, so a null list counts as size 0.
                if(post.thumbUpUsers?.size?:0>1){
                    itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_two).visibility = VISIBLE
                    val pre2 = post.thumbUpUsers?.get(1)
                    itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_two).setWebImages(pre2?.avatar?.url)
                }else{
                    itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_two).visibility = GONE
                }

                if(post.thumbUpUsers?.size?:0>2){
                    itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_three).visibility = VISIBLE
                    val pre3 = post.thumbUpUsers?.get(2)
                    itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_three).setWebImages(pre3?.avatar?.url)
                }else{
                    itemView.findViewById<SimpleDraweeView>(R.id.item_group_feed_post_praise_three).visibility = GONE
                }
            }



            // Selected state on both the icon and the text gives the praised look when the user
            // has praised the post.
            itemView.findViewById<ImageView>(R.id.post_menu_praise_icon).isSelected = post.isThumbUped
            itemView.findViewById<TextView>(R.id.post_menu_praise_tv).isSelected = post.isThumbUped
            // A count of zero or less shows the plain label instead of a number. The same rule is
            // used for the comment count below.
            if (post.thumbsUpNum <= 0) {
                itemView.findViewById<TextView>(R.id.post_menu_praise_tv).text = "赞"
            } else {
                itemView.findViewById<TextView>(R.id.post_menu_praise_tv).text = "${post.thumbsUpNum}"
            }

            if (post.commentsNum <= 0) {
                itemView.findViewById<TextView>(R.id.post_menu_comment_count).text = "评论"
            } else {
                itemView.findViewById<TextView>(R.id.post_menu_comment_count).text = "${post.commentsNum}"
            }
            // Only notifies the callback. The praise state shown here changes only when the item
            // is bound again.
            itemView.findViewById<LinearLayout>(R.id.post_menu_praise_root).setOnClickListener {
                onClickPraise.invoke(this@PostViewHolder)
                EventTracker.sendModuleClick(getPageName(), "e_group_homepage_praise_button")
            }
            // The comment button opens the post with focusComment = true, the same as the comment
            // preview area.
            itemView.findViewById<LinearLayout>(R.id.post_menu_comment_root).setOnClickListener {
                invokeClick(this, true)
                EventTracker.sendModuleClick(getPageName(), "e_group_homepage_comment_button")
            }
            itemView.findViewById<ImageView>(R.id.post_menu_icon).setOnClickListener {
                onClickMenu.invoke(this@PostViewHolder)
                EventTracker.sendModuleClick(getPageName(), "e_group_homepage_more")
            }

        }

        /**
         * The group entry is shown only when the post has group info and showGroupInfo is set.
         * Every other case hides it.
         */
        private fun bindSmallGroup() {
            val groupInfo = post.groupInfo
            // Without group info the small-group entry is hidden.
            if (groupInfo==null){
                itemView.findViewById<LinearLayout>(R.id.post_small_group_root).visibility = GONE
                return
            }
            if (showGroupInfo) {
                itemView.findViewById<LinearLayout>(R.id.post_small_group_root).visibility = VISIBLE
                itemView.findViewById<SimpleDraweeView>(R.id.post_small_group_icon).setWebImages(groupInfo.icon)
                itemView.findViewById<TextView>(R.id.post_small_group_tv).text = groupInfo.name
                // groupInfo is a non-null local captured at bind time. The click uses that value
                // even if post.groupInfo changes later.
                itemView.findViewById<LinearLayout>(R.id.post_small_group_root).setOnClickListener {
                    (itemView.context as Activity).startActivity(GroupAct.createIntent(itemView.context, groupInfo))
                    EventTracker.sendModuleClick(getPageName(), "e_group_my_post_entrance")
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.post_small_group_root).visibility = GONE
            }
        }


        /**
         * Calls the item callback first, then sends the click event with the current post's
         * parameters.
         */
        private fun invokeClick(holder: PostViewHolder, focusComment: Boolean) {
            onClickItem.invoke(holder, focusComment)
            EventTracker.sendModuleClick(getPageName(), "e_group_homepage_moment", getEventParams())
        }

        /**
         * A new map is built from the current post on every call. A missing image list counts as 0
         * images, and a missing user counts as id 0L.
         */
        private fun getEventParams(): Map<String, Any?> {
            return hashMapOf(
                    "group_comment_number" to post.commentsNum,
                    "group_id" to post.groupId,
                    "group_moment_id" to post.id,
                    "group_moment_image_number" to (post.images?.size ?: 0),
                    "group_praise_number" to post.thumbsUpNum,
                    "moment_user_id" to (post.userInfo?.id ?: 0L)
            )
        }

        /**
         * FROM_HOT and FROM_UNKNOWN fall to the else branch and give an empty name.
         */
        private fun getPageName(): String {
            return when (from) {
                FROM_HOMEPAGE -> {
                    "p_group_homepage"
                }
                FROM_MY_POST -> {
                    "p_group_mypost"
                }
                FROM_THEME_PAGE -> {
                    "p_group_themepage"
                }
                else -> {
                    ""
                }
            }
        }

    }

}
