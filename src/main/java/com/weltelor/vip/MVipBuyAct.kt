/*
 * Shows the match products as pages of a ViewPager and pays for the one on screen. onCreate wires
 * the views, logs a page view and calls loadProducts, which fills products and the adapter from
 * PayRepository and picks the opening page. onBuyClick takes the product at the pager's current
 * page, asks for a pay way and starts the payment with that product converted to Product. The
 * companion builds the intent, whose from, from_notification and position extras onCreate and
 * loadProducts read.
 */
package com.weltelor.vip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.weltelor.app.R
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.User
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.payment.data.MVipProduct
import com.weltelor.x.payment.data.Product
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import io.reactivex.functions.Consumer

/**
 * The matchmaker (红娘) service purchase page: a pager of the match products, one banner each
 * (BannerPagerAdapter), and a buy button that pays for the product on screen.
 */
class MVipBuyAct : BaseActivity() {

    /** The current user, read by the banners for the avatar and the service period. */
    val user: User?
        get() = UserRepository.getCurrentUser()

    private val adapter = BannerPagerAdapter()
    /**
     * Empty until loadProducts delivers, so a buy click before then finds no product and returns.
     */
    private var products: List<MVipProduct> = emptyList()
    private lateinit var pager: ViewPager

    /** Starts on Alipay (2); after each choice it holds the pay way the user picked. */
    private var payType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mvip_buy_act)

        pager = findViewById(R.id.mvipBuyPager)
        pager.adapter = adapter
        findViewById<View>(R.id.mvipBuyBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.mvipBuyButton).setOnClickListener { onBuyClick() }

        // Absent extras are logged as 0 and false.
        EventTracker.sendModuleView(pageId(), "e_matchmaker_purchasepage_buy_button", mapOf(
            "matchmaker_purchase_from" to intent.getIntExtra(EXTRA_FROM, 0),
            "from_notification" to intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)
        ))
        loadProducts()
    }

    private fun loadProducts() {
        // On failure ErrorHandler2 handles the error, and the products, the adapter and the page
        // stay as they were.
        addDisposable(PayRepository.instance.getMatchProducts().subscribe(Consumer { list ->
            products = list ?: emptyList()
            adapter.setProducts(products)
            // An explicit position wins; otherwise the page of the service in use, then the top pick.
            val asked = intent.getIntExtra(EXTRA_POSITION, -1)
            // Example: three products, position -1 (createIntent's default), none in current
            // service and the top pick at index 2 give page 2. With no top pick, indexOfFirst
            // returns -1 and coerceAtLeast turns it into 0. A position of 5 lies outside indices
            // and falls through to the other cases.
            val start = when {
                asked in products.indices -> asked
                products.any { it.currentService } -> products.indexOfFirst { it.currentService }
                else -> products.indexOfFirst { it.isTopPick }.coerceAtLeast(0)
            }
            // Skipped for an empty list, where there is no page to select.
            if (products.isNotEmpty()) pager.currentItem = start
        }, Consumer { ErrorHandler2.handleDefault(it) }))
    }

    private fun onBuyClick() {
        val product = products.getOrNull(pager.currentItem) ?: return
        EventTracker.sendModuleClick(pageId(), "e_matchmaker_purchasepage_buy_button", mapOf("product_id" to product.id))
        // The dialog opens on the last chosen way; the callback saves the new code before paying,
        // so the next dialog opens on it.
        DialogHelper.showPayWayDialog(this, payType, false) { code ->
            payType = code
            PayRepository.instance.startPay(payType, product.toProduct(), this)
        }
    }

    /**
     * Copies field by field; a null productType becomes -1.
     */
    private fun MVipProduct.toProduct() = Product(
        id = id,
        name = name,
        nameNum = nameNum,
        nameUnit = nameUnit,
        isTopPick = isTopPick,
        topPickDesc = topPickDesc,
        description = description,
        currentPrice = currentPrice,
        originalPrice = originalPrice,
        productType = productType ?: -1
    )

    override fun pageId(): String = "p_matchmaker_purchasepage"

    companion object {
        private const val EXTRA_FROM = "from"
        private const val EXTRA_FROM_NOTIFICATION = "from_notification"
        private const val EXTRA_POSITION = "position"

        @JvmStatic
        fun createIntent(context: Context, from: Int, fromNotification: Boolean = false, position: Int = -1): Intent =
            Intent(context, MVipBuyAct::class.java)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_FROM_NOTIFICATION, fromNotification)
                .putExtra(EXTRA_POSITION, position)

        @JvmStatic
        @JvmOverloads
        fun start(act: Activity, from: Int, fromNotification: Boolean = false) {
            act.startActivity(createIntent(act, from, fromNotification))
        }

        /** Opens on the product at [position] of the list. */
        @JvmStatic
        fun start(act: Activity, from: Int, position: Int) {
            act.startActivity(createIntent(act, from, false, position))
        }

        @JvmStatic
        fun startVipBuy(act: Activity, from: Int, fromNotification: Boolean) = start(act, from, fromNotification)

        /**
         * Calls the start with fromNotification defaulting to false, with from 0.
         */
        @JvmStatic
        fun launch(act: Activity) = start(act, 0)
    }
}
