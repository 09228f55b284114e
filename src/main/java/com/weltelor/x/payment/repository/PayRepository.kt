/*
 * Holds the app-wide payment state and runs a purchase from channel choice through order polling
 * to a user refresh; the private constructor means callers reach it only through the shared
 * instance. startPay picks the Alipay or WeChat channel and either signs a renewal contract or
 * pays once, turning results and errors into toasts. Two pollers check order status:
 * pollOrderResult runs a 10-second CountDownTimer and reports through the subject it returns, and
 * payAndPoll waits for the app to return to the foreground before querying for a bounded time.
 * Either poller posts Pair(productType, couponInfo) to couponLiveData when an order succeeds.
 */
package com.weltelor.x.payment.repository

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.app.AppEventBus
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.payment.AlipayPayment
import com.weltelor.x.payment.PaymentChannel
import com.weltelor.x.payment.WechatPayment
import com.weltelor.x.payment.api.PayApi
import com.weltelor.x.payment.data.ContractResult
import com.weltelor.x.payment.data.CouponInfo
import com.weltelor.x.payment.data.MVipProduct
import com.weltelor.x.payment.data.OrderParam
import com.weltelor.x.payment.data.OrderResp
import com.weltelor.x.payment.data.OrderResult
import com.weltelor.x.payment.data.Product
import com.weltelor.x.payment.data.ProductsData
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.utils.image.skipFirst
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class PayRepository private constructor() {
    private val payApi = PayApi.api
    /**
     * A PublishSubject replays nothing, so subscribers to resultStream see only the results
     * emitted after they subscribe.
     */
    private val resultSubject = PublishSubject.create<Boolean>()
    private val couponLiveData = MutableLiveData<Pair<Int, CouponInfo?>>()

    private var processing = false
    /**
     * Every pollOrderResult call shares this field. Each callback sets it to null once it handles
     * a terminal result, and that null is what stops later responses from reaching the emitter.
     */
    private var pollTimer: CountDownTimer? = null

    /**
     * 发送购买结果事件，包括成功与失败
     */
    fun emit(result: Boolean) {
        resultSubject.onNext(result)
    }

    /**
     * 订阅购买结果
     */
    fun resultStream(): Observable<Boolean> {
        return resultSubject
    }

    fun setProcessing(processing: Boolean) {
        this.processing = processing
    }

    fun isProcessing(): Boolean {
        return processing
    }

    /**
     * Unlike the other request methods here, this one applies no transformer, so the caller
     * decides which threads it runs on.
     */
    fun createOrder(orderParam: OrderParam): Observable<OrderResp> {
        return payApi.createOrder(orderParam)
    }

    fun getOrderResult(id: Long): Observable<OrderResult> {
        return payApi.orderResult(id).compose(RxUtils.ioMainTransformer())
    }

    fun getContractResult(id: Long): Observable<ContractResult> {
        return payApi.contractResult(id).compose(RxUtils.ioMainTransformer())
    }

    /**
     * 监听优惠券
     * Pair(productType, couponInfo)
     */
    fun observeCoupon(): LiveData<Pair<Int, CouponInfo?>> {
        return couponLiveData.skipFirst()
    }

    /**
     * The subject is returned at once and the timer is started on the main thread. As a
     * PublishSubject, it gives a late subscriber none of the results emitted before it subscribed.
     */
    fun pollOrderResult(productType: Int?, orderId: Long): Observable<Boolean> {
        val emitter = PublishSubject.create<Boolean>()

        AndroidUtils.runOnMainThread {
            // The timer ticks every 500 ms for 10 s, so about 20 order queries can be sent, a new
            // one on each tick whether or not earlier ones have answered.
            pollTimer = object : CountDownTimer(10 * 1000L, 500L) {
                @SuppressLint("CheckResult")
                override fun onTick(millisUntilFinished: Long) {
                    getOrderResult(orderId).subscribe({ result ->
                        val status = result.status
                        val couponInfo = result.couponInfo

                        when (status) {
                            "success" -> {
                                // Responses still in flight can arrive after cancel. The null
                                // check drops them, so the emitter receives only one terminal
                                // event.
                                pollTimer?.run {
                                    cancel()
                                    pollTimer = null

                                    // A null productType is posted as 0, for example Pair(0,
                                    // couponInfo).
                                    couponLiveData.postValue(Pair(productType ?: 0, couponInfo))

                                    emitter.onNext(true)
                                    emitter.onComplete()
                                }
                            }
                            "failed" -> {
                                pollTimer?.run {
                                    cancel()
                                    pollTimer = null

                                    emitter.onNext(false)
                                    emitter.onComplete()
                                }
                            }
                            /** 其他状态什么都不做，等待下次轮询 */
                            else -> {

                            }
                        }
                    }, {
                        // Any failed query ends polling with that error rather than waiting for
                        // the next tick.
                        pollTimer?.run {
                            cancel()
                            pollTimer = null

                            emitter.onError(it)
                        }
                    })
                }

                // This runs when 10 s pass with no terminal status. The timer has already stopped,
                // so only the field is cleared before the timeout is signalled as a PayException.
                override fun onFinish() {
                    pollTimer?.run {
                        pollTimer = null
                        emitter.onError(PayException("order result is timeout"))
                    }
                }
            }

            pollTimer?.start()
        }

        return emitter
    }

    fun getMatchProducts(): Observable<List<MVipProduct>?> {
        return payApi.matchProducts().compose(RxUtils.ioMainTransformer())
    }

    /**
     * platform 固定传 2
     */
    fun fetchProductsType1(): Observable<ProductsData> {
        return payApi.products_v2(PRODUCT_TYPE_ONE, 2).compose(RxUtils.ioMainTransformer())
    }

    fun fetchProductsType3(): Observable<ProductsData> {
        return payApi.products_v2(PRODUCT_TYPE_THREE, 2).compose(RxUtils.ioMainTransformer())
    }

    /**
     * Product types 4 and 2 use the v3 endpoint and types 1, 3, 12 and 14 use v2, all with
     * platform 2.
     */
    fun fetchProductsV3Type4(): Observable<ProductsData> {
        return payApi.productsV3(PRODUCT_TYPE_FOUR, 2).compose(RxUtils.ioMainTransformer())
    }

    fun fetchProductsV3Type2(): Observable<ProductsData> {
        return payApi.productsV3(PRODUCT_TYPE_TWO, 2).compose(RxUtils.ioMainTransformer())
    }

    fun fetchProductsType12(): Observable<ProductsData> {
        return payApi.products_v2(PRODUCT_TYPE_TWELVE, 2).compose(RxUtils.ioMainTransformer())
    }

    fun fetchProductsType14(): Observable<ProductsData> {
        return payApi.products_v2(PRODUCT_TYPE_FOURTEEN, 2).compose(RxUtils.ioMainTransformer())
    }

    fun startPay(payType: Int, product: Product, activity: BaseActivity, contractId: Long? = null, callback: (() -> Unit)? = null) {
        val orderParam = OrderParam(product.id, payType, contractId)

        // Only payType 2 selects Alipay. Any other value, including unknown ones, falls back to
        // WeChat.
        val payment: PaymentChannel = when (payType) {
            2 -> AlipayPayment(activity)
            else -> WechatPayment(activity)
        }

        // A renewType of 1 goes through payment.sign for a renewal contract, and its success value
        // is ignored here. Any other renewType makes a single payment.
        if (product.renewType == 1) {
            payment.sign(orderParam).observeOn(AndroidSchedulers.mainThread()).subscribe({

            }, {
                // ActivityNotFoundException is treated as the pay app not being installed and gets
                // its own toast. Other errors go to ErrorHandler2 to produce a message.
                if (it is ActivityNotFoundException) {
                    ToastUtil.showLongToast("请安装支付宝")
                } else {
                    ErrorHandler2.dispatch(it, { _, message ->
                        ToastUtil.showLongToast(message)
                    }, { _, _ ->
                        ToastUtil.showLongToast("网络出错了")
                    })
                }
            }).apply {
                // The Disposable is handed to the activity so that it is disposed along with the
                // activity's other subscriptions.
                activity.addDisposable(this)
            }
        } else {
            // The callback is wrapped in a Runnable for the channel, which decides when to run it.
            // A null callback gives a Runnable that does nothing.
            payment.pay(orderParam, Runnable { callback?.invoke() }).observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it) {
                    ToastUtil.showLongToast("支付成功！")

                    UserRepository.refreshCurrentUser()
                } else {
                    ToastUtil.showLongToast("支付失败请重试")
                }
            }, {
                ErrorHandler2.dispatch(it, { _, message ->
                    ToastUtil.showLongToast(message)
                }, { _, _ ->
                    if (it is PayException) {
                        ToastUtil.showLongToast("请稍后，正在处理中")
                    } else {
                        ToastUtil.showLongToast("网络出错了")
                    }
                })
            }).apply {
                activity.addDisposable(this)
            }
        }
    }

    /**
     * 收到支付成功事件后轮询订单结果，状态为 success 时发布优惠券、刷新用户信息并提示支付成功
     */
    @SuppressLint("CheckResult")
    fun payAndPoll(productType: Int?, orderId: Long) {
        // Once the user is back in the app from the pay app, polls the order at once and then
        // every 5 s, as Observable.interval(0, 5, SECONDS) emits.
        AppEventBus.events()
                /** 先等下支付结果 */
                .filter { it.foreground }
                .retry(1)
                .take(1)
                .flatMap {
                    /** 每 5 秒查询一次订单结果 */
                    Observable.interval(0, 5, TimeUnit.SECONDS).take(6)
                            .flatMap {
                                // Upstream, only the first foreground event starts polling
                                // (take(1)), and a failing event stream is resubscribed once
                                // (retry(1)). A failed query becomes an empty result here, so one
                                // network error skips that round instead of ending the polling.
                                getOrderResult(orderId).onErrorResumeNext(Observable.empty<OrderResult>())
                            }
                            .doOnNext { result ->
                                if (result.status == "success") {
                                    // Because of take(6), the queries run at 0, 5, 10, 15, 20 and
                                    // 25 s. The first success posts the coupon, then takeUntil
                                    // passes that result on and completes, so no later rounds run.
                                    // Errors reach the empty error handler instead of being
                                    // thrown.
                                    couponLiveData.postValue(Pair(productType ?: 0, result.couponInfo))

                                    UserRepository.refreshCurrentUser()
                                    ToastUtil.showLongToast("支付成功！")
                                }
                            }
                            .takeUntil { result -> result.status == "success" }
                }
                .subscribe({

                }, {

                })
    }

    /**
     * pollOrderResult raises this when 10 s pass without a success or failed status, and startPay
     * shows it as processing.
     */
    class PayException(message: String) : Exception(message)

    /**
     * Holds the single instance. The nested object is initialised the first time instance is read,
     * and the private constructor makes that read the only way to get one.
     */
    private object InstanceHolder {
        val instance = PayRepository()
    }

    companion object {
        const val TAG = "PayRepository"

        const val PRODUCT_TYPE_ONE = 1
        const val PRODUCT_TYPE_TWO = 2
        const val PRODUCT_TYPE_THREE = 3
        const val PRODUCT_TYPE_FOUR = 4

        const val PRODUCT_TYPE_TWELVE = 12
        const val PRODUCT_TYPE_FOURTEEN = 14

        val instance: PayRepository
            get() = InstanceHolder.instance
    }
}
