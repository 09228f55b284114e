/*
 * Shows one purchasable product as a card with name, description, current price and struck-through
 * original price. The view stays disabled until bindProduct fills it. A top-pick product is shown
 * selected, with its own background.
 */
package com.weltelor.vip

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.payment.data.Product

class ProductView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var product: Product? = null
        private set


    init {
        LayoutInflater.from(context).inflate(R.layout.mvip_product_layout, this, true)
        // Stays disabled until bindProduct supplies data, so an empty card does not respond as
        // enabled.
        isEnabled = false
    }

    fun bindProduct(product: Product) {
        this.product = product
        findViewById<TextView>(R.id.product_name).text = product.name
        findViewById<TextView>(R.id.product_description).text = product.description
        // Each price is prefixed with a yen sign and a space. For example, a currentPrice of 30
        // shows as "¥ 30".
        findViewById<TextView>(R.id.product_currentPrice).text = "\u00a5 " + product.currentPrice
        findViewById<TextView>(R.id.product_originalPrice).text = "\u00a5 " + product.originalPrice
        findViewById<TextView>(R.id.product_originalPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        if (product.isTopPick) {
            setTopPick(true)
        } else {
            setTopPick(false)
        }
        isEnabled = true
    }
    /**
     * Public so that callers can move the selection. The selected state and the background are set
     * together, so they never disagree.
     */
    fun setTopPick(boolean: Boolean){
        isSelected = boolean
        if(!boolean){
            findViewById<RelativeLayout>(R.id.product).background = resources.getDrawable(R.drawable.bg_buy_unselected)
        } else {
            findViewById<RelativeLayout>(R.id.product).background = resources.getDrawable(R.drawable.bg_buy_selected)
        }
    }
}
