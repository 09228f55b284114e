/*
 * Displays one payment product as a card with its name, description, current price and
 * struck-through original price. The card stays disabled until bindProduct fills it. bindProduct
 * also sets the initial selection from the product's top-pick flag. Later, updateSelection alone
 * changes the selected state and background.
 */
package com.weltelor.x.vip

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.weltelor.x.R
import com.weltelor.x.payment.data.Product

class MVipProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Readable from outside but assigned only by bindProduct, and null until the first bind.
     */
    var product: Product? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.mvip_product_layout, this, true)
        isEnabled = false
    }

    fun bindProduct(product: Product) {
        this.product = product
        findViewById<TextView>(R.id.product_name).text = product.name
        findViewById<TextView>(R.id.product_description).text = product.description
        // Both prices are prefixed with a yuan sign, so a price of 30 shows as "¥ 30".
        findViewById<TextView>(R.id.product_currentPrice).text = "¥ ${product.currentPrice}"
        findViewById<TextView>(R.id.product_originalPrice).text = "¥ ${product.originalPrice}"
        // OR adds strike-through while keeping the paint's existing flags, and binding again
        // leaves the flags unchanged.
        findViewById<TextView>(R.id.product_originalPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        if (product.isTopPick) {
            updateSelection(true)
        } else {
            updateSelection(false)
        }
        isEnabled = true
    }

    /**
     * Sets isSelected and the background together so the two always match.
     */
    fun updateSelection(selected: Boolean) {
        isSelected = selected
        if (!selected) {
            findViewById<RelativeLayout>(R.id.product).background = resources.getDrawable(R.drawable.bg_buy_unselected)
        } else {
            findViewById<RelativeLayout>(R.id.product).background = resources.getDrawable(R.drawable.bg_buy_selected)
        }
    }
}
