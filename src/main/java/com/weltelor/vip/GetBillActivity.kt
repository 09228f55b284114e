/*
 * Collects an invoice title and e-mail address for one order, checks them, and sends them through
 * ReceiptRepository. The companion's start method puts the order id and display price into the
 * Intent. onCreate reads them back before building the views. Each accepted click on the commit
 * layout runs validateInput and then submitBill. The page closes only when the response status is
 * 0, and request errors go to ErrorHandler2.
 */
package com.weltelor.vip

import android.content.Intent
import android.os.Bundle
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.message.api.BillBody
import com.weltelor.x.message.repository.ReceiptRepository
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.network.error.ErrorHandler2
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.activity_get_bill.*
import app.ui.viewutil.ViewUtils

class GetBillActivity : BaseActivity() {

    /**
     * -1 marks an order id missing from the Intent; that value is still sent unchanged in
     * BillBody.
     */
    private var orderId: Long = -1
    private var price: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_bill)

        // initIntent must run before setupViews, because setupViews copies price into priceText.
        initIntent()
        setupViews()
    }

    private fun initIntent() {
        orderId = intent.getLongExtra(KEY_ORDER_ID, -1)
        price = intent.getStringExtra(KEY_PRICE)
    }

    private fun setupViews() {
        supportActionBar?.apply { setDisplayHomeAsUpEnabled(true) }
        priceText.text = price
        ViewUtils.setThrottledClickListener(commitLayout) {

            // A failed check returns early, so no request is built for that click.
            if(!validateInput()) {
                return@setThrottledClickListener
            }

            submitBill()
        }
    }

    // Validates the invoice title and e-mail fields, showing a toast on the first failure.
    private fun validateInput():Boolean {
        val head:String = headText.text.toString()

        if(head.trim().isEmpty()) {
            ToastUtil.showLongToast("发票抬头不能为空")
            return false
        }

        val mail:String = mailText.text.toString()

        if(mail.trim().isEmpty()) {
            ToastUtil.showLongToast("电子邮箱不能为空")
            return false
        }

        // The trimmed text is checked here, which is the same value submitBill sends.
        if(!TextHelper.isValidEmail(mailText.text.toString().trim())) {
            ToastUtil.showLongToast("邮箱格式不正确")
            return false
        }

        return true
    }

    // Submits the invoice request and closes the page once it is accepted.
    private fun submitBill() {

        addDisposable(
                ReceiptRepository.submitBill(BillBody(orderId, headText.text.toString().trim(), mailText.text.toString().trim()))
                        .subscribe(
                                {
                                    // A non-zero status leaves the page open and shows no message.
                                    if(it.status == 0){
                                        ToastUtil.showLongToast("提交成功，请在邮箱中查收")
                                        finish()
                                    }
                                },
                                {
                                    ErrorHandler2.handleDefault(it)
                                }
                        )
        )
    }

    companion object{
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_PRICE = "price"

        /**
         * The price is only shown on the page; it is not part of the submitted BillBody.
         */
        fun start(act: BaseActivity, orderId:Long, price:String) {
            val intent = Intent(act, GetBillActivity::class.java)
            intent.apply {
                putExtra(KEY_ORDER_ID, orderId)
                putExtra(KEY_PRICE, price)
            }

            act.startActivity(intent)
        }
    }
}
