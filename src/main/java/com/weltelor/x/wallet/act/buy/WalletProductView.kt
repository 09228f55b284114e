/*
 * Shows a list of Product objects as tiles, three to a row, inside a FlexboxLayout, and tracks the
 * chosen product through each product's isTopPick flag. updateProducts stores the list and then
 * either builds the tiles at once or, if layout is not finished, hands the same build to a
 * LayoutChangeListener that runs after layout. A tile click sets isTopPick on the clicked product,
 * clears it on the others and calls updateProducts again. selectProduct and selectProductIndex
 * read the flags back. The layout inflated in init must contain wallet_product_view_flex, because
 * every build looks it up by that ID.
 */
package com.weltelor.x.wallet.act.buy

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.flexbox.FlexboxLayout
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import com.weltelor.x.payment.data.Product
import widget.ScrollingDigitalAnimation

class WalletProductView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * LayoutChangeListener and both click listeners read this list and change isTopPick on its
     * elements; when it is null, no tiles are built.
     */
    internal var products: List<Product>? = null

    @SuppressLint("SetTextI18n")
    fun updateProducts(productList: List<Product>?) {
        products = productList
        // Before the first layout, or while a new layout is pending, the width cannot be relied
        // on, so the build waits for the next layout change. Each call on this path adds another
        // listener, and each listener runs only once.
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(LayoutChangeListener(this))
        } else {
            // Width minus 16dp and 2px, split three ways. For example, if 8.dpToPx() returns 24 and
            // the view is 1080px wide, each tile is (1080 - 50) / 3 = 343px.
            val width = (width - (8.dpToPx() + 8.dpToPx() + 2)) / 3
            // Removing the old tiles first makes each call replace the grid instead of adding to
            // it.
            findViewById<FlexboxLayout>(R.id.wallet_product_view_flex).removeAllViews()
            if (null != products) {
                for (product in products!!) {
                    val itemView = LayoutInflater.from(context).inflate(
                        R.layout.wallet_product_item_view,
                        this, false
                    )
                    // The cast holds because inflating with this view as the parent gives
                    // LinearLayout params.
                    val params = itemView.layoutParams as LayoutParams
                    params.width = width
                    itemView.layoutParams = params
                    val tv = itemView.findViewById<TextView>(R.id.wallet_product_item_view_price)

                    tv.text = "¥" + product.currentPrice
                    // The tip badge is hidden when topPickDesc is null or empty; the sale label
                    // below follows the same rule with description.
                    if (!product.topPickDesc.isNullOrEmpty()) {
                        itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).visibility =
                            View.VISIBLE
                            itemView.findViewById<TextView>(R.id.wallet_product_item_double_tv).text =
                            product.topPickDesc
                    } else {
                        itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).visibility =
                            View.GONE
                    }
                    if (!product.description.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.wallet_product_item_view_sale).text =
                            product.description
                        itemView.findViewById<TextView>(R.id.wallet_product_item_view_sale).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.wallet_product_item_view_sale).visibility =
                            View.GONE
                    }
                    // A top pick gets the selected background and white tip text; other tiles get
                    // the unselected drawable and colorAccent text.
                    if (product.isTopPick) {
                        itemView.findViewById<View>(R.id.wallet_product_item_view_selected_bg).visibility =
                            View.VISIBLE
                        itemView.findViewById<RelativeLayout>(R.id.wallet_product_item_view_double_root).background =
                            getContext().getDrawable(R.drawable.wallet_product_double_tip_selected)
                        itemView.findViewById<TextView>(R.id.wallet_product_item_double_tv)
                            .setTextColor(resources.getColor(R.color.white))
                        // Only a first-buy top pick turns on the first-show animation with both
                        // nameNum and promotionNum; every other tile just shows nameNum.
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
                            getContext().getDrawable(R.drawable.wallet_product_double_tip_unselected)
                        itemView.findViewById<TextView>(R.id.wallet_product_item_double_tv)
                            .setTextColor(resources.getColor(R.color.colorAccent))
                    }

                    findViewById<FlexboxLayout>(R.id.wallet_product_view_flex).addView(itemView)
                    // A click goes through ProductClickListener, which calls this method again and
                    // replaces these tiles.
                    itemView.setOnClickListener(ProductClickListener(product, width, this))
                }
            }
        }
    }

    /**
     * Returns the first product with isTopPick set, or null when products is null or no flag is
     * set; if several flags are set, the earliest product wins.
     */
    val selectProduct: Product?
        get() {
            products?.forEach {
                if (it.isTopPick) {
                    return it
                }
            }
            return null
        }

    /**
     * Returns the index of the first top pick. It also returns 0 when nothing is picked or
     * products is null, so those cases look the same as the first product being picked.
     */
    val selectProductIndex: Int
        get() {
            products?.let { products ->
                for (i in products.indices) {
                    if (null != this.products && products[i].isTopPick) {
                        return i
                    }
                }
            }
            return 0
        }

    init {
        // With attachToRoot true, the inflated layout becomes this view's children, and that is
        // where every build finds the flex container.
        LayoutInflater.from(context).inflate(R.layout.wallet_product_view, this, true)
    }
}
