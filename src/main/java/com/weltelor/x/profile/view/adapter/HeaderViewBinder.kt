/*
 * Renders the profile header row of a MultiType RecyclerView list. Each bind fills the avatar,
 * rounded background, name, four icon-and-text tags and the audit and verification indicators from
 * a Model that holds a User and an optional AuditResp. Every icon has a second variant that is
 * chosen when UserUtils.isMvip is true. Whether editing is offered depends on
 * UserUtils.isVerified: verified users get the edit icons, the arrow and click handlers, and other
 * users get a touch listener on the header that consumes its own touches. Callbacks are passed in
 * through the constructor, and the holder's views are looked up once per holder.
 */
package com.weltelor.x.profile.view.adapter

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.app.utils.AddressData
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.utils.image.expandTouchArea
import com.weltelor.x.app.XApp
import com.weltelor.x.common.config.data.BackgroundImage
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isAvatarRejected
import com.weltelor.x.network.api.body.isNickNameRejected
import com.weltelor.x.view.AvatarView
import com.weltelor.x.view.UserNameView
import app.ui.viewutil.DisplayUtil
import me.drakeet.multitype.ItemViewBinder

/**
 * All callbacks default to null, and a null callback makes its tap do nothing. The one exception
 * is onAvatarLongClick, which returns true when it is absent. Most callbacks receive the header's
 * itemView rather than the tapped child, so the receiver can read the holder and model from its
 * tags.
 */
class HeaderViewBinder(
    private val onAvatarBgEditClick: ((View) -> Unit)? = null,
    private val onAvatarEditClick: ((View) -> Unit)? = null,
    private val onAvatarClick: ((View) -> Unit)? = null,
    private val onAvatarLongClick: ((View) -> Boolean)? = null,
    private val onNikeClick: ((View) -> Unit)? = null,
    private val onMenuClick: ((View) -> Unit)? = null,
    private val onVerityClick: (() -> Unit)? = null,
) :
    ItemViewBinder<HeaderViewBinder.Model, HeaderViewBinder.ProfileHeaderHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProfileHeaderHolder {
        val view = inflater.inflate(R.layout.rv_item_profile_header, parent, false)
        return ProfileHeaderHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: ProfileHeaderHolder,
        item: Model,
    ) {
        val user = item.user
        val context = holder.itemView.context
        // Tagging itemView with both holder and model lets any code handed only itemView, as the
        // callbacks are, recover the bound item.
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        // The cast requires the parent to supply MarginLayoutParams, or it throws. Setting
        // layoutParams again is what makes the view lay out with the changed margins.
        if (item.enableFullScreen) {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = 0
                marginEnd = 0
                holder.itemView.layoutParams = this
            }
        }
        holder.avatar.setOnClickListener {
            onAvatarClick?.invoke(holder.itemView)
        }
        // A new listener is built on each bind so it points at the holder now being bound.
        holder.avatar.setOnLongClickListener(AvatarLongClickListener(this, holder))
        // When there is no avatar URL, bindAvatar is skipped and the view keeps whatever it showed
        // before.
        val avatarUrl = UserUtils.getAvatarUrl(item.user)?.let { ImageUrls.withMaxSizeFull(it) }
        if (avatarUrl != null) {
            holder.avatar.bindAvatar(
                avatarUrl,
                UserUtils.isMvip(user)
            )
        }
        // Loading happens only when both the background image and its url are non-null.
        UserUtils.getBackgroundImage(user)?.let { beans: BackgroundImage? ->
            beans?.url?.let { url ->
                loadAvatarBg(holder.avatarBg, context.resources, url)
            }
        }

        holder.nike.setNameStyle(0f, true, true, 0)
        holder.nike.setUserInfo(
            item.user.info?.name,
            UserUtils.isOnline(item.user),
            UserUtils.isMvip(item.user),
            UserUtils.isVerified(item.user),
            UserUtils.isVerified(item.user),
            null,
            UserUtils.isVipName(user)
        )

        holder.tagOne.text = UserUtils.ageText(user)
        // Any user for whom isMale is false, including one with unknown gender, gets the female
        // icon.
        if (UserUtils.isMale(item.user)) {
            holder.tagOne.setCompoundDrawablesWithIntrinsicBounds(
                if (UserUtils.isMvip(item.user)) R.drawable.profile_male_mvip else R.drawable.profile_male,
                0,
                0,
                0
            )
        } else {
            holder.tagOne.setCompoundDrawablesWithIntrinsicBounds(
                if (UserUtils.isMvip(item.user)) R.drawable.profile_female_mvip else R.drawable.profile_female,
                0,
                0,
                0
            )
        }
        // Each entry pairs an icon pair (normal first, MVIP second) with a label. When the lookup
        // returns null, tagTwo keeps its previous text and icon.
        AddressData.getZodiacSigns()[user.info?.zodiac]?.let {
            holder.tagTwo.text = it.second
            holder.tagTwo.setCompoundDrawablesWithIntrinsicBounds(
                if (UserUtils.isMvip(item.user)) it.first.second else it.first.first,
                0,
                0,
                0
            )
        }
        holder.tagThree.text = UserUtils.getHeight(user)
        holder.tagThree.setCompoundDrawablesWithIntrinsicBounds(
            if (UserUtils.isMvip(item.user)) R.drawable.profile_height_mvip else R.drawable.profile_height,
            0,
            0,
            0
        )
        holder.tagFour.text = UserUtils.getLocation(user)
        holder.tagFour.setCompoundDrawablesWithIntrinsicBounds(
            if (UserUtils.isMvip(item.user)) R.drawable.profile_residence_mvip else R.drawable.profile_residence,
            0,
            0,
            0
        )
        // A ConstraintLayout Group shows or hides all of its referenced views together.
        if (UserUtils.isVerityVisible(item.user)) {
            holder.verityGroup.visibility = View.VISIBLE
        } else {
            holder.verityGroup.visibility = View.GONE
        }
        if (item.showMenu) {
            holder.menu.expandTouchArea(20)
            holder.menu.visibility = View.VISIBLE
            holder.menu.setOnClickListener {
                onMenuClick?.invoke(it)
            }
        } else {
            holder.menu.visibility = View.GONE
        }
        // The avatar rejection tip depends only on the audit result.
        holder.avatarReject.visibility =
            if (item.audit.isAvatarRejected()) View.VISIBLE else View.GONE
        // A rejected nickname takes precedence over the red dot. For example, a verified user with
        // an unread dot and a rejected name sees only the rejection tip.
        if (item.audit.isNickNameRejected()) {
            holder.nikeReject.visibility = View.VISIBLE
            holder.redDot.visibility = View.GONE
        } else {
            holder.nikeReject.visibility = View.GONE
            if (UserUtils.isVerified(user) && !UserUtils.isRedDotRead(user)) {
                holder.redDot.visibility = View.VISIBLE
            } else {
                holder.redDot.visibility = View.GONE
            }
        }
        if (UserUtils.isVerified(user)) {
            holder.avatarBgEdt.visibility = View.VISIBLE
            holder.avatarEdt.visibility = View.VISIBLE
            holder.arrow.visibility = View.VISIBLE
            // This clears the touch-consuming listener that the unverified branch may have left on
            // a recycled view. Without it, taps on the header itself would still be swallowed.
            holder.itemView.setOnTouchListener(null)
            holder.avatarBg.setOnClickListener {
                onAvatarBgEditClick?.invoke(holder.itemView)
            }
            holder.avatarBgEdt.setOnClickListener {
                onAvatarBgEditClick?.invoke(holder.itemView)
            }
            holder.avatarEdt.setOnClickListener {
                onAvatarEditClick?.invoke(holder.itemView)
            }
            // Tapping the header's own area, outside any child that handles the touch, goes to
            // onNikeClick.
            holder.itemView.setOnClickListener {
                onNikeClick?.invoke(holder.itemView)
            }
        } else {
            // The click listeners from an earlier verified bind are not removed here, so only the
            // hidden views and the touch listener change.
            holder.avatarBgEdt.visibility = View.GONE
            holder.avatarEdt.visibility = View.GONE
            holder.arrow.visibility = View.GONE
            // Not editable: swallow all touches on the header
            holder.itemView.setOnTouchListener { v, event -> true }
        }
        // This is set on every bind, whatever the verification state. What it shows is left to the
        // verityGroup visibility set above.
        holder.verityLayout.setOnClickListener {
            onVerityClick?.invoke()
        }
    }

    /**
     * A new hierarchy is built on every call. The corner radii run top-left, top-right,
     * bottom-right, bottom-left, so 18dp rounds only the top edge. The place_holder_bg colour
     * shows until the image loads.
     */
    private fun loadAvatarBg(view: SimpleDraweeView, resources: Resources, avatarBgUrl: String? = null) {
        val params = RoundingParams().apply {
            setCornersRadii(DisplayUtil.dpToPx(18f).toFloat(), DisplayUtil.dpToPx(18f).toFloat(), 0f, 0f)
        }
        val hierarchy = GenericDraweeHierarchyBuilder(resources).build()
        hierarchy.roundingParams = params
        hierarchy.setPlaceholderImage(R.color.place_holder_bg)
        view.hierarchy = hierarchy
        XApp.imageLoader.load(view, avatarBgUrl)
    }

    /**
     * The user and audit fields are var, so they can be replaced in place. Without an
     * enableFullScreen value, margins come from the layout. A null audit is passed straight to the
     * rejection checks.
     */
    data class Model(
        var user: User,
        val showMenu: Boolean,
        var audit: AuditResp? = null,
        var enableFullScreen: Boolean = false,
    )

    /**
     * Holding the binder lets this listener read the binder's optional long-click callback. When
     * that callback is null, true is returned, marking the long press as consumed.
     */
    private class AvatarLongClickListener(
        private val binder: HeaderViewBinder,
        private val holder: ProfileHeaderHolder,
    ) : View.OnLongClickListener {

        override fun onLongClick(view: View): Boolean {
            return binder.onAvatarLongClick?.invoke(holder.itemView) ?: true
        }
    }

    /**
     * Each findViewById runs once, when the holder is created, not on every bind. An id missing
     * from rv_item_profile_header yields a null view that fails only when first used.
     */
    class ProfileHeaderHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val avatarBg = itemView.findViewById<SimpleDraweeView>(R.id.profileAvatarBg)
        val avatar = itemView.findViewById<AvatarView>(R.id.profileAvatar)
        val nike = itemView.findViewById<UserNameView>(R.id.profileNike)
        val tagOne = itemView.findViewById<TextView>(R.id.profileTagOne)
        val tagTwo = itemView.findViewById<TextView>(R.id.profileTagTwo)
        val tagThree = itemView.findViewById<TextView>(R.id.profileTagThree)
        val tagFour = itemView.findViewById<TextView>(R.id.profileTagFour)
        val redDot = itemView.findViewById<View>(R.id.profileHeaderRedDot)
        val arrow = itemView.findViewById<ImageView>(R.id.profileHeaderArrow)
        val avatarBgEdt = itemView.findViewById<ImageView>(R.id.profileAvatarBgEdt)
        val verityGroup = itemView.findViewById<Group>(R.id.profileVerityGroup)
        val avatarEdt = itemView.findViewById<ImageView>(R.id.profileAvatarEdt)
        val menu = itemView.findViewById<ImageView>(R.id.profileAvatarMenu)
        val avatarReject = itemView.findViewById<View>(R.id.profileAvatarRejectTip)
        val nikeReject = itemView.findViewById<View>(R.id.profileNikeRejectTip)
        val verityLayout = itemView.findViewById<LinearLayout>(R.id.verityLayout)
    }
}
