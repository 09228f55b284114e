/*
 * Shows up to three products in a fixed row of views, keeps one of them selected on tap, and
 * reports the chosen product with its 0-based slot to a single callback. Data comes in through
 * bindProducts, which selects top picks. Taps go through onClick, which clears every other child
 * of groupRoot and then reads the selection back through selectProduct. The callback must be set
 * before bindProducts, or selected top picks are not reported.
 */
package com.weltelor.vip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.weltelor.app.R
import com.weltelor.x.payment.data.Product
import com.weltelor.x.payment.data.ProductsData
import kotlinx.android.synthetic.main.vip_product_viewgroup_layout_new.view.*

class ProductGroupNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    // Receives the product and its slot index, 0 to 2. Only one listener is held, so a later call
    // replaces the earlier one.
    private var onSelectListener: ((Product?, Int) -> Unit)? = null
    private var products: List<Product>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.vip_product_viewgroup_layout_new, this, true)
        // Inflation must come first, since the synthetic productLayout views exist only after it.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        productLayout1.setOnClickListener(this)
        productLayout2.setOnClickListener(this)
        productLayout3.setOnClickListener(this)
    }

    fun setOnSelectListener(listener: (Product?, Int) -> Unit) {
        onSelectListener = listener
    }

    fun bindProducts(productData: ProductsData) {
        // Only the first three entries are shown. A null or empty list binds nothing and leaves
        // earlier bindings as they were.
        this.products = productData.combineProducts

        this.products?.let { products ->
            if (products.isNotEmpty()) {
                productLayout1.bindProduct(products[0])
                // Selection follows isTopPick and no other view is cleared here. With two top
                // picks, both stay selected and the listener fires twice, with the higher slot
                // reported last.
                productLayout1.isSelected = products[0].isTopPick
                if (productLayout1.isSelected) {
                    onSelectListener?.invoke(products[0], 0)
                }
            }

            if (products.size > 1) {
                productLayout2.bindProduct(products[1])
                productLayout2.isSelected = products[1].isTopPick
                if (productLayout2.isSelected) {
                    onSelectListener?.invoke(products[1], 1)
                }
            }
            if (products.size > 2) {
                productLayout3.bindProduct(products[2])
                productLayout3.isSelected = products[2].isTopPick
                if (productLayout3.isSelected) {
                    onSelectListener?.invoke(products[2], 2)
                }
            }
        }
    }

    // Scans groupRoot in child order and returns the product of the first selected ProductViewNew.
    // It returns null if none is selected or that view has no product bound yet.
    val selectProduct: Product?
        get() {
            for (view in groupRoot.children) {
                if (view.isSelected && view is ProductViewNew) {
                    return view.product
                }
            }

            return null
        }

    // The slot index comes from which view was clicked, while the product is read back through
    // selectProduct. A null product, such as a slot never bound, means the listener is not called.
    override fun onClick(v: View?) {
        if(v?.id == R.id.productLayout1){
            setSelectedView(v)
            selectProduct?.let {
                onSelectListener?.invoke(it, 0)
            }
        } else if (v?.id == R.id.productLayout2) {
            setSelectedView(v)
            selectProduct?.let {
                onSelectListener?.invoke(it, 1)
            }
        } else if (v?.id == R.id.productLayout3) {
            setSelectedView(v)
            selectProduct?.let {
                onSelectListener?.invoke(it, 2)
            }
        }
    }

    // Selects the given view and deselects every other child of groupRoot. A view that is not a
    // child leaves nothing selected.
    private fun setSelectedView(view: View?) {
        for (v in groupRoot.children) {
            v.isSelected = (v == view)
        }
    }
}
