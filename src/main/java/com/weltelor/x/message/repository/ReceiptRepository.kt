/*
 * Wraps the receipt API. Each call fetches or submits a receipt or bill and returns the server's
 * ReceiptStatus as an Observable, already passed through the shared io/main transformer.
 */
package com.weltelor.x.message.repository

import com.weltelor.x.message.api.BillBody
import com.weltelor.x.message.api.ReceiptApi
import com.weltelor.x.message.api.ReceiptBody
import com.weltelor.x.message.api.ReceiptStatus
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable

object ReceiptRepository {

    /**
     * These are the kind values passed to fetchStatus to pick which voucher type to query.
     */
    const val KIND_RECEIPT = "receipt"
    const val KIND_BILL = "bill"

    const val STATUS_UNKNOWN = 0
    const val STATUS_NONE = 0
    const val STATUS_DONE = 2

    /**
     * The api is resolved lazily, so ReceiptApi.api is first read on the first request.
     */
    private val api by lazy {
        ReceiptApi.api
    }

    fun fetchStatus(kind: String, orderNo: Long): Observable<ReceiptStatus> {
        return api.getVoucher(kind, orderNo).compose(RxUtils.ioMainTransformer())
    }

    fun submitReceipt(receiptBody: ReceiptBody): Observable<ReceiptStatus> {
        return api.postReceipt(receiptBody).compose(RxUtils.ioMainTransformer())
    }

    fun submitBill(billBody: BillBody): Observable<ReceiptStatus> {
        return api.postBill(billBody).compose(RxUtils.ioMainTransformer())
    }
}
