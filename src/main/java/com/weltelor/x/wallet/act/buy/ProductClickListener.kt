/*
 * Handles a click on a tile built directly in updateProducts: only products equal to this one are
 * marked as the top pick, then the grid is rebuilt.
 */
package com.weltelor.x.wallet.act.buy

import android.view.View
import com.weltelor.x.payment.data.Product

internal class ProductClickListener(
    private val product: Product,
    private val i: Int,
    private val walletView: WalletProductView
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        walletView.products?.forEach { product ->
            product.isTopPick= (product == this.product)
        }
        walletView.updateProducts(walletView.products)
    }
}
