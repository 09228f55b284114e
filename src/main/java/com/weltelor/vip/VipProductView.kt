/*
 * Shows one purchasable product as a selectable card with a count, unit, description and
 * yuan-prefixed price, and can show a renewal product's details instead when a sale applies.
 * bindProduct stores the product pair and latches the sale flag, and on the first bind only it
 * selects the card if the product is a top pick. refreshPrice chooses which product's fields to
 * show, and setSelectedState restyles the card; both finish with updateLabel. The view stays
 * disabled until the first bind.
 */
package com.weltelor.vip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.weltelor.app.R
import com.weltelor.x.payment.data.Product
import kotlinx.android.synthetic.main.vip_product_dialog_layout.view.*
import kotlinx.android.synthetic.main.vip_product_dialog_layout.view.product as productLayout

class VipProductView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Drawable chosen through setSelectedBackground; null means the default selected background.
     */
    private var selectedBackground: Int? = null

    var product: Product? = null
        private set
    var renewProduct: Product? = null
        private set
    /**
     * Null until the first bind sets it; after that, only refreshPrice called with a non-null
     * argument changes it.
     */
    private var onSale: Boolean? = null

    /**
     * Lets only the first bind apply the top-pick selection, so rebinding keeps whatever selection
     * was set since.
     */
    private var firstBind = false

    init {
        LayoutInflater.from(context).inflate(R.layout.vip_product_dialog_layout, this, true)
        isEnabled = false
        firstBind = true
    }

    fun bindProduct(product: Product, renew: Product? = null) {
        this.product = product
        this.renewProduct = renew
        // Runs only while onSale is still null: a renewal with onSale true sets it to true, and no
        // renewal sets it to false. Later binds leave it unchanged.
        onSale ?: let {
            onSale = this.renewProduct?.onSale ?: false
        }
        refreshPrice()

        if (firstBind) {
            if (product.isTopPick) {
                this.setSelectedState(true)
            } else {
                this.setSelectedState(false)
            }
        }

        isEnabled = true
        firstBind = false
    }

    fun refreshPrice(onSale: Boolean? = null) {
        onSale?.let { this.onSale = it }
        // Both flags must be true to show the renewal. For example, after bindProduct(p, r) with
        // r.onSale true, the card shows r's price, and refreshPrice(false) switches it back to p.
        if (this.onSale == true && renewProduct?.onSale == true) {
            renewProduct?.let {
                count.text = it.nameNum.toString()
                unit.text = it.nameUnit
                description.text = it.description
                price.setPrefixString("¥ ")
                price.setNumberString(it.currentPrice)
            }
        } else {
            product?.let {
                count.text = it.nameNum.toString()
                unit.text = it.nameUnit
                description.text = it.description
                price.setPrefixString("¥ ")
                price.setNumberString(it.currentPrice)
            }
        }
        updateLabel()
    }

    fun setLabelBackground(@DrawableRes resid: Int) {
        label.setBackgroundResource(resid)
    }

    fun setSelectedBackground(@DrawableRes resid: Int) {
        // This is only read the next time the card is selected, so call it before
        // setSelectedState(true) for it to apply.
        selectedBackground = resid
    }

    fun setSelectedState(selected: Boolean) {
        isSelected = selected
        // Unselected cards are dimmed to 60% opacity and use text sizes a step smaller than
        // selected ones.
        if (!selected) {
            productLayout.background = resources.getDrawable(R.drawable.bg_vip_buy_unselected)
            productLayout.alpha = 0.6f
            count.textSize = 32f
            unit.textSize = 16f
            description.textSize = 14f
            price.textSize = 18f
        } else {
            productLayout.background =
                resources.getDrawable(selectedBackground ?: R.drawable.bg_vip_buy_selected)
            productLayout.alpha = 1f
            count.textSize = 36f
            unit.textSize = 18f
            description.textSize = 16f
            price.textSize = 20f
        }
        updateLabel()
    }

    private fun updateLabel() {
        // Uses the same condition as refreshPrice, so the label text comes from the product whose
        // price is shown; an unselected card never shows a label.
        if (isSelected) {
            if (onSale == true && renewProduct?.onSale == true) {
                renewProduct?.let {
                    if (!it.topPickDesc.isNullOrEmpty()) {
                        label.visibility = View.VISIBLE
                        label.text = it.topPickDesc
                    } else {
                        // INVISIBLE rather than GONE keeps the label's space in the layout.
                        label.visibility = View.INVISIBLE
                    }
                }
            } else {
                product?.let {
                    if (!it.topPickDesc.isNullOrEmpty()) {
                        label.visibility = View.VISIBLE
                        label.text = it.topPickDesc
                    } else {
                        label.visibility = View.INVISIBLE
                    }
                }
            }
        } else {
            label.visibility = View.INVISIBLE
        }
    }
}
