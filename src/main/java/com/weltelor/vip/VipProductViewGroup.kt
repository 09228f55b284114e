/*
 * Shows up to three VIP plans in a fixed set of three VipProductView children and pairs each
 * normal product with the renew product at the same list position. bindProducts fills the pairs
 * and hides unused views, and only on its first call it turns the auto-renew switch on. Clicks
 * then flow through onClick to selectProductView, toggleAutoRenew and the two listeners. The
 * product fields, productViews and the switch's isSelected flag are shared state. onClick,
 * notifySelectedPrice and getSelectProduct all pick the renew product when the switch is on and
 * that product is on sale, and otherwise the normal one.
 */
package com.weltelor.vip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.x.payment.data.Product
import com.weltelor.x.payment.data.ProductsData
import com.weltelor.x.repository.UserRepository
import kotlinx.android.synthetic.main.vip_product_viewgroup_dialog_layout.view.*

class VipProductViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context,attrs,defStyleAttr),View.OnClickListener{

    // These hold the first three entries of the normal list, in order; slot n is shown in
    // product_n_layout.
    private var normalProduct1: Product? = null
    private var normalProduct2: Product? = null
    private var normalProduct3: Product? = null

    // Renew products are paired with the normal slots by list position; a renew list shorter than
    // the normal one leaves the later slots without a renew option.
    private var renewProduct1: Product? = null
    private var renewProduct2: Product? = null
    private var renewProduct3: Product? = null

    private var normalProducts: List<Product>? = null
    private var renewProducts: List<Product>? = null

    // The fixed order matches the index passed to productSelectedListener: 0, 1, 2.
    private var productViews : Array<VipProductView>

    private var productSelectedListener : ((Int) -> Unit)? = null
    private var priceSelectedListener : ((String?) -> Unit)? = null

    // Guards the one-time setup of the auto-renew switch, so later binds keep the user's choice.
    private var autoRenewInitialized : Boolean = false
    private val adminUserId = 10014320L

    init {
        LayoutInflater.from(context).inflate(R.layout.vip_product_viewgroup_dialog_layout,this,true)
        productViews = arrayOf(product_1_layout,product_2_layout,product_3_layout)

        product_1_layout.setOnClickListener(this)
        product_2_layout.setOnClickListener(this)
        product_3_layout.setOnClickListener(this)

        iv_auto_renew.setOnClickListener(this)
    }

    fun bindProducts(productData: ProductsData){
        // Null lists become empty. With an empty list no branch of the when below matches, so no
        // slot is assigned and no view is hidden.
        normalProducts = productData.normalProducts ?: ArrayList()
        renewProducts = productData.renewProducts ?: ArrayList()

        normalProducts?.let {
            when {
                it.size >= 3 -> {
                    normalProduct1 = it[0]
                    normalProduct2 = it[1]
                    normalProduct3 = it[2]
                }
                it.size == 2 -> {
                    normalProduct1 = it[0]
                    normalProduct2 = it[1]
                    product_3_layout.visibility = View.GONE
                }
                it.size == 1 -> {
                    normalProduct1 = it[0]
                    product_2_layout.visibility = View.GONE
                    product_3_layout.visibility = View.GONE
                }
            }
        }

        // The renew list size never hides views. Example: three normal products and one renew
        // product give product_1_layout a renew pair, while the other two views get null.
        renewProducts?.let {
            when {
                it.size >= 3 -> {
                    renewProduct1 = it[0]
                    renewProduct2 = it[1]
                    renewProduct3 = it[2]
                }
                it.size == 2 -> {
                    renewProduct1 = it[0]
                    renewProduct2 = it[1]
                }
                it.size == 1 -> {
                    renewProduct1 = it[0]
                }
            }
        }

        normalProduct1?.let {
            product_1_layout.bindProduct(it,renewProduct1)
            // If this view is selected at this point, the listener gets the renew price when the
            // paired product exists and is on sale, and otherwise the normal price.
            if (product_1_layout.isSelected){
                tv_auto_renew.text = renewProduct1?.renewDesc
                priceSelectedListener?.let { l ->
                    l(if (renewProduct1 != null && renewProduct1!!.onSale) renewProduct1?.currentPrice else it.currentPrice)
                }
            }
        }

        normalProduct2?.let {
            product_2_layout.bindProduct(it,renewProduct2)
            if (product_2_layout.isSelected){
                tv_auto_renew.text = renewProduct2?.renewDesc
                priceSelectedListener?.let { l ->
                    l(if (renewProduct2 != null && renewProduct2!!.onSale) renewProduct2?.currentPrice else it.currentPrice)
                }
            }
        }

        normalProduct3?.let {
            product_3_layout.bindProduct(it,renewProduct3)
            if (product_3_layout.isSelected){
                tv_auto_renew.text = renewProduct3?.renewDesc
                priceSelectedListener?.let { l ->
                    l(if (renewProduct3 != null && renewProduct3!!.onSale) renewProduct3?.currentPrice else it.currentPrice)
                }
            }
        }

        if (!autoRenewInitialized){
            iv_auto_renew.isSelected = true
            iv_auto_renew.setImageResource(R.drawable.img_auto_buy_selected)
            // Only top-pick renew products affect renew_layout. If several are top picks the last
            // one decides, and with none the visibility is left as it was.
            renewProducts?.forEach {
                if (it.isTopPick){
                    if (it.onSale){
                        renew_layout.visibility = View.VISIBLE
                    }else{
                        renew_layout.visibility = View.INVISIBLE
                    }
                }
            }
            autoRenewInitialized = true
        }

        // For this one account the auto-renew option is toggled on every bind
        if (UserRepository.getCurrentUser()?.id == adminUserId){
            // performClick goes through onClick's iv_auto_renew branch, so it flips the switch,
            // refreshes all three prices and reports the selected price just as a tap would.
            iv_auto_renew.performClick()
        }
    }

    // Flips the switch's selected flag and image, then tells all three views to refresh their
    // shown price for the new state.
    private fun toggleAutoRenew(){
        if (iv_auto_renew.isSelected){
            iv_auto_renew.setImageResource(R.drawable.img_auto_buy_unselected)
            iv_auto_renew.isSelected = false
            setRenewSelected(false)
        }else{
            iv_auto_renew.setImageResource(R.drawable.img_auto_buy_selected)
            iv_auto_renew.isSelected = true
            setRenewSelected(true)
        }
    }

    private fun setRenewSelected(isRenewSelected: Boolean){
        product_1_layout.refreshPrice(isRenewSelected)
        product_2_layout.refreshPrice(isRenewSelected)
        product_3_layout.refreshPrice(isRenewSelected)
    }

    // Keeps a single selection across productViews. INVISIBLE rather than GONE keeps
    // renew_layout's space, so the layout does not shift.
    private fun selectProductView(selectView: VipProductView){
        selectView.setSelectedState(true)
        productViews.forEach {
            if (it !== selectView && it.isSelected){
                it.setSelectedState(false)
            }
        }

        val renewProduct = selectView.renewProduct
        if (renewProduct != null && renewProduct.onSale){
            renew_layout.visibility = View.VISIBLE
            tv_auto_renew.text = renewProduct?.renewDesc
        }else{
            renew_layout.visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.product_1_layout -> {
                selectProductView(product_1_layout)
                productSelectedListener?.let { it(0) }
                // Example: with the switch on and renewProduct1 on sale, the listener gets
                // renewProduct1's price. With the switch off it gets normalProduct1's price, which
                // is null if slot 1 was never filled.
                priceSelectedListener?.let {
                    it(if (iv_auto_renew.isSelected && renewProduct1 != null &&
                            renewProduct1!!.onSale) renewProduct1!!.currentPrice
                    else normalProduct1?.currentPrice)
                }
            }
            R.id.product_2_layout -> {
                selectProductView(product_2_layout)
                productSelectedListener?.let { it(1) }
                priceSelectedListener?.let {
                    it(if (iv_auto_renew.isSelected && renewProduct2 != null &&
                            renewProduct2!!.onSale) renewProduct2!!.currentPrice
                    else normalProduct2?.currentPrice)
                }
            }
            R.id.product_3_layout -> {
                selectProductView(product_3_layout)
                productSelectedListener?.let { it(2) }
                priceSelectedListener?.let {
                    it(if (iv_auto_renew.isSelected && renewProduct3 != null &&
                            renewProduct3!!.onSale) renewProduct3!!.currentPrice
                    else normalProduct3?.currentPrice)
                }
            }
            R.id.iv_auto_renew -> {
                toggleAutoRenew()
                notifySelectedPrice()
            }
        }
    }

    // Reports the price of each selected view under the same switch-and-on-sale rule as onClick;
    // with no view selected the listener is not called.
    private fun notifySelectedPrice(){
        for (it in productViews){
            if (it.isSelected){
                priceSelectedListener?.let { l ->
                    l(if (iv_auto_renew.isSelected && it.renewProduct != null
                            && it.renewProduct!!.onSale) it.renewProduct?.currentPrice
                    else it.product?.currentPrice)
                }
            }
        }
    }

    fun setOnProductSelected(onProductSelected: ((Int) -> Unit)?){
        productSelectedListener = onProductSelected
    }

    // Set this before bindProducts, because bindProducts reports a price only to a listener
    // already in place.
    fun setOnPriceSelected(onPriceSelected: ((String?) -> Unit)){
        priceSelectedListener = onPriceSelected
    }

    // Returns the product to buy for the first selected view under the same rule, or null when no
    // view is selected.
    fun getSelectProduct(): Product? {
        for(it in productViews){
            if (it.isSelected){
                return if (iv_auto_renew.isSelected && it.renewProduct != null
                    && it.renewProduct!!.onSale) it.renewProduct else it.product
            }
        }
        return null
    }
}
