/*
 * Shows a list of banners in a RecyclerView, where each item carries a ready-made BannerView that
 * bind moves into the holder's content frame along with the item's title and text. setBanners
 * replaces the whole list and the autoplay flag, then refreshes every item, and the adapter
 * reaches those same views again through startFirstBanner and stopAllBanners. Because the views
 * live in the data and not in the holders, one BannerView can move between holders as items are
 * rebound.
 */
package com.weltelor.vip

import com.weltelor.app.utils.dpToPx
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.vip.animatorView.VipLabelView
import kotlinx.android.extensions.LayoutContainer

class BannerAdapter : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    data class BannerData(val vipAnimatorView: BannerView, val text: String, val title: String)

    /**
     * Contract for a banner's content view: the adapter only tells it whether it is visible to the
     * user, and the owner of the list starts or stops it.
     */
    abstract class BannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {
        abstract fun setVisibleToUser(isVisibleToUser: Boolean)
        abstract fun start()
        abstract fun stop()
    }

    open class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        private var bannerView: BannerView? = null

        override val containerView: View?
            get() = itemView

        open fun bind(data: BannerData, position: Int, autoPlay: Boolean) {
            bannerView = data.vipAnimatorView
            // A view can have only one parent at a time, so the banner is taken from the one it
            // has (another holder's container) before it is added.
            if (bannerView?.parent != null) {
                (bannerView?.parent as ViewGroup).removeView(bannerView)
            }
            itemView.findViewById<FrameLayout>(R.id.contentView).addView(bannerView)
            // Only the first item is marked visible, and only when autoplay is on, so position 0
            // with autoPlay false gets false.
            bannerView?.setVisibleToUser(autoPlay && position == 0)
            val title = itemView.findViewById<TextView>(R.id.title)
            title.text = data.title
            itemView.findViewById<TextView>(R.id.text).text = data.text
            // Holders are recycled, so the else branch clears any badge that an earlier
            // VipLabelView binding left on the title.
            if (bannerView is VipLabelView) {
                val drawable = title.context.getDrawable(R.drawable.user_name_vip)!!
                // setCompoundDrawables draws using the drawable's own bounds, so the badge is
                // given explicit bounds of 22 by 17 dp first.
                drawable.setBounds(0, 0, 22.dpToPx(), 17.dpToPx())
                title.setCompoundDrawables(null, null, drawable, null)
            } else {
                title.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    private var banners: List<BannerData>? = null
    private var autoPlay: Boolean = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_vip_animator_dialog_buy_banner,
                parent,
                false
            )
        )
    }
    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        holder.bind(banners!![position], position, autoPlay)
        holder.itemView.tag = position
    }

    override fun getItemViewType(position: Int): Int = 0
    override fun getItemCount(): Int = banners?.size ?: 0
    /**
     * Replaces the list and the flag together, then redraws every item so each visibility is
     * recomputed with the new flag.
     */
    fun setBanners(data: List<BannerData>, autoPlay: Boolean) {
        banners = data
        this.autoPlay = autoPlay
        notifyDataSetChanged()
    }

    fun startFirstBanner() {
        // Starts only the banner at index 0, the same one bind marks visible, and does nothing
        // while no list has been set.
        banners?.get(0)?.vipAnimatorView?.start()
    }

    fun stopAllBanners() {
        banners?.forEach {
            it.vipAnimatorView.stop()
        }
    }
}
