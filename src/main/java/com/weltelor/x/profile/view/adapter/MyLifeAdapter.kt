/*
 * Binds life-photo models into RecyclerView rows for a multitype list: each row shows a photo
 * sized to the screen width, a coloured description, an optional lifestyle tag and an optional
 * message tip. Click handling depends on the model. The owner's own rows store the holder and
 * model as view tags and forward to onClickItem. Other users' rows open MediaPreviewListener only
 * when a media list is an ArrayList. MyLifeHolder records the layout's original photo height when
 * it is created, and initLifeImage falls back to that height when an image has no usable size.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.AddressData
import com.weltelor.app.R
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.view.ProfileItemMsgView
import com.garvolia.common.android.animation.BaseApplication
import me.drakeet.multitype.ItemViewBinder
import widget.ScreenSize
import widget.VDraweeView

/**
 * 我的生活适配器
 */
class MyLifeAdapter(
    private val onClickItem: ((item: View) -> Unit)? = null,
    private val onClickMsg: ((model: MyLifeModel, userMedia: UserMedia) -> Unit)? = null
) : ItemViewBinder<MyLifeAdapter.MyLifeModel, MyLifeAdapter.MyLifeHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MyLifeHolder {
        return MyLifeHolder(inflater.inflate(R.layout.rv_item_profile_my_life, parent, false))
    }

    /**
     * Read once for each adapter instance; its x value is the width that initLifeImage scales
     * photos against.
     */
    private val screenSize = ScreenSize.getScreenSize(BaseApplication.me)

    override fun onBindViewHolder(holder: MyLifeHolder, item: MyLifeModel) {
        item.userMedia.image?.apply {
            // Inside apply, height and width refer to the Image's own fields, not the holder's.
            initLifeImage(holder.media, height, width, this, holder.mediaHeight)
        }
        holder.title.run {
            text = item.userMedia.description
            setTextColor(holder.itemView.context.resources.getColor(item.desColorId))
        }
        if (item.isMe) {
            // The tags let onClickItem, which receives only the View, recover the holder and model
            // for this row.
            holder.itemView.setTag(R.id.view_holder, holder)
            holder.itemView.setTag(R.id.view_model, item)
            // A null onClickItem passes a null listener, which clears any listener left from an
            // earlier binding of this recycled view.
            holder.itemView.setOnClickListener(onClickItem?.run { InvokeClickListener(this) })
        } else {
            // MediaPreviewListener casts the list to ArrayList, so only such lists get a preview;
            // any other list, or null, leaves the row without a click action.
            if (item.userMediaList is ArrayList) {
                holder.itemView.setOnClickListener(MediaPreviewListener(item))
            } else {
                holder.itemView.setOnClickListener(null)
            }
        }
        val lifestyleTag = AddressData.buildLifestyleTags().getValue(item.userMedia.tag)
        // A null or empty tag text hides the view and clears its text, so a recycled row shows no
        // leftover tag.
        if (lifestyleTag.isNullOrEmpty()) {
            holder.tag.text = null
            holder.tag.visibility = View.GONE
        } else {
            holder.tag.text = lifestyleTag
            holder.tag.visibility = View.VISIBLE
        }
        if (item.msgTip == null) {
            holder.msg.visibility = View.GONE
        } else {
            holder.msg.visibility = View.VISIBLE
            holder.msg.setTipText(item.msgTip)
            // The callback receives both the model and its userMedia.
            holder.msg.setOnClickListener {
                onClickMsg?.invoke(item, item.userMedia)
            }
        }
    }

    /**
     * Scales the height so the photo fills the screen width at its own aspect ratio. For example,
     * 1080x1440 on a 720 px wide screen gives a rate of 1.5 and a height of 960. If either size is
     * zero or less, the layout's own height is used.
     */
    private fun initLifeImage(simpleDraweeView: SimpleDraweeView, height: Int, width: Int, image: Image, layoutHeight: Int) {
        if (width > 0 && height > 0) {
            val setRate = width * 1f / screenSize.x
            val scaledHeight = height * 1f / setRate
            val lp = simpleDraweeView.layoutParams
            lp.height = scaledHeight.toInt()
            simpleDraweeView.layoutParams = lp
        } else {
            val lp = simpleDraweeView.layoutParams
            lp.height = layoutHeight
            simpleDraweeView.layoutParams = lp
        }
        // The image loads in both branches, after the height has been set.
        XApp.imageLoader.load(simpleDraweeView, image.url)
    }

    /**
     * If msgTip is non-null, the message view is shown. If userMediaList is an ArrayList, other
     * users' rows get the preview. isMe selects the owner's click path.
     */
    data class MyLifeModel(
        var user: User,
        var userMedia: UserMedia,
        @ColorRes val desColorId: Int = R.color.textColorPrimary,
        var isMe: Boolean = false,//是否是本人的生活照
        val msgTip: String? = null,
        val userMediaList: List<UserMedia>? = null,
    )

    class MyLifeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val media = itemView.findViewById<VDraweeView>(R.id.profileMyLifeImage)
        /**
         * This is read before any binding changes layoutParams.height, so it keeps the inflated
         * layout's height for the fallback in initLifeImage.
         */
        val mediaHeight: Int = media.layoutParams.height
        val title = itemView.findViewById<TextView>(R.id.profileMyLifeTitle)
        val tag = itemView.findViewById<TextView>(R.id.profileMyLifeTag)
        val msg = itemView.findViewById<ProfileItemMsgView>(R.id.rv_item_profile_my_life_msg)
    }
}
