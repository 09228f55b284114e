/*
 * Displays one product's name, price, description and top-pick note, and restyles itself whenever
 * its selected state changes. bindProduct stores the product, which ProductGroupNew.selectProduct
 * reads back, and fills the texts. The selection styling lives in dispatchSetSelected, so it runs
 * each time the selected state of this view is set, with no separate call needed.
 */
package com.weltelor.vip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.x.payment.data.Product
import kotlinx.android.synthetic.main.vip_product_layout_new.view.*

class ProductViewNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    // Null until bindProduct runs, and only this class can change it.
    var product: Product? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.vip_product_layout_new, this, true)
    }

    // Runs when setSelected is called on this view. The super call passes the state on to the
    // children before the styles below are applied.
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)

        productLayout.isSelected = selected

        if (selected) {
            // TextView.textSize is in sp, so when selected the name grows from 14 to 15 sp and the
            // price from 30 to 36 sp. The 0.8 alpha of the other state also goes back to full.
            name.textSize = 15f
            name.alpha = 1f

            currentPrice.textSize = 36f
            currentPrice.alpha = 1f
            currentPrice.setTextColor(resources.getColor(R.color.text_color_red))

            priceUnit.alpha = 1f
            priceUnit.setTextColor(resources.getColor(R.color.text_color_red))
            topPickDesc.setTextColor(resources.getColor(R.color.white))
            topPickDesc.setBackgroundResource(R.drawable.rect_corner_tip_bg)

        } else {
            name.textSize = 14f
            name.alpha = 0.8f

            currentPrice.textSize = 30f
            currentPrice.alpha = 0.8f
            currentPrice.setTextColor(context.resources.getColor(R.color.textColorPrimary))

            priceUnit.alpha = 0.8f
            priceUnit.setTextColor(context.resources.getColor(R.color.textColorPrimary))

            topPickDesc.setTextColor(resources.getColor(R.color.text_color_red))
            topPickDesc.setBackgroundResource(R.drawable.rect_corner_tip_bg_unselect)
        }
    }

    fun bindProduct(product: Product) {
        this.product = product

        name.text = product.name
        currentPrice.text = product.currentPrice
        priceOfMonth.text = product.description
        topPickDesc.text = product.topPickDesc
        // GONE rather than INVISIBLE, so an item with no note takes no space for it.
        topPickDesc.visibility = if (product.topPickDesc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
