/*
 * Shows a list of banners, each as an image, in a RecyclerView. setBanners replaces the whole list
 * and redraws every row, and until it is called the adapter reports zero items. Each bind loads
 * the banner image, reports a view event, and sets a click handler that may open a web page and
 * always reports a click.
 */
package com.weltelor.x.message.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.arrayMapOf
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.common.config.data.Banner
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.web.WebAct
import kotlinx.android.extensions.LayoutContainer
import widget.VDraweeView

class BannerAdapter : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {
    private var banners: List<Banner>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false))

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Non-null is assumed here, because rows exist only after setBanners: the item count is
        // zero while the list is null.
        holder.bind(banners!![position])
    }

    fun setBanners(list: List<Banner>) {
        this.banners = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = banners?.size ?: 0

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(banner: Banner) {
            XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.banner_image), banner.imgURL)

            // Sent on every bind, so a banner that is bound again after scrolling back into view
            // is reported again.
            EventTracker.sendModuleView("p_message_list_view", "e_messagelist_ad_banner", arrayMapOf("open_screen_activity_name" to banner.name))

            itemView.findViewById<VDraweeView>(R.id.banner_image).setOnClickListener {
                // Only redirect type 1 with a non-null schema URL opens the web page; other
                // banners just report the click below.
                if (banner.redirectType == 1) {
                    banner.schemaURL?.let {
                        itemView.context.startActivity(WebAct.createIntent(itemView.context, it))
                    }
                }
                EventTracker.sendModuleClick("p_message_list_view", "e_messagelist_ad_banner", arrayMapOf("open_screen_activity_name" to banner.name))
            }
        }
    }
}
