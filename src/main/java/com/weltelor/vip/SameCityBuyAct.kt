/*
 * Screen that lists up to three products fetched from PayRepository and starts payment for the one
 * tapped. onCreate wires the three product layouts, picks gender-specific images and then starts
 * the fetch. The fetch stores each Product in its layout's tag, and onClick acts only on layouts
 * whose tag holds a Product. A tap runs an ID check, logs an event and opens a pay-way dialog. The
 * dialog's choice goes to OptionSelectAction, which also stores the chosen option in selectedIndex
 * for the next dialog.
 */
package com.weltelor.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.payment.data.Product
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.profile.verity.IdCardVerityDialogs
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.DialogHelper
import io.reactivex.functions.Consumer

class SameCityBuyAct : BaseActivity(), View.OnClickListener {

    /**
     * Slots in on-screen order. Index i here matches index i of the fetched product list and the
     * click index in onClick.
     */
    private lateinit var productLayouts: Array<ViewGroup>
    /**
     * Payment option passed to the pay-way dialog. It starts at 2 and is replaced by each option
     * the user picks.
     */
    private var selectedIndex = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.same_city_buy)

        val title = getString(R.string.title_same_city_buy_act)
        setActionBarTitle(title)

        productLayouts = arrayOf(
            findViewById<View>(R.id.product_1_layout) as RelativeLayout,
            findViewById<View>(R.id.product_2_layout) as RelativeLayout,
            findViewById<View>(R.id.product_3_layout) as RelativeLayout
        )

        productLayouts.forEach {
            it.setOnClickListener(this)
        }

        val user = UserRepository.getCurrentUser()
        // A missing user gets the male images.
        if (user != null && UserUtils.isFemale(user)) {
            (findViewById<View>(R.id.img_2) as ImageView).setImageResource(R.drawable.img_same_city_2_female)
            (findViewById<View>(R.id.img_3) as ImageView).setImageResource(R.drawable.img_same_city_3_female)
        } else {
            (findViewById<View>(R.id.img_2) as ImageView).setImageResource(R.drawable.img_same_city_2_male)
            (findViewById<View>(R.id.img_3) as ImageView).setImageResource(R.drawable.img_same_city_3_male)
        }

        // Called last, after productLayouts is set, because the response handler writes into it.
        progressDialog2()
    }

    private fun progressDialog2() {
        // The subscription is handed to addDisposable. A failed fetch goes to ErrorHandler and
        // leaves the layouts untouched.
        addDisposable(PayRepository.instance.fetchProductsType12().subscribe(Consumer { response ->
            val normalProducts = response.normalProducts ?: ArrayList()
            for (index in normalProducts.indices) {
                productLayouts[index].visibility = View.VISIBLE
                // onClick later reads this tag as the Product to buy. Until a response arrives the
                // tag is unset, so taps do nothing.
                productLayouts[index].tag = normalProducts[index]
                (productLayouts[index].findViewById<View>(R.id.product_title) as TextView)
                    .text = normalProducts[index].name
                (productLayouts[index].findViewById<View>(R.id.product_price) as TextView)
                    .text = getString(R.string.symbol_rmb, normalProducts[index].currentPrice)
                (productLayouts[index].findViewById<View>(R.id.product_price_describe) as TextView)
                    .text = getString(R.string.symbol_rmb, normalProducts[index].description)
                if (normalProducts[index].favourable) {
                    (productLayouts[index].findViewById<View>(R.id.is_favourable) as TextView).visibility =
                        View.VISIBLE
                } else {
                    (productLayouts[index].findViewById<View>(R.id.is_favourable) as TextView).visibility =
                        View.GONE
                }
            }
        }, ErrorHandler.instance))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.product_1_layout, R.id.product_2_layout, R.id.product_3_layout -> {
                // If the ID verification dialog is shown, the tap ends here without logging or
                // opening the pay dialog.
                if (IdCardVerityDialogs.showVerityIfNeeded(this)) return

                if (v.tag != null && v.tag is Product) {
                    val index = when (v.id) {
                        R.id.product_1_layout -> 0
                        R.id.product_2_layout -> 1
                        else -> 2
                    }
                    // The slot is sent as a string: the first slot logs "0", the second "1" and
                    // the third "2".
                    val indexForSendSensor = if (index == 0) {
                        "0"
                    } else if (index == 1) {
                        "1"
                    } else {
                        "2"
                    }
                    EventTracker.sendModuleClick(
                        pageId(), "e_starclub_buy", arrayMapOf(
                            "starclub_option" to indexForSendSensor
                        )
                    )
                    // Gets the current selectedIndex. The OptionSelectAction passed in holds the
                    // tapped product and the activity.
                    DialogHelper.showPayWayDialog(
                        this, selectedIndex, false,
                        OptionSelectAction(v.tag as Product, this, v)
                    )
                }
            }
        }
    }

    /**
     * Also used as the page id in both tracked events.
     */
    override fun pageId(): String {
        return "p_starclub_buy"
    }

    companion object {
        /**
         * Opens this screen from the given activity with no extras.
         */
        fun start(act: Activity) {
            Intent(act, SameCityBuyAct::class.java).let {
                act.startActivity(it)
            }
        }
    }

    /**
     * Callback for the pay-way dialog. As a nested class it can write the activity's private
     * selectedIndex.
     */
    private class OptionSelectAction(
        private val product: Product,
        private val act: SameCityBuyAct,
        private val view: View
    ) : (Int) -> Unit {
        override fun invoke(p1: Int) = onOptionSelected(p1)
        fun onOptionSelected(i: Int) {
            // Stored before startPay, so the next dialog opened from this screen gets the same
            // option.
            act.selectedIndex = i
            PayRepository.instance.startPay(act.selectedIndex, product, act)
            // Option 1 is logged as pay_type "0" and any other option as "1". For example, option
            // 2 gives "1".
            val indexForSendSensor = if (act.selectedIndex == 1) "0" else "1"
            EventTracker.sendModuleClick(act.pageId(), "e_starclub_buy_option", arrayMapOf("pay_type" to indexForSendSensor))
        }
    }

    /**
     * Error callback for the product fetch. Every throwable is passed to
     * ErrorHandler2.handleDefault.
     */
    private class ErrorHandler : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }
        fun logError(e: Throwable) {
            ErrorHandler2.handleDefault(e)
        }

        companion object {
            /**
             * One shared instance, reused by every fetch.
             */
            val instance = ErrorHandler()
        }
    }
}
