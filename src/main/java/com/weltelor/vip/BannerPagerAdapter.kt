/*
 * Shows a swipeable banner with one page per membership product on a purchase screen. The adapter
 * keeps the list given to setProducts, inflates a new page for each position and hands it to
 * ProductViewHolder.bind. That method fills in the avatar, background, prices and a
 * membership-period line, and wires the consult button. It then rebuilds the page's benefit list
 * from the product's info items. Pages must live in an MVipBuyAct, because binding reads the user
 * and page id from that activity.
 */
package com.weltelor.vip

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.payment.data.MVipProduct
import com.weltelor.x.statistics.EventTracker
import java.text.SimpleDateFormat
import widget.VDraweeView
import app.ui.viewutil.DisplayUtil
import kotlinx.android.extensions.LayoutContainer

class BannerPagerAdapter : PagerAdapter() {
    /**
     * Null until setProducts is first called. Until then getCount reports 0, so the pager requests
     * no pages.
     */
    private var products: List<MVipProduct>? = null
    
    override fun getCount(): Int {
        return products?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Inflates a new page for each position, attaches it to the container and then fills it. The
     * page view itself is the returned key, which isViewFromObject matches by identity and
     * destroyItem removes. The !! depends on getCount having been nonzero, which means setProducts
     * has already run.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.item_matchmaker_buy_banner, container, false)
        val viewHolder = ProductViewHolder(view)
        container.addView(view)
        viewHolder.bind(products!![position])
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Replaces the whole list. Because getItemPosition returns POSITION_NONE, every page that
     * exists is removed and rebuilt against the new list.
     */
    fun setProducts(products: List<MVipProduct>) {
        this.products = products
        notifyDataSetChanged()
    }

    // Forces all pages to be recreated on notifyDataSetChanged
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }


    /**
     * Holds one page view. Only itemView and the cached inflater are kept, and no RecyclerView
     * recycling happens on this path.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView
        /**
         * Created lazily by createItemView and then reused for every benefit row on this page.
         */
        var inflater: LayoutInflater? = null

        fun bind(data: MVipProduct) {
            // The strike-through flag is ORed into the existing paint flags, so flags already set
            // stay set.
            itemView.findViewById<TextView>(R.id.originalPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
            // The cast requires the page's context to be an MVipBuyAct. Any other host throws
            // ClassCastException.
            val mVipBuyAct = itemView.context as MVipBuyAct
            val user = mVipBuyAct.user
            XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.myAvatar),
                UserUtils.getAvatarUrl(user)?.let {
                    ImageUrls.withSizeQuarter(it)
                })
            XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.backgroundImage), data.productInfo?.backgroundImage)
            itemView.findViewById<TextView>(R.id.title).text = data.name
            itemView.findViewById<TextView>(R.id.currentPrice).text =
                itemView.context.getString(R.string.chinese_price, data.currentPrice)
            // When discountPrice is null or empty, the original-price view keeps whatever text the
            // newly inflated layout has.
            if (!data.discountPrice.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.originalPrice).text =
                    itemView.context.getString(R.string.original_chinese_price, data.discountPrice)
            }
            val tagCurrentView = itemView.findViewById<TextView>(R.id.tagCurrent)
            tagCurrentView.visibility = if (data.currentService) View.VISIBLE else View.GONE
            // Member status chooses the period line. An active member sees the expiry date
            // formatted as a four-digit year, then a two-digit month and day. A paused member and
            // someone who has not bought each get a fixed string. An active member with no expiry
            // date makes let return null, which clears the view.
            val periodMatchmakerText = if (UserUtils.isMvip(user)) {
                val df = SimpleDateFormat("yyyy-MM-dd")
                UserUtils.getExpireDate(user)?.let {
                    val expireDate = df.format(it)
                    itemView.context.getString(R.string.text_service_period, expireDate)
                }
            } else if (UserUtils.isPaused(user)) {
                itemView.context.getString(R.string.mvip_is_pause)
            } else {
                itemView.context.getString(R.string.mvip_not_buy)
            }
            itemView.findViewById<TextView>(R.id.periodMatchmaker).text = periodMatchmakerText

            itemView.findViewById<TextView>(R.id.consulting).setOnClickListener {
                // Records the click against the host page id before opening the message screen.
                EventTracker.sendModuleClick((itemView.context as MVipBuyAct).pageId(), "e_matchmaker_purchasepage_consult_button")
                MessagesAct.launch(itemView.context as MVipBuyAct, -1001L, MessagesAct.MessageFrom.FROM_MVIP_BUY)
            }


            bindProductInfo(data)


        }

        private fun bindProductInfo(product: MVipProduct) {
            // The container is cleared first so that rebinding never stacks duplicate rows. A
            // title view is always added, with null text if productInfo is missing, followed by
            // one row per item.
            itemView.findViewById<LinearLayout>(R.id.productInfoLL).removeAllViews()
            itemView.findViewById<LinearLayout>(R.id.productInfoLL).addView(createTitleView(product.productInfo?.title))
            product.productInfo?.items?.forEach {
                itemView.findViewById<LinearLayout>(R.id.productInfoLL).addView(
                    createItemView(
                        Triple(it.icon, it.title, it.desc),
                        itemView.findViewById<LinearLayout>(R.id.productInfoLL)
                    )
                )
            }
        }

        private fun createTitleView(title: String?): TextView {
            val context = itemView.context
            return TextView(context).apply {
                textSize = 24f
                setTextColor(context.resources.getColor(R.color.mvip_item_title))
                text = title
                paint.isFakeBoldText = true
                // Puts 8dp above the title and 4dp below it, converted to pixels for the current
                // display.
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0,DisplayUtil.dpToPx(8f),0,DisplayUtil.dpToPx(4f))
                }
            }
        }

        private fun createItemView(item: Triple<String?, String?, String?>, parent: ViewGroup): View? {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.context)
            }

            // Inflated with attachToRoot false, so the parent's layout params apply and
            // bindProductInfo does the adding. The Triple slots hold the icon URL, title and
            // description, in that order.
            val itemView = inflater?.inflate(R.layout.mvip_buy_product_item, parent, false)
            val itemImageView = itemView?.findViewById<VDraweeView>(R.id.itemImageView)
            val itemTitle = itemView?.findViewById<TextView>(R.id.itemTitle)
            val itemDes = itemView?.findViewById<TextView>(R.id.itemDes)

            XApp.imageLoader.load(itemImageView, item.first)
            itemTitle?.text = item.second
            itemDes?.text = item.third
            return itemView
        }

    }
}
