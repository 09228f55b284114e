/*
 * Handles a click on a tile built by LayoutChangeListener: it sets isTopPick only on products
 * equal to the clicked one, then rebuilds all the tiles through updateProducts.
 */
package com.weltelor.x.wallet.act.buy

import android.view.View
import com.weltelor.x.payment.data.Product

internal class ItemClickListener(
    private val product: Product,
    private val i: Int,
    private val listener: LayoutChangeListener
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        listener.walletView.products?.forEach { product ->
            product.isTopPick = product == this.product
        }
        listener.walletView.updateProducts(listener.walletView.products)
    }
}
