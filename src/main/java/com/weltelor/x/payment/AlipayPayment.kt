/*
 * Pays for an order through Alipay. Both methods first create the order through PayRepository and
 * mark the repository as processing once Alipay has been handed the request. pay runs the SDK's
 * PayTask inside the app and polls the order only on a success status. sign opens an Alipay URL
 * built from the order's sign string and leaves polling to payAndPoll.
 */
package com.weltelor.x.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.payment.data.OrderParam
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable

class AlipayPayment(val activity: Activity): PaymentChannel {

    override fun pay(
        orderParam: OrderParam,
        onPaySuccess: Runnable,
    ): Observable<Boolean> {
        // subscribeOn(io) keeps order creation and the synchronous payV2 call off the caller's
        // thread. With no observeOn, onPaySuccess also runs on that background thread.
        return PayRepository.instance.createOrder(orderParam).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMap {
            val alipay = PayTask(activity)
            val result = alipay.payV2(it.payRequestSign, false)
            PayRepository.instance.setProcessing(true)
            // Any status other than successCode, cancellation included, emits false without
            // polling.
            return@flatMap if (TextUtils.equals(result[resultStatusKey], successCode)) {
                onPaySuccess.run()
                PayRepository.instance.pollOrderResult(orderParam.productId, it.orderId)
            } else {
                Observable.just(false)
            }
        }
    }


    private val payUrlPrefix = "alipays://platformapi/startapp?appId=20000067&url="

    override fun sign(orderParam: OrderParam, runnable: Runnable?): Observable<Boolean> {
        return PayRepository.instance.createOrder(orderParam).compose(RxUtils.ioMainTransformer()).flatMap {
            val uri = Uri.parse(payUrlPrefix + it.payRequestSign)
            val intent = Intent("android.intent.action.VIEW", uri)
            activity.startActivity(intent);
            PayRepository.instance.setProcessing(true)
            PayRepository.instance.payAndPoll(orderParam.productId, it.orderId)
            // Emits true as soon as the link is launched, before payment finishes. The result of
            // payAndPoll is not part of this stream.
            Observable.just(true)
        }
    }

    companion object {
        /**
         * Runs when the class is first loaded, so the SDK environment is set before any PayTask is
         * built.
         */
        init {
            com.alipay.sdk.app.EnvUtils.setEnv(com.alipay.sdk.app.EnvUtils.EnvEnum.ONLINE)
        }

        private const val resultStatusKey = "resultStatus"

        private const val resultKey = "result"

        private const val successCode = "9000"

        private const val canceledCode = "6001"
    }
}
