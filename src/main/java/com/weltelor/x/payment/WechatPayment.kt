/*
 * Pays through a WeChat SDK client that is created and registered at construction. pay creates an
 * order, sends a PayReq built from the order's payExtras, and waits for one value from
 * PayRepository's result stream before polling the order. sign sends a business-webview request
 * carrying the order's sign string and leaves polling to payAndPoll. Both methods first check that
 * WeChat is installed, and both mark the repository as processing after sending.
 */
package com.weltelor.x.payment

import android.content.Context
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.payment.data.OrderParam
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.rx.RxUtils
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable

class WechatPayment(val context: Context) : PaymentChannel {

    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, null)

    init {
        api.registerApp("")
    }

    override fun pay(orderParam: OrderParam, onPaySuccess: Runnable): Observable<Boolean> {
        // Without WeChat installed, no order is created and false is emitted at once.
        if (!api.isWXAppInstalled) {
            ToastUtil.showShortToast("")
            return Observable.just(false)
        }

        return PayRepository.instance.createOrder(orderParam).compose(RxUtils.ioMainTransformer()).flatMap {
            val req = PayReq()
            // A null payExtras throws inside flatMap, so the returned Observable ends with an
            // error instead of sending a request.
            req.appId = it.payExtras!!.appId
            req.partnerId = it.payExtras!!.partnerId
            req.prepayId = it.payExtras!!.prepayId
            req.packageValue = it.payExtras!!.packageValue
            req.nonceStr = it.payExtras!!.nonceStr
            req.timeStamp = it.payExtras!!.timeStamp
            req.sign = it.payRequestSign
            api.sendReq(req)
            PayRepository.instance.setProcessing(true)
            // take(1L) reads a single result and then stops listening. A true result runs
            // onPaySuccess and switches to polling, and a false result ends with false.
            PayRepository.instance.resultStream().take(1L).flatMap { result ->
                if (result) {
                    onPaySuccess.run()
                    PayRepository.instance.pollOrderResult(orderParam.productId, it.orderId)
                } else {
                    Observable.just(false)
                }
            }
        }
    }

    override fun sign(orderParam: OrderParam, runnable: Runnable?): Observable<Boolean> {
        if (api.isWXAppInstalled) {
            return PayRepository.instance.createOrder(orderParam).compose(RxUtils.ioMainTransformer()).flatMap {
                val req = WXOpenBusinessWebview.Req().apply {
                    businessType = 12
                    queryInfo = hashMapOf("pre_entrustweb_id" to it.payRequestSign)
                }
                api.sendReq(req)
                PayRepository.instance.setProcessing(true)
                PayRepository.instance.payAndPoll(orderParam.productId, it.orderId)
                Observable.just(true)
            }
        } else {
            ToastUtil.showShortToast("")
            // Unlike pay, this branch emits true without creating an order.
            return Observable.just(true)
        }
    }

}
