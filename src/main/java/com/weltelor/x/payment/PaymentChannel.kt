/*
 * Contract shared by the Alipay and WeChat channels: pay charges inside the app, sign opens a
 * payment link, and both emit a Boolean.
 */
package com.weltelor.x.payment

import com.weltelor.x.payment.data.OrderParam
import io.reactivex.Observable

interface PaymentChannel {

    // 支付
    fun pay(orderParam: OrderParam, onPaySuccess: Runnable): Observable<Boolean>

    // 跳转支付链接
    fun sign(orderParam: OrderParam, runnable: Runnable? = null): Observable<Boolean>
}
