/*
 * Builds the product tile grid after layout, when the wallet view's width is known, as a one-time
 * callback that WalletProductView.updateProducts registers. On its first layout change it
 * unregisters itself and splits the view's width into three tile widths. It then clears the flex
 * container and inflates one tile for each product in walletView.products, styling each tile by
 * whether that product is the top pick. Each tile gets an ItemClickListener, which changes the
 * selection and calls updateProducts again, so every click rebuilds the whole grid.
 */
package com.weltelor.x.wallet.act.buy

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import com.weltelor.x.payment.data.Product
import widget.ScrollingDigitalAnimation

class LayoutChangeListener(// 通过外部 View 获取产品缓存信息
    internal val walletView: WalletProductView
) : View.OnLayoutChangeListener {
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
        // Removing itself first makes the callback run only once; if it stayed registered, every
        // later layout pass would clear and inflate all the tiles again.
        v.removeOnLayoutChangeListener(this)


        // This is the same three-way split that updateProducts uses, but it reads v, the view this
        // listener was added to. For example, if 8.dpToPx() gives 16 and v is 720px wide, each
        // tile is (720 - 34) / 3 = 228px after integer division.
        val width = (v.width - (8.dpToPx() + 8.dpToPx() + 2)) / 3
        // Clearing first makes a rebuild replace the old tiles instead of adding a second set.
        walletView.findViewById<FlexboxLayout>(R.id.wallet_product_view_flex).removeAllViews()
        if (null != walletView.products) {
            for (product in walletView.products!!) {
                // Inflating with walletView as the parent and attachToRoot false gives the view
                // LinearLayout params, which the cast below relies on, without attaching it; the
                // view is added to the flex container later.
                val itemView = LayoutInflater.from(walletView.context).inflate(
                    R.layout.wallet_product_item_view,
                    walletView, false
                )
                val params = itemView.layoutParams as LinearLayout.LayoutParams
                params.width = width
                itemView.layoutParams = params
                val tv = itemView.findViewById<TextView>(R.id.wallet_product_item_view_price)

                tv.text = "¥" + product.currentPrice
                // A null or empty topPickDesc hides the whole tip badge; otherwise the badge is
                // shown with that text.
                if (!product.topPickDesc.isNullOrEmpty()) {
                    itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.wallet_product_item_double_tv).text =
                        product.topPickDesc
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).visibility =
                        View.GONE
                }
                // The sale label follows the same rule, using description.
                if (!product.description.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.wallet_product_item_view_sale).text =
                        product.description
                    itemView.findViewById<TextView>(R.id.wallet_product_item_view_sale).visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.wallet_product_item_view_sale).visibility =
                        View.GONE
                }
                // The top pick gets the selected background, the selected tip drawable and white
                // tip text; every other tile gets the unselected drawable and colorAccent text.
                if (product.isTopPick) {
                    itemView.findViewById<View>(R.id.wallet_product_item_view_selected_bg).visibility =
                        View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).background =
                        walletView.context.getDrawable(R.drawable.wallet_product_double_tip_selected)
                    itemView.findViewById<TextView>(R.id.wallet_product_item_double_tv)
                        .setTextColor(walletView.resources.getColor(R.color.white))
                    // Only a top pick that is also a first buy turns on the first-show animation
                    // and passes both nameNum and promotionNum; in every other case the tile shows
                    // nameNum alone.
                    if (product.isFirstBuy) {
                        itemView.findViewById<ScrollingDigitalAnimation>(R.id.wallet_product_item_view_diamond).setFirstShowAnimation(
                            true
                        )
                        itemView.findViewById<ScrollingDigitalAnimation>(R.id.wallet_product_item_view_diamond).updateNumber(
                            product.nameNum.toString(),
                            product.promotionNum.toString()
                        )
                    } else {
                        itemView.findViewById<ScrollingDigitalAnimation>(R.id.wallet_product_item_view_diamond).setNumberString(
                            product.nameNum.toString()
                        )
                    }
                } else {
                    itemView.findViewById<View>(R.id.wallet_product_item_view_selected_bg).visibility =
                        View.GONE
                    itemView.findViewById<ScrollingDigitalAnimation>(R.id.wallet_product_item_view_diamond).setNumberString(
                        product.nameNum.toString()
                    )
                    itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).background =
                        walletView.context.getDrawable(R.drawable.wallet_product_double_tip_unselected)
                    itemView.findViewById<TextView>(R.id.wallet_product_item_double_tv)
                        .setTextColor(walletView.resources.getColor(R.color.colorAccent))
                }

                walletView.findViewById<FlexboxLayout>(R.id.wallet_product_view_flex).addView(itemView)
                itemView.setOnClickListener(ItemClickListener(product, width, this))
            }
        }

    }

}
